/*
 * Signals success without payload, or failure with code and message.
 */
package com.draviza.sdk.callback;

public interface SimpleCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMsg);
}
