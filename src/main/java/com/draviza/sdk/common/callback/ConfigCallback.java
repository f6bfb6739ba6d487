/*
 * Callback with one method that receives an advertising id string.
 */
package com.draviza.sdk.common.callback;

public interface ConfigCallback {
    void onConfigLoaded(String advertisingId);
}
