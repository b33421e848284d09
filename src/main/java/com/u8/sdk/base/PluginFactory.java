package com.u8.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Builds the plugins by class name and reads the app's settings: the application meta-data and
 * the developer config (assets u8_developer_config.properties).
 */
public class PluginFactory {
    private static PluginFactory instance;
    private SDKParams sdkParams;

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /** Reads the developer config once; a missing file leaves the params empty. */
    public void loadPluginInfo(Context context) {
        Map<String, String> configs = new HashMap<>();
        try (InputStream in = context.getAssets().open(Constants.SDK_PARAMS_CONFIG_FILE)) {
            Properties properties = new Properties();
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                configs.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            Log.e("U8SDK", "No " + Constants.SDK_PARAMS_CONFIG_FILE + ": " + e);
        }
        sdkParams = new SDKParams(configs);
    }

    /** The application's meta-data; an empty bundle when it has none. */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    public SDKParams getSDKParams(Context context) {
        if (sdkParams == null) {
            loadPluginInfo(context);
        }
        return sdkParams;
    }

    /**
     * The plugin of that class, built with the current activity when it takes one, else with no
     * argument; null when the class is missing or can't be built.
     */
    public Object initEssentialPlugin(String className) {
        try {
            Class<?> plugin = Class.forName(className);
            try {
                return plugin.getConstructor(Activity.class).newInstance(U8SDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                return plugin.getConstructor().newInstance();
            }
        } catch (Exception e) {
            Log.e("U8SDK", "No plugin " + className + ": " + e);
            return null;
        }
    }
}
