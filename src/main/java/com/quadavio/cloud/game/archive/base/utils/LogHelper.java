/*
 * Writes SDK messages at error level under one tag unless printing was turned off through the
 * package-private setIsPrint.
 */
package com.quadavio.cloud.game.archive.base.utils;

import android.util.Log;

public class LogHelper {
    private static boolean isPrint = true;
    private static final String TAG = "Archive_SDK";

    public static void Log(String message) {
        if (isPrint) {
            Log.e(TAG, message);
        }
    }

    static void setIsPrint(boolean mIsPrint) {
        isPrint = mIsPrint;
    }
}
