/*
 * Loads a bundled JSON asset into a singleton and answers key lookups from it. init must run
 * before the getters. Until then, or if the file is missing or not valid JSON, u8configJson stays
 * null and the getters return null or false.
 */
package com.u8.sdk.base;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class U8LocalConfig {

    private static U8LocalConfig s_Instance = new U8LocalConfig();

    public static synchronized U8LocalConfig getInstance() {
        return s_Instance;
    }
    private JSONObject u8configJson;

    public JSONArray getJSONArray(String key) {
        return this.u8configJson == null ? null : this.u8configJson.optJSONArray(key);
    }

    public JSONObject getJSONObject(String key) {
        return this.u8configJson == null ? null : this.u8configJson.optJSONObject(key);
    }

    public String getString(String key) {
        // Returns null before a successful init but an empty string for a missing key, so callers
        // must handle both.
        return this.u8configJson == null ? null : this.u8configJson.optString(key, "");
    }

    public boolean has(String key) {
        return this.u8configJson == null ? false : this.u8configJson.has(key);
    }

    public void init(Context context) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            AssetManager assets = context.getAssets();
            // No charset is given, so the reader decodes with the platform default.
            reader = new BufferedReader(new InputStreamReader(assets.open(Constants.U8_CONFIG_JSON)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped when lines are joined, which JSON parsing tolerates.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // An empty or partial read fails to parse here, so u8configJson keeps whatever value
            // it had before this call.
            u8configJson = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
