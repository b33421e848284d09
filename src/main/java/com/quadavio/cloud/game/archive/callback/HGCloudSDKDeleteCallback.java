/*
 * The delete outcome arrives as an integer code alone, without payload.
 */
package com.quadavio.cloud.game.archive.callback;

public interface HGCloudSDKDeleteCallback {
    void onDeleteResult(int code);
}
