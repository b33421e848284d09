/*
 * Pairs a user id with a device token and writes them as JSON under "uid" and "token".
 */
package com.prinoria.sdk.module.login.bean;

import org.json.JSONObject;

public class DeviceToken {
    // 用户id
    private String mUid;
    // token
    private String mDeviceToken;

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getUid() {
        return mUid;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * mDeviceToken goes out under the key "token", and a null value omits that key.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mUid);
            jsonObject.put("token", mDeviceToken);
            return jsonObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
