/*
 * Small Android helpers. PreferencesTools reads and writes string entries in one private
 * SharedPreferences file. getButtonImg builds a solid rounded-rectangle drawable from a colour
 * string, and getWidth and px2sp convert screen measurements.
 */
package com.u8.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

public class Util {

    public static final class PreferencesTools{
        /**
         * All four preference methods open this same file, so a key written by addString is
         * visible to getString, remove and clear.
         */
        private static final String name = "QuadavioSdkPreferences";

        public static void addString(Context context, String key, String value) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    name,
                    Context.MODE_PRIVATE
            );
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, reporting no failure to the caller.
            sharedPreferences.edit().putString(key, value).apply();
        }

        public static void clear(Context context)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().apply();
        }

        public static String getString(Context context, String key) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    name,
                    Context.MODE_PRIVATE
            );
            // A missing key yields the default given here, so callers cannot tell an absent key
            // from one stored with that same value.
            return sharedPreferences.getString(key, "");
        }

        public static void remove(Context context, String key) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            sharedPreferences.edit().remove(key).apply();
        }
    }

    public static GradientDrawable getButtonImg(int cornerRadius, String btnTextColor){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The string is used as the fill colour; Color.parseColor accepts forms such as "#FF8800"
        // and throws IllegalArgumentException on text it cannot parse.
        gradientDrawable.setColor(Color.parseColor(btnTextColor));
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * 返回屏幕较长一边的像素数乘以给定比例
     */
    public static int getWidth(Context context, double percent) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the longer side gives the same result in either orientation; for 1080x1920 and
        // percent 0.5 it returns 960, with any fraction truncated by the int cast.
        int width = Math.max(dm.heightPixels, dm.widthPixels);
        return (int) (width * percent);
    }

    public static float px2sp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so 36 px at a scaledDensity of 3.0 gives
        // 12 sp.
        return (pxValue / scale);
    }
}
