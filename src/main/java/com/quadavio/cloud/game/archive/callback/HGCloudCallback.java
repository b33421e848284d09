/*
 * Single-method callback carrying only a result string, without any code.
 */
package com.quadavio.cloud.game.archive.callback;

public interface HGCloudCallback {
    void onResult(String result);
}
