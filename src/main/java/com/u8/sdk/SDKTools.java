package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the U8 layer: the result text Unity receives ({"code":int,"data":obj}) and the
 * layer's own preferences file.
 */
public class SDKTools {
    private static final String SP_NAME = "U8SDKPreferences";
    private static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /** The message a callback carries: the code, and the data when there is any. */
    public static String getResultMsg(int code, JSONObject data) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("code", code);
            if (data != null) {
                msg.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg.toString();
    }

    public static JSONObject getDataObj(String key, Object value) {
        JSONObject data = new JSONObject();
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /** The stored value, or null when there is none (or before init). */
    public static String _SharedPreferencesGet(String key) {
        if (context == null) {
            return null;
        }
        return preferences().getString(key, null);
    }

    public static void _SharedPreferenceSet(String key, String value) {
        if (context != null) {
            preferences().edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
