/*
 * Writes to the Android log at debug, info and error level, with the same prefix put before each
 * caller's tag.
 */
package com.prinoria.sdk.utils;

import android.util.Log;

/**
 * The account SDK's tagged log.
 */
public class ULog {
    /**
     * A tag of "Login" is logged as "GFSDK-Login".
     */
    private static final String PREFIX = "GFSDK-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(PREFIX + tag, msg, throwable);
    }
}
