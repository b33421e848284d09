package com.prinoria.sdk.callback;

/**
 * OAuth2 code for another game: 0 with the code, or 1/2 with a message.
 */
public interface GFOauth2CodeCallback {
    void onGFSDKOath2CodeResult(int code, String oauth2Code, String msg);
}
