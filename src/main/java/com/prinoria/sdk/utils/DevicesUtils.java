/*
 * Builds a device identifier by joining the Android ID with Build fields, and keeps a DeviceInfo
 * record (id plus validity period) as JSON in preferences under "gf_device". canPlay compares that
 * stored record with the current id and clock and returns 2 or 3. initMd5DeviceId caches the raw
 * id and its MD5 hex, and the cache getters return these values, which stay "" until it has run.
 */
package com.prinoria.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.prinoria.sdk.module.login.bean.DeviceInfo;
import com.prinoria.sdk.utils.security.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备相关信息
 */

public class DevicesUtils {

    private static final String TAG = "DevicesUtils";
    private static final String DEVICE_CACHE = "gf_device";
    /**
     * Both cached values are empty strings until initMd5DeviceId fills them.
     */
    private String mMd5DeviceId = "";
    private String mDeviceId = "";

    private DevicesUtils() {
    }

    private static class Holder {
        private static final DevicesUtils INSTANCE = new DevicesUtils();
    }

    public static DevicesUtils getInstance() {
        return Holder.INSTANCE;
    }


    private String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        // Settings.Secure.getString can return null, and getDeviceId treats that the same as
        // empty.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 对应于Build.DEVICE
     *
     * @return
     */
    private String getBuildDevice() {
        return Build.DEVICE;
    }

    /**
     * 对应于Build.BRAND
     *
     * @return
     */
    private String getBuildBrand() {
        return Build.BRAND;
    }

    /**
     * 对应于Build.MODEL
     *
     * @return
     */
    private String getBuildModel() {
        return Build.MODEL;
    }


    /**
     * 对应于Build.MANUFACTURER
     *
     * @return
     */
    private String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Joins the parts with no separators, in the order Android ID, manufacturer, model, brand,
     * device, and skips null or empty parts. For example "abc"+"M"+"X"+"B"+"d" gives "abcMXBd".
     * With a null context only the Build fields make up the result.
     */
    public String getDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            sb.append(androidId);
        }
        String buildManufacturer = getBuildManufacturer();
        if (!TextUtils.isEmpty(buildManufacturer)) {
            sb.append(buildManufacturer);
        }
        String buildModel = getBuildModel();
        if (!TextUtils.isEmpty(buildModel)) {
            sb.append(buildModel);
        }
        String buildBrand = getBuildBrand();
        if (!TextUtils.isEmpty(buildBrand)) {
            sb.append(buildBrand);
        }
        String buildDevice = getBuildDevice();
        if (!TextUtils.isEmpty(buildDevice)) {
            sb.append(buildDevice);
        }
        return sb.toString();
    }

    /**
     * Returns null when nothing is cached, or when the JSON lacks "device_id" or
     * "validity_period", because getString and getLong throw JSONException.
     */
    public DeviceInfo getDeviceInfo(Context context) {
        String result = Util.PreferencesTools.getString(context, DEVICE_CACHE);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                DeviceInfo deviceInfo = new DeviceInfo();
                String deviceId = jo.getString("device_id");
                long valid = jo.getLong("validity_period");
                deviceInfo.setDeviceId(deviceId);
                deviceInfo.setValidityPeriod(valid);
                return deviceInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The current device id is stored, and `validityPeriod` must be in seconds, since canPlay
     * multiplies it by 1000 before comparing it with milliseconds.
     */
    public void saveDeviceInfo(Context context, long validityPeriod) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(getDeviceId(context));
        deviceInfo.setValidityPeriod(validityPeriod);
        LogHelper.Log("deviceInfo+++++++++++++"+deviceInfo.getDeviceId());
        Util.PreferencesTools.remove(context, DEVICE_CACHE);
        Util.PreferencesTools.addString(context, DEVICE_CACHE, deviceInfo.toJsonObject().toString());
    }

    /**
     * Returns 3 only when the stored id matches the current, non-empty id and the period has not
     * passed. Otherwise, including when nothing is stored, it returns 2.
     */
    public int canPlay(Context context) {
        // 2: new device, 3: known device whose validity period has not expired
        int type = 2;
        String deviceId = getDeviceId(context);
        DeviceInfo deviceInfo = getDeviceInfo(context);
        if (deviceInfo != null) {
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceInfo.getDeviceId()) && deviceInfo.getDeviceId().equals(deviceId)) {
                long currentTime = System.currentTimeMillis();
                // A stored value of 1700000000 s becomes 1700000000000 ms. The 1000L operand keeps
                // the product in long arithmetic.
                long validityPeriod = (deviceInfo.getValidityPeriod() * 1000L);
                if (validityPeriod >= currentTime) {
                    type = 3;
                }
            }
        }
        return type;
    }


    public String getDeviceIdForCache() {
        return mDeviceId;
    }

    public String getMd5DeviceIdForCache() {
        return mMd5DeviceId;
    }

    /**
     * Must run before getDeviceIdForCache or getMd5DeviceIdForCache return anything other than "".
     */
    public void initMd5DeviceId(Context context) {
        mDeviceId = getDeviceId(context);
        log("initMd5DeviceId mDeviceId:" + mDeviceId);
        mMd5DeviceId = MD5Util.md5ToHex(mDeviceId);
        log("initMd5DeviceId mMd5DeviceId:" + mMd5DeviceId);
    }

    private static void log(String msg) {
        ULog.i(TAG, msg);
    }

    private static void error(String msg, Throwable throwable) {
        ULog.e(TAG, msg, throwable);
    }
}
