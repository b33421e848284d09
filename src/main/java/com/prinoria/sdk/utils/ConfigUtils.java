/*
 * Loads the bundled asset `gfsdk_config.json`, reads it fully into memory, parses it as a JSON
 * object and passes it to SDKConfig.parseConfigJson. A lazy holder-class singleton provides the
 * one instance.
 */
package com.prinoria.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.prinoria.sdk.constant.SDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 从配置文件从读取参数
 */

public class ConfigUtils {

    private ConfigUtils() {
    }

    private static class Holder {
        private static final ConfigUtils INSTANCE = new ConfigUtils();
    }

    public static ConfigUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null context or asset manager returns without parsing. Any exception while opening,
     * reading or parsing ends the method, and SDKConfig is left unchanged.
     */
    public void readConfig(Context context) {
        if (context == null) {
            return;
        }
        String config_name = "gfsdk_config.json";

        String config = null;
        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager == null) {
                return;
            }
            InputStream open = assetManager.open(config_name);
            if (open != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // Copies the file in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = open.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                open.close();
                bos.close();
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                config = bos.toString();
                JSONObject jo = new JSONObject(config);
                SDKConfig.getInstance().parseConfigJson(context, jo);
            }
        } catch (Exception e) {

        }
    }
}
