/*
 * Static helpers: one turns an exception into text with its message and stack frames, the other
 * turns a pipe- and comma-separated key/value string into a JSONObject.
 */
package com.u8.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * 各种工具类方法汇总
 *
 */
public class CommonUtil {
    public static String parseExceptionInfo(Exception e) {
        // An exception with no message yields an empty string even if it has a stack trace;
        // otherwise each non-null frame follows on its own line.
        if (e == null || e.getMessage() == null)
            return "";

        StringBuilder sb = new StringBuilder(e.getMessage());
        final StackTraceElement[] stes = e.getStackTrace();
        for (StackTraceElement ste : stes) {
            if (ste == null)
                continue;
            sb.append('\n');
            sb.append(ste.toString());
        }
        return sb.toString();
    }

    /**
     * 把扁平格式的键值对文本解析成json
     *
     * @param flatData 键值对之间使用了「|」来隔开，键名和键值之间是使用了「,」来隔开，
     *                 空白字符会被去掉，例如：image_name,splash|image_gravity,fullscreen|
     *
     * @return 解析后的json对象，格式不正确时返回null
     */
    public static JSONObject parseFlatDataToJson(String flatData) {
        if (SDKTools.isNullOrEmpty(flatData)) {
            return null;
        }

        // All whitespace is removed, including inside keys and values, so "a b,c" gives key "ab".
        flatData = flatData.replaceAll("[\\t\\s\\r\\n]", "");

        String[] lines = flatData.split("\\|");
        try {
            JSONObject jsonRoot = new JSONObject();
            for (String str : lines) {
                if (SDKTools.isNullOrEmpty(str)) {
                    continue;
                }

                String[] items = str.split(",");
                // A segment needs exactly one comma: "a", "a,b,c" or "a," (split drops the
                // trailing empty value) throws, so the stripped text is logged and null returned.
                if (items.length == 2) {
                    // A repeated key keeps the later value.
                    jsonRoot.put(items[0], items[1]);
                } else {
                    throw new IllegalArgumentException();
                }
            }
            return jsonRoot;
        } catch (Exception e) {
            Log.e("U8SDK", "Invalid flat data format:" + flatData);
            return null;
        }
    }
}
