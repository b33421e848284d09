package com.prinoria.sdk;

/**
 * The account SDK's entry point for the channel layer: hands out the one GameSDKImpl.
 */
public final class GFSDK {
    private GFSDK() {
    }

    public static GameSDKImpl getInstance() {
        return GameSDKImpl.getInstance();
    }
}
