/*
 * Receives FileUtils results: FileHandler passes the message's what as code, obj as payload.
 */
package com.quadavio.cloud.game.archive.callback;

public interface FileCallback {
    void onResult(int code, Object message);
}
