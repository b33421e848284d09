/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.prinoria.sdk.utils;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "GFSDK";

    public static void Log(String message) {
        Log.d(TAG, message);
    }
}
