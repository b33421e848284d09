package com.prinoria.sdk.constant;

/**
 * The SDK's state, shared process-wide: 0 none, 1 initialising, 2 ready, 3 logging in,
 * 4 logged in, 5 user centre open, 6 paying, 7 DLC query running.
 */
public class SDKState {
    public static int State = 0;
}
