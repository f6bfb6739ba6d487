package com.draviza.sdk.lib.network;

import com.google.gson.Gson;

/**
 * One shared Gson for the request bodies.
 */
public class GsonHelper {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
