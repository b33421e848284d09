/*
 * Splits outcomes: Success receives a message string, Failed an integer code.
 */
package com.quadavio.cloud.game.archive.callback;

public interface NetworkRequestCallback {
    void Success(String message);

    void Failed(int ErrorCode);
}
