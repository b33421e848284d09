package com.prinoria.sdk.callback;

/**
 * Result of a config fetch: 0, or the device's play code with the reason.
 */
public interface GFInitResultCallback {
    void onGFSDKInitResult(int code, String reason);
}
