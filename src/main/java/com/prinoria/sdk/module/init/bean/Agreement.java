/*
 * Holds an agreement link and its display names per language. Both are parsed from a JSON object
 * with a "url" string and a "name" object.
 */
package com.prinoria.sdk.module.init.bean;

import com.prinoria.sdk.utils.DateUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class Agreement implements Serializable {
    // 协议连接地址
    private String mUrl;

    /**
     * Starts empty, so getName never returns null. Its keys are only those DateUtils lists that
     * the JSON also contains.
     */
    private HashMap<String, String> mName = new HashMap<>();

    public Agreement() {

    }

    public Agreement(JSONObject jsonObject) {
        if (jsonObject != null) {
            mUrl = jsonObject.optString("url");

            JSONObject jsonObjectName = jsonObject.optJSONObject("name");
            if (jsonObjectName != null) {
                // Only known language keys are copied; any other keys under "name" are dropped. A
                // missing "url" gives an empty string via optString.
                String[] allLanguage = DateUtils.getAllLanguageKeys();
                for (int i = 0; i < allLanguage.length; i++) {
                    String key = allLanguage[i];
                    if (!jsonObjectName.has(key)) {
                        continue;
                    }

                    mName.put(key, jsonObjectName.optString(key));
                }
            }
        }
    }

    public HashMap<String, String> getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
