/*
 * A plain mutable holder: each field has a getter and a setter with no checks, so any value, null
 * included, is stored as given. The sequence starts at 0 and only addSeq moves it, one step per
 * call.
 */
package com.quadavio.eventlog.utils;

/**
 * One EventLog instance's own event fields: app id, channels, the logged-in user and character,
 * the AppsFlyer id and the sequence number of its events.
 */
public class PropertiesInfo {
    private String AppId;
    private String Channel1;
    private String Channel2;
    private String User_id;
    private String Character_id;
    private String Server_id;
    private String AppsFlayerId;
    /**
     * Counts up from 0, and nothing in this class lowers or resets it, so it grows for the
     * object's lifetime.
     */
    private long seq = 0;

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getChannel1() {
        return Channel1;
    }

    public void setChannel1(String channel1) {
        Channel1 = channel1;
    }

    public String getChannel2() {
        return Channel2;
    }

    public void setChannel2(String channel2) {
        Channel2 = channel2;
    }

    public String getUser_id() {
        return User_id;
    }

    public void setUser_id(String user_id) {
        User_id = user_id;
    }

    public String getCharacter_id() {
        return Character_id;
    }

    public void setCharacter_id(String character_id) {
        Character_id = character_id;
    }

    public String getServer_id() {
        return Server_id;
    }

    public void setServer_id(String server_id) {
        Server_id = server_id;
    }

    public String getAppsFlayerId() {
        return AppsFlayerId;
    }

    public void setAppsFlayerId(String appsFlayerId) {
        AppsFlayerId = appsFlayerId;
    }

    public void addSeq() {
        seq++;
    }

    /**
     * The number of addSeq calls made so far on this object; for example, two calls give 2.
     */
    public long getSeq() {
        return seq;
    }
}
