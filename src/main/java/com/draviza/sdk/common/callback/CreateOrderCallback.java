/*
 * Reports order creation: the order number, or an error code and message.
 */
package com.draviza.sdk.common.callback;

public interface CreateOrderCallback {
    void CreateOrderSuccess(String orderNum);

    void CreateOrderFail(int code, String msg);
}
