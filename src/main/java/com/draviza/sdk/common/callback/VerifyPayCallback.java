/*
 * Reports payment verification: the order number, or an error code and message.
 */
package com.draviza.sdk.common.callback;

public interface VerifyPayCallback {
    void VerifyPaySuccess(String orderNum);

    void VerifyPayFail(int code, String msg);
}
