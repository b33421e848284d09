package com.prinoria.sdk.callback;

/**
 * State of an order request: a code and the order data or message.
 */
public interface OrderCallback {
    void onOrderStatus(int code, String msg);
}
