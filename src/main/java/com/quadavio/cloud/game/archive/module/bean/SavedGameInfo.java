/*
 * Holds one saved-game record: a slot id, a metadata string and an upload timestamp. It is filled
 * either through the setters or by parsing a JSON object whose keys are metaData, slotId and
 * uploadTs, and it is Serializable.
 */
package com.quadavio.cloud.game.archive.module.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储的数据
 */
public class SavedGameInfo implements Serializable {
    private static final long serialVersionUID = 4838944709959429416L;
    /**
     * Starts at -1 and stays so until a setter or parse runs; parse writes 0 when the slotId key
     * is absent, because optInt defaults to 0.
     */
    private int mSlotId = -1;
    private String mMetaData;
    private long mUploadTs;

    public SavedGameInfo() {
    }

    public SavedGameInfo(String json) {
        parse(json);
    }

    public String getMetaData() {
        return mMetaData;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public long getUploadTs() {
        return mUploadTs;

    }

    /**
     * Absent keys become the org.json defaults "", 0 and 0. If the text is not valid JSON, the
     * JSONObject constructor throws before any setter runs, so every field keeps its old value and
     * only a stack trace is printed.
     */
    public void parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            setMetaData(jsonObject.optString("metaData"));
            setSlotId(jsonObject.optInt("slotId"));
            setUploadTs(jsonObject.optLong("uploadTs"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMetaData(String metaData) {
        this.mMetaData = metaData;
    }

    public void setSlotId(int slotId) {
        this.mSlotId = slotId;
    }

    public void setUploadTs(long uploadTs) {
        this.mUploadTs = uploadTs;
    }

    @Override
    public String toString() {
        return "slotId:" + mSlotId + "\n" + "mete data:" + mMetaData + "\n"+"upload ts:" + mUploadTs + "\n";
    }
}
