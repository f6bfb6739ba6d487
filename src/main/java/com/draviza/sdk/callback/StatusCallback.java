/*
 * Notifies success without data, or failure with code and description.
 */
package com.draviza.sdk.callback;

public interface StatusCallback {
    void onSuccess();

    void onFailure(int errorCode, String desc);
}
