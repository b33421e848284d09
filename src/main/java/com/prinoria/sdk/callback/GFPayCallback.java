package com.prinoria.sdk.callback;

/**
 * Payment result code.
 */
public interface GFPayCallback {
    void onGFSDKPayResult(int code);
}
