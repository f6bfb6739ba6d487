/*
 * Signals bare success, or failure carrying a code and description.
 */
package com.draviza.sdk.callback;

public interface ResultCallback {
    void onSuccess();

    void onFailure(int code, String desc);
}
