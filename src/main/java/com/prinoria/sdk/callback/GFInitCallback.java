package com.prinoria.sdk.callback;

/**
 * Given to init; told when the SDK logs the user out by itself.
 */
public interface GFInitCallback {
    void onGFSDKLogout();
}
