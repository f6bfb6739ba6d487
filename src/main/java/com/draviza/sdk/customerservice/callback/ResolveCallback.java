/*
 * Reports success without data, or an error code and message.
 */
package com.draviza.sdk.customerservice.callback;

public interface ResolveCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
