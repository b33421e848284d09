/*
 * Declares a one-method callback run when the protocol is accepted.
 */
package com.u8.sdk;

public interface ProtocolResult {

    void Accept();
}
