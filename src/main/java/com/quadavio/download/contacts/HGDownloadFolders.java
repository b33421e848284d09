package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One folder patch of a folder download: the archive at patchUrl is applied under the folder's
 * path. The state file also keeps fileName, the name of its temporary download.
 */
public class HGDownloadFolders extends HGDownloadBase {
    public String patchUrl;
    public long patchSize;
    public int folderId;
    public String path;
    private String fileName = "";

    @Override
    public int getType() {
        return 1;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public HGDownloadFolders byJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        patchUrl = json.optString("patchUrl", "");
        patchSize = json.optLong("patchSize", 0);
        folderId = json.optInt("folderId", 0);
        path = json.optString("path", "");
        fileName = json.optString("fileName", "");
        return this;
    }

    public JSONObject toJson() throws JSONException {
        if (fileName.isEmpty()) {
            fileName = UUID.randomUUID().toString();
        }
        return new JSONObject().put("patchUrl", patchUrl).put("patchSize", patchSize).put("folderId", folderId)
                .put("path", path).put("fileName", fileName);
    }
}
