/*
 * Builds Volley JSON POST requests for the app's backends. Each factory adds the fixed client
 * username and password to the body and targets Configuration.SERVER_URL or MEDIA_SERVER_URL plus
 * the given path. Each also sets a 200-second timeout with no retries. Callers must add the
 * returned request to a queue themselves.
 */
package com.prilatec.prilatec.helper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.config.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomRequest {
    // for volley request, main backend
    public static JsonObjectRequest post(String linkUrl, Map<String, String> parameters, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        // The credentials are put into the caller's own map. That map is therefore changed, and
        // any caller entries under these two keys are overwritten.
        parameters.put("client_username", "android");
        parameters.put("client_password", "CLIENT_PASSWORD_PLACEHOLDER");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Configuration.SERVER_URL + linkUrl, new JSONObject(parameters), responseListener,errorListener);
        // The 200000 ms timeout with 0 retries waits once on a slow server and never resends the
        // POST. The backoff multiplier only applies between retries, so it has no effect here.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(200000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjectRequest;
    }

    // for volley request, secondary backend
    public static JsonObjectRequest postCustom(String linkUrl, Map<String, String> parameters, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        parameters.put("client_username", "android");
        parameters.put("client_password", "CLIENT_PASSWORD_PLACEHOLDER");
        // Same as post, except that the path is appended to MEDIA_SERVER_URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Configuration.MEDIA_SERVER_URL + linkUrl, new JSONObject(parameters), responseListener,errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(200000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjectRequest;
    }

    // for volley request, sent as POST with only the client credentials
    public static JsonObjectRequest get(String linkUrl, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        Map<String, String> params = new HashMap<>();
        params.put("client_username", "android");
        params.put("client_password", "CLIENT_PASSWORD_PLACEHOLDER");
        // Targets SERVER_URL like post. No parameter map is accepted, so any request data has to
        // be carried in linkUrl.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Configuration.SERVER_URL + linkUrl, new JSONObject(params), responseListener,errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(200000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjectRequest;
    }
}
