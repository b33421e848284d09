/*
 * Callback contract delivering an integer result code together with an InputStream.
 */
package com.quadavio.cloud.game.archive.callback;

import java.io.InputStream;

public interface ArchiveCallback {
    void result(int code, InputStream is);
}
