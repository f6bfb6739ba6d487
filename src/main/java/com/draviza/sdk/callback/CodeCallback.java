package com.draviza.sdk.callback;

/**
 * Success delivers a code and a message; failures deliver a code and message.
 */
public interface CodeCallback {
    void onFailure(int errorCode, String errorMessage);

    void onSuccess(int code, String message);
}
