package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of a download list, as Unity sends it and as the task's state file keeps it. The
 * state file also keeps fileName, the name of its temporary download, so a paused or restored
 * task finds its partial download again.
 */
public class HGDownloadFile extends HGDownloadBase {
    public String url;
    public long size;
    public int fileId;
    public String path;
    public String patchUrl;
    public String baseFile;
    private String fileName = "";

    @Override
    public int getType() {
        return 0;
    }

    public long getSize() {
        return size;
    }

    public HGDownloadFile byJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        url = json.optString("url", "");
        size = json.optLong("size", 0);
        fileId = json.optInt("fileId", 0);
        path = json.optString("path", "");
        patchUrl = json.optString("patchUrl", "");
        baseFile = json.optString("baseFile", "");
        fileName = json.optString("fileName", "");
        return this;
    }

    public JSONObject toJson() throws JSONException {
        if (fileName.isEmpty()) {
            fileName = UUID.randomUUID().toString();
        }
        return new JSONObject().put("url", url).put("size", size).put("fileId", fileId).put("path", path)
                .put("patchUrl", patchUrl).put("baseFile", baseFile).put("fileName", fileName);
    }
}
