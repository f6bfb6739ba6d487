/*
 * Delivers credentials as a JSONObject, or an error code and message.
 */
package com.draviza.sdk.customerservice.callback;

import org.json.JSONObject;

public interface UploadCredentialsCallback {
    void onSuccess(JSONObject credentials);

    void onFailure(int errorCode, String errorMessage);
}
