package com.quadavio.eventlog.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadavio.eventlog.ParameterClass;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device ids and the figures that change while the app runs, and the map/JSON conversions of the
 * event properties. Each id comes as _p (kept from the previous run), _s (what the system gives
 * now) and _c (the one in use: _s, else _p).
 */
public class Utils {
    private static final String PREFS = "HGEventLogPreferences";
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Returns {p, s, c} for one id and keeps s for the next run. */
    private static String[] ids(Context ctx, String key, String system) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String kept = prefs.getString(key, null);
        if (!TextUtils.isEmpty(system)) {
            prefs.edit().putString(key, system).apply();
        }
        return new String[]{kept, system, TextUtils.isEmpty(system) ? kept : system};
    }

    public static void _GetAndroidID(Context ctx) {
        String[] id = ids(ctx, "anid", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        ParameterClass.DeviceInfo.anid_p = id[0];
        ParameterClass.DeviceInfo.anid_s = id[1];
        ParameterClass.DeviceInfo.anid_c = id[2];
    }

    /** No OAID provider (the MSA library) is in the build: only a kept value is reported. */
    public static void _GetOAID(Context ctx) {
        String[] id = ids(ctx, "oaid", null);
        ParameterClass.DeviceInfo.oaid_p = id[0];
        ParameterClass.DeviceInfo.oaid_s = id[1];
        ParameterClass.DeviceInfo.oaid_c = id[2];
    }

    /** The SDK's own device id: made once, then kept. */
    public static void _GetUUID(Context ctx) {
        String kept = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("sdid", null);
        String[] id = ids(ctx, "sdid", kept != null ? kept : UUID.randomUUID().toString());
        ParameterClass.DeviceInfo.sdid_p = id[0];
        ParameterClass.DeviceInfo.sdid_s = id[1];
        ParameterClass.DeviceInfo.sdid_c = id[2];
    }

    /** No advertising-id client is in the build: only a kept value is reported. */
    public static void _GetGAID(Context ctx) {
        String[] id = ids(ctx, "gaid", null);
        ParameterClass.DeviceInfo.gaid_p = id[0];
        ParameterClass.DeviceInfo.gaid_s = id[1];
        ParameterClass.DeviceInfo.gaid_c = id[2];
    }

    /** Network type, remaining disk, consumed RAM and battery, read anew for each event. */
    public static void reFreshNetState() {
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            ParameterClass.DeviceInfo.network = SDKContact.NO_NETWORK;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            ParameterClass.DeviceInfo.network = SDKContact.WIFI;
        } else {
            ParameterClass.DeviceInfo.network = SDKContact.MOBILE_DATA;
        }

        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        ParameterClass.DeviceInfo.remaining_disk = stat.getAvailableBytes() / 1024 / 1024;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            ParameterClass.DeviceInfo.consumed_ram = (memoryInfo.totalMem - memoryInfo.availMem) / 1024 / 1024;
        }

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            ParameterClass.DeviceInfo.remaining_battery = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
    }

    public static JSONObject mapToJson(Map<String, Object> map) {
        return new JSONObject(map);
    }

    /** null when the object can't be read. */
    public static HashMap<String, Object> JsonObjectToHashMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
            return null;
        }
        return map;
    }
}
