package com.prinoria.sdk.callback;

/**
 * User centre result; 6 when it closes.
 */
public interface GFUserCenterCallback {
    void onResult(int code, String msg);
}
