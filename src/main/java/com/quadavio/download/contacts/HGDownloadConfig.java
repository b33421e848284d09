package com.quadavio.download.contacts;

import org.json.JSONObject;

/**
 * The init settings: downloadPath, an existing folder under which the SDK keeps its work files.
 */
public class HGDownloadConfig {
    private String downloadPath;

    public HGDownloadConfig byJson(JSONObject json) {
        downloadPath = json.optString("downloadPath", "");
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
