package com.prinoria.sdk.callback;

/**
 * Result of an SDK request: a code and its text (a response body, a message or data).
 */
public interface GFSDKCallback {
    void onResult(int code, String msg);
}
