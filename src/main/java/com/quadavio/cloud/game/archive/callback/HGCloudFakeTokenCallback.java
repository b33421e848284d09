/*
 * Reports an integer code together with the token result string.
 */
package com.quadavio.cloud.game.archive.callback;

public interface HGCloudFakeTokenCallback {
    void onResult(int code, String tokenResult);
}
