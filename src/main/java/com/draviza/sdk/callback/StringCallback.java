/*
 * Delivers one string on success, or code and message on failure.
 */
package com.draviza.sdk.callback;

public interface StringCallback {
    void onSuccess(String code);

    void onFailure(int errorCode, String errorMessage);
}
