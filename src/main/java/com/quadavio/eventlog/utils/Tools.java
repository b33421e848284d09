/*
 * Gathers device and app facts once into the static fields of ParameterClass, and looks up
 * per-event URLs from a JSON asset. A single instance, created when the class loads, holds the
 * environment choice, the real-time send switch and the parsed URL table. init fills in brand,
 * model, OS version, package name, version name and code, screen size, carrier, language, RAM and
 * data-partition size, then passes the context to Utils for identifiers and network state.
 * getLocalUrlConfig parses the asset on its first call only, so setRemote must run before that
 * call for the environment choice to count.
 */
package com.quadavio.eventlog.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.quadavio.eventlog.ParameterClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * Set before any lookup runs, so every later init call returns at once, even if the first run
     * threw part way.
     */
    private boolean isInit = false;
    /**
     * Stays null until the first successful parse, and is never rebuilt after that, even if
     * setRemote changes the environment.
     */
    private JSONObject localUrlConfig;
    private REMOTE remote = REMOTE.prod; //默认正式环境
    private boolean enableRealTimeSend = false; //实时上送开关

    public enum REMOTE {
        dev,
        staging,
        prod,
    }

    /**
     * The static initializer builds this when the class loads, so getInstance always returns the
     * same non-null object.
     */
    private static final Tools s_instance;
    static {
        s_instance = new Tools();
    }
    public static synchronized Tools getInstance()
    {
        return s_instance;
    }

    /**
     * Returns total bytes as block count times block size; for example, 1000 blocks of 4096 bytes
     * gives 4096000.
     */
    private long getTotalSpace(String path) {
        StatFs stat = new StatFs(path);
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Returns the text stored under event in the environment's table. It returns null if the asset
     * can't be read, isn't valid JSON, lacks the environment key, or has no entry for event.
     */
    public String getLocalUrlConfig(Context context, String event) {
        if(this.localUrlConfig == null) {
            StringBuilder stringBuilder = new StringBuilder();
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                        assetManager.open(SDKContact.HG_EVENT_LOG_CONFIG)))) {

                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Returning before the cache is set means the next call reads the asset again.
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                String key = SDKContact.URL_CONFIG;
                switch (this.remote) {
                    case staging:
                        key = SDKContact.STAGING_URL_CONFIG;
                        break;
                    case dev:
                        key = SDKContact.DEV_URL_CONFIG;
                        break;
                    case prod:
                        key = SDKContact.URL_CONFIG;
                        break;
                }
                // getString gives the value under the key as text, whether it is stored as a
                // nested object or as a JSON string, and that text is parsed again to form the URL
                // table.
                this.localUrlConfig = new JSONObject(jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            return this.localUrlConfig.getString(event);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void init(Context context) {
        if(isInit) {
            return;
        }
        isInit = true;

        // Each do/while(false) block runs its body once. Each of the first five blocks catches its
        // own failure, so a failure only clears the fields that block sets.
        do
        {
            try {
                String brand = android.os.Build.BRAND;
                // A value must be 1 to 128 characters long; an empty or longer value is stored as
                // null rather than truncated.
                if(brand.length() > 0 && brand.length() <= 128)
                {
                    ParameterClass.DeviceInfo.brand = brand;
                }
                else
                {
                    ParameterClass.DeviceInfo.brand = null;
                }
            }
            catch (Exception e)
            {
                LogHelper.Log(LogHelper.W_LOG,"Get brand failed:" + e.toString());
                ParameterClass.DeviceInfo.brand = null;
            }
        }while (false);

        do
        {
            try {
                String model = android.os.Build.MODEL;
                if(model.length() > 0 && model.length() <= 128)
                {
                    ParameterClass.DeviceInfo.model = model;
                }
                else
                {
                    ParameterClass.DeviceInfo.model = null;
                }
            }
            catch (Exception e)
            {
                LogHelper.Log(LogHelper.W_LOG,"Get brand failed:" + e.toString());
                ParameterClass.DeviceInfo.model = null;
            }
        }while(false);

        do
        {
            try {
                String os_ver = android.os.Build.VERSION.RELEASE;
                if(os_ver.length() > 0 && os_ver.length() <= 128)
                {
                    ParameterClass.DeviceInfo.os_ver = os_ver;
                }
                else
                {
                    ParameterClass.DeviceInfo.os_ver = null;
                }
            }
            catch (Exception e)
            {
                LogHelper.Log(LogHelper.W_LOG,"Get OSVersion failed:" + e.toString());
                ParameterClass.DeviceInfo.os_ver = null;
            }
        }while(false);

        do
        {
            try {
                String app_bd = context.getPackageName();
                if(app_bd != null && app_bd.length() > 0 && app_bd.length() <= 128)
                {
                    ParameterClass.AppInfo.app_bd = app_bd;
                }
                else
                {
                    ParameterClass.AppInfo.app_bd = null;
                }
            }
            catch (Exception e)
            {
                LogHelper.Log(LogHelper.W_LOG,"Get PackageName failed:" + e.toString());
                ParameterClass.AppInfo.app_bd = null;
            }
        }while(false);

        do
        {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Flag 0 asks for no extra package data, since only versionName and versionCode
                // are read.
                PackageInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if(null != appInfo) {
                    String app_vn = appInfo.versionName;
                    if (app_vn != null && app_vn.length() > 0 && app_vn.length() <= 128) {
                        ParameterClass.AppInfo.app_vn = app_vn;
                    } else {
                        ParameterClass.AppInfo.app_vn = null;
                    }
                    // versionCode is an int written as decimal text; for example, 42 becomes "42".
                    String app_vc = Integer.toString(appInfo.versionCode);
                    if (app_vc.length() > 0 && app_vc.length() <= 128) {
                        ParameterClass.AppInfo.app_vc = app_vc;
                    } else {
                        ParameterClass.AppInfo.app_vc = null;
                    }
                }
                else
                {
                    ParameterClass.AppInfo.app_vn = null;
                    ParameterClass.AppInfo.app_vc = null;
                }
            } catch (PackageManager.NameNotFoundException e)
            {
                LogHelper.Log(LogHelper.W_LOG,"Get PackageInfo failed:" + e.toString());
                ParameterClass.AppInfo.app_vn = null;
                ParameterClass.AppInfo.app_vc = null;
            }
        }while(false);

        // From here on the steps have no try, so an exception leaves init with isInit already true
        // and the later fields unset.
        ParameterClass.DeviceInfo.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        ParameterClass.DeviceInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        do
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The carrier is written only when the SIM state is ready. Otherwise the field keeps
            // whatever value it had before.
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                {
                    String carrier_info = telephonyManager.getSimOperator();
                    ParameterClass.DeviceInfo.carrier = carrier_info;
                }
            }
        }while(false);

        do
        {
            // Uses the language of the first entry in the configuration's locale list.
            String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            ParameterClass.DeviceInfo.language = language;
        }while(false);


        do
        {
            android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
            android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(null != activityManager) {
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem is in bytes, and dividing twice by 1024 gives whole mebibytes; for
                // example, 4294967296 bytes becomes 4096.
                ParameterClass.DeviceInfo.ram = memoryInfo.totalMem / 1024 / 1024;
            }
        }while(false);

        do
        {
            // The data partition's total size is also stored in whole mebibytes, using the same
            // two divisions.
            File root = Environment.getDataDirectory();
            String filePath = root.getAbsolutePath();
            ParameterClass.DeviceInfo.disk = getTotalSpace(filePath) / 1024 / 1024;
        }while(false);

        // Utils gets the context first, then its identifier and network-state lookups run in this
        // order.
        Utils.init(context);
        Utils._GetAndroidID(context);
        Utils._GetOAID(context);
        Utils._GetUUID(context);
        Utils._GetGAID(context);
        Utils.reFreshNetState();
    }


    /**
     * Returns false until setEnableRealTimeSend changes it.
     */
    public boolean isEnableRealTimeSend() {
        return enableRealTimeSend;
    }

    public void setEnableRealTimeSend(boolean enableRealTimeSend) {
        this.enableRealTimeSend = enableRealTimeSend;
    }

    /**
     * Only affects which key the next uncached getLocalUrlConfig call uses, since a table already
     * parsed is kept.
     */
    public void setRemote(REMOTE remote) {
        this.remote = remote;
    }
}
