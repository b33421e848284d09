/*
 * Stored form of one logged-in account. The JSON constructor and toJsonObject use the same eight
 * keys, so a saved object reads back into the same field values, except that null strings come
 * back empty. CurrentUser.recordUser copies these fields into its static session slots.
 */
package com.prinoria.sdk.module.login.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CacheUser implements Serializable {
    /**
     * Java-serialized copies stay readable only while this fixed id is unchanged.
     */
    private static final long serialVersionUID = -5369417931285840871L;
    // 登录的device token
    private String mDeviceToken;
    // 基本信息
    private String mHgId;
    private String mToken;
    private String mNickName;
    private String mEmail;
    private boolean isLatestUserAgreement;
    private String mTime;
    private int mLoginType;

    /**
     * Missing keys fall back to optString's empty string, false and 0, so a partial object still
     * loads. A null argument throws.
     */
    public CacheUser(JSONObject obj) {
        mDeviceToken = obj.optString("deviceToken");
        mHgId = obj.optString("hgId");
        mToken = obj.optString("token");
        mNickName = obj.optString("nickName");
        mEmail = obj.optString("email");
        isLatestUserAgreement = obj.optBoolean("isLatestUserAgreement");
        mTime = obj.optString("time");
        mLoginType = obj.optInt("loginType");
    }

    public CacheUser() {
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getHgId() {
        return mHgId;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getTime() {
        return mTime;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isLatestUserAgreement() {
        return isLatestUserAgreement;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setHgId(String hgId) {
        mHgId = hgId;
    }

    public void setLatestUserAgreement(boolean isLatestUserAgreement) {
        this.isLatestUserAgreement = isLatestUserAgreement;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null string field is stored as no
     * entry at all. Reading it back then yields an empty string rather than null.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceToken", mDeviceToken);
            jsonObject.put("hgId", mHgId);
            jsonObject.put("token", mToken);
            jsonObject.put("nickName", mNickName);
            jsonObject.put("email", mEmail);
            jsonObject.put("isLatestUserAgreement", isLatestUserAgreement);
            jsonObject.put("time", mTime);
            jsonObject.put("loginType", mLoginType);
            return jsonObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when a put throws, in which case callers receive null.
        return null;
    }
}
