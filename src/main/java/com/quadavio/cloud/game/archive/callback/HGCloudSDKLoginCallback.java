/*
 * Reports a login result code together with the response string.
 */
package com.quadavio.cloud.game.archive.callback;

public interface HGCloudSDKLoginCallback {
    void onLoginResult(int code, String response);
}
