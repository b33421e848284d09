/*
 * Declares a single hook that opens the protocol screen.
 */
package com.u8.sdk;

public interface ISplashProtocol {

    void openProtocol();
}
