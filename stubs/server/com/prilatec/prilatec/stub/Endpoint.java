package com.prilatec.prilatec.stub;

import com.google.gson.JsonObject;

/**
 * One server call, /android_1/<name>: the request's JSON body in, the JSON answer out. Runs while
 * holding the server's Data, so it may read and change it freely.
 */
public interface Endpoint {

    JsonObject answer(Call call);
}
