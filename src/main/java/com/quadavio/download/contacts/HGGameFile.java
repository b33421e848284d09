/*
 * Reads one folder entry from JSON; a missing path becomes "" and a missing files array leaves the
 * list empty.
 */
package com.quadavio.download.contacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game folder and the files in it to keep: {"path": "...", "files": ["...", ...]}.
 */
public class HGGameFile {
    private String path;
    /**
     * byJson appends to this list, so parsing into the same instance twice keeps both lists.
     */
    private final List<String> files = new ArrayList<>();

    public HGGameFile byJson(JSONObject json) {
        path = json.optString("path", "");
        JSONArray array = json.optJSONArray("files");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                files.add(array.optString(i, ""));
            }
        }
        return this;
    }

    public String getPath() {
        return path;
    }

    public List<String> getFiles() {
        // Returns the live list, not a copy.
        return files;
    }
}
