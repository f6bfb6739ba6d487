package com.draviza.sdk.callback;

/**
 * Has no success method; non-fatal outcomes arrive through onWarning instead.
 */
public interface CodeCallback {
    void onWarning(int warningCode, String errorMessage);

    void onFailure(int errorCode, String errorMessage);
}
