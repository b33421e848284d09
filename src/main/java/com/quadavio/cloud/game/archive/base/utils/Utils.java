/*
 * Static helpers: the login flag lives in SDKConst, the user token in the SharedPreferences file
 * that PreferencesTools wraps, plus URL host extraction and hex encoding.
 */
package com.quadavio.cloud.game.archive.base.utils;

import android.content.Context;

import com.quadavio.cloud.game.archive.constant.SDKConst;

public class Utils {

    public Utils() {
    }

    public static boolean getLogin() {
        return SDKConst.isLogin;
    }

    public static void setLoginFlag(boolean isLogin) {
        SDKConst.isLogin = isLogin;
    }

    /**
     * A null context gives null; a context with no stored token gives the empty string, the
     * PreferencesTools default.
     */
    public static String getUserToken(Context mContext) {
        if (mContext != null) {
            return Utils.PreferencesTools.getString(mContext, "token");
        }else{
            return null;
        }
    }

    public static void setUserToken(Context mContext, String token) {
        if (mContext != null) {
            Utils.PreferencesTools.addString(mContext, "token", token);
        }
    }

    public static String getHost(String reqUrl) {
        String host;
        String url = reqUrl.substring("https://".length() + reqUrl.indexOf("https://"));
        int slash = url.indexOf("/");
        host = slash < 0 ? url : url.substring(0, slash);
        return host;
    }

    public static String byteArrayToHexStr(byte[] byteArr) {
        if (byteArr == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArr.length * 2];
        for (int j = 0; j < byteArr.length; j++) {
            // Masking removes sign extension, so byte -81 becomes 175, written as 'A' (175 >>> 4 =
            // 10) then 'F' (175 & 0x0F = 15).
            int v = byteArr[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Each call opens the same file in mode 0 (MODE_PRIVATE); edits use apply(), so they persist
     * asynchronously.
     */
    public static final class PreferencesTools {

        private static final String name = "SklSdkPreferences";

        public static void clear(Context context) {
            context.getSharedPreferences("SklSdkPreferences", 0).edit().clear().apply();
        }

        public static String getString(Context context, String key) {
            return context.getSharedPreferences("SklSdkPreferences", 0).getString(key, "");
        }

        public static void addString(Context context, String key, String object) {
            context.getSharedPreferences("SklSdkPreferences", 0).edit().putString(key, object).apply();
        }

        public static void addBool(Context context, String key, Boolean object) {
            context.getSharedPreferences("SklSdkPreferences", 0).edit().putBoolean(key, object).apply();
        }

        public static boolean getBool(Context context, String key) {
            return context.getSharedPreferences("SklSdkPreferences", 0).getBoolean(key, false);
        }

        public static void remove(Context context, String key) {
            context.getSharedPreferences("SklSdkPreferences", 0).edit().remove(key).apply();
        }
    }
}
