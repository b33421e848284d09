package com.prinoria.sdk.callback;

/**
 * Login result: 0 with the OAuth2 code, or a failure code.
 */
public interface GFLoginCallback {
    void onGFSDKLoginResult(int code, String authCode);
}
