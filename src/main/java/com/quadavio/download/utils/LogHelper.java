/*
 * Gated logging under one tag: Log sends the message to Android's debug, warning or error log by
 * its level, but only once setIsPrint(true) has been called, and any other level writes nothing.
 */
package com.quadavio.download.utils;

import android.util.Log;

public class LogHelper {

    public static final int D_LOG = 0;
    public static final int W_LOG = 1;
    public static final int E_LOG = 2;

    /**
     * Starts false, so all output stays off until a caller turns it on.
     */
    private static boolean isPrint = false;

    public static void Log(int level, String message) {
        if (LogHelper.isPrint) {
            switch (level) {
                case D_LOG:
                    Log.d("HGDownload", message);
                    break;
                case W_LOG:
                    Log.w("HGDownload", message);
                    break;
                case E_LOG:
                    Log.e("HGDownload", message);
                    break;
            }
        }
    }

    static public void setIsPrint(boolean flag) {
        LogHelper.isPrint = flag;
    }
}
