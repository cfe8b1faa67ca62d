package com.prilatec.prilatec.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A request to an endpoint: the JSON body the app posted (CustomRequest sends every value as a
 * string) and the path segments after the endpoint's name (android_1/<name>/<a>/<b>/ gives [a, b]).
 */
public class Call {

    public final JsonObject body;
    public final List<String> path;

    public Call(JsonObject body, List<String> path) {
        this.body = body;
        this.path = path;
    }

    /**
     * The body's value for key as a string, or "" when the key is missing or null (the app's
     * JSONObject leaves out keys whose value is null).
     */
    public String get(String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
