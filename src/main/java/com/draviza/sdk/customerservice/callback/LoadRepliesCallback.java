/*
 * Delivers replies as a JSONArray, or an error code and message.
 */
package com.draviza.sdk.customerservice.callback;

import org.json.JSONArray;

public interface LoadRepliesCallback {
    void onSuccess(JSONArray list);

    void onFailure(int errorCode, String errorMessage);
}
