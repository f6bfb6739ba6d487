/*
 * Returns text content on success, or code and message on failure.
 */
package com.draviza.sdk.callback;

public interface TextCallback {
    void onSuccess(String content);

    void onFailure(int errorCode, String errorMessage);
}
