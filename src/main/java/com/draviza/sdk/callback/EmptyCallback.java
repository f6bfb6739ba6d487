/*
 * Reports completion, or failure with an error code and description.
 */
package com.draviza.sdk.callback;

public interface EmptyCallback {
    void onSuccess();

    void onFailure(int errorCode, String desc);
}
