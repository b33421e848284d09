/*
 * A mutable holder for a task's result that serialises to JSON under the keys state, code, fileId
 * and ip_address; toString gives that JSON as text.
 */
package com.quadavio.download.contacts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task's state, its error code, the id of the file that failed and the server's address.
 */
public class HGDownloadTaskInfo {
    private int state;
    private int code;
    private int fileId;
    private String ip_address = "";

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    /**
     * Copies all four fields from info, so this instance can keep a result while info is cleared
     * or reused.
     */
    public void set(HGDownloadTaskInfo info) {
        state = info.state;
        code = info.code;
        fileId = info.fileId;
        ip_address = info.ip_address;
    }

    /**
     * Back to the values a new instance starts with.
     */
    public void clear() {
        state = 0;
        code = 0;
        fileId = 0;
        ip_address = "";
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state).put("code", code).put("fileId", fileId).put("ip_address", ip_address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return getJSONObject().toString();
    }

    /**
     * The same JSON without fileId, for example state 302 and code 0 with an empty ip_address.
     */
    public String toStringWithOutFolderId() {
        JSONObject json = getJSONObject();
        json.remove("fileId");
        return json.toString();
    }
}
