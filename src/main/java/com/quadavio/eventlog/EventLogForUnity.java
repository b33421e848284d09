/*
 * Exposes EventLog to C# callers through one eagerly created object whose methods take and return
 * plain strings and booleans. init must succeed first: until then each instance method returns
 * false or an empty string, or does nothing. enableLog, enableRealTimeSend and setEnvironment call
 * the static EventLog setters directly. Property arguments arrive as JSON object text and become a
 * HashMap through Utils.JsonObjectToHashMap. Null or empty text means no properties; text that
 * fails to parse or convert makes the call return false.
 */
package com.quadavio.eventlog;

import android.content.Context;

import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 提供外部C#调用的桥接类
 */
public class EventLogForUnity {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static EventLogForUnity s_Instance = new EventLogForUnity();
    /**
     * Holds the result of the last init call, which is null if that call failed.
     */
    private EventLog eventLog;

    public static synchronized EventLogForUnity getInstance() {
        return s_Instance;
    }

    public boolean appStartEvent(String channel1, String channel2, boolean beat, String property) {
        if (this.eventLog == null) {
            return false;
        }

        try {
            // Treated as no properties instead of being parsed, since an empty string is not valid
            // JSON object text.
            if (property == null || property.equals("")) {
                return this.eventLog.appStartEvent(channel1, channel2, beat, null);
            }

            // A JSONException from malformed text is caught below and becomes false.
            HashMap<String, Object> propertyInfo = Utils.JsonObjectToHashMap(new JSONObject(property));
            if (null == propertyInfo) {
                return false;
            }

            return this.eventLog.appStartEvent(channel1, channel2, beat, propertyInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean beatPause() {
        if (this.eventLog == null) {
            return false;
        }
        // Returns true whenever init succeeded, even if EventLog.beatPause did nothing because no
        // heartbeat was started or it was already paused.
        this.eventLog.beatPause();
        return true;
    }

    public boolean beatResume() {
        if (this.eventLog == null) {
            return false;
        }
        this.eventLog.beatResume();
        return true;
    }

    public boolean characterLoginEvent(String uid, String serverName, String property) {
        if (this.eventLog == null) {
            return false;
        }

        try {
            if (property == null || property.equals("")) {
                return this.eventLog.characterLoginEvent(uid, serverName, null);
            }

            HashMap<String, Object> propertyInfo = Utils.JsonObjectToHashMap(new JSONObject(property));
            if (null == propertyInfo) {
                return false;
            }

            return this.eventLog.characterLoginEvent(uid, serverName, propertyInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean clearGlobalProperties() {
        if (this.eventLog == null) {
            return false;
        }
        this.eventLog.clearGlobalProperties();
        return true;
    }

    public void enableLog(boolean state) {
        EventLog.enableLog(state);
    }

    public boolean enableRealTimeSend(boolean state) {
        return EventLog.enableRealTimeSend(state);
    }

    public boolean event(String eventName, String property) {
        if (this.eventLog == null) {
            return false;
        }

        try {
            if (property == null || property.equals("")) {
                return this.eventLog.event(eventName, null);
            }

            HashMap<String, Object> propertyInfo = Utils.JsonObjectToHashMap(new JSONObject(property));
            if (null == propertyInfo) {
                return false;
            }

            return this.eventLog.event(eventName, propertyInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void flush() {
        if (this.eventLog == null) {
            return;
        }
        // Can block for up to two seconds inside EventLog.flush.
        this.eventLog.flush();
    }

    public String getDeviceIdProperties() {
        if (this.eventLog == null) {
            // An empty string, not null, signals that init has not succeeded.
            return "";
        }
        return this.eventLog.getDeviceIdProperties();
    }

    public String getPresetProperties() {
        if (this.eventLog == null) {
            return "";
        }
        return this.eventLog.getPresetProperties();
    }

    public String getStaticPresetProperties() {
        if (this.eventLog == null) {
            return "";
        }
        return this.eventLog.getStaticPresetProperties();
    }

    public boolean init(Context context, String tokenPro, String configFile) {
        // Overwrites any earlier instance, so a failing call, for example with an empty token,
        // turns the bridge off even after an earlier init worked; repeating a token returns the
        // same cached EventLog.
        this.eventLog = EventLog.getInstance(context, tokenPro, configFile);

        return this.eventLog == null ? false : true;
    }

    public boolean setAppsFlyerId(String AppsFlyerId) {
        if (this.eventLog == null) {
            return false;
        }
        return this.eventLog.setAppsFlyerId(AppsFlyerId);
    }

    public boolean setEnvironment(String env) {
        return EventLog.setEnvironment(env);
    }

    public boolean setGlobalProperties(String property) {
        if (this.eventLog == null) {
            return false;
        }

        try {
            // Unlike the event methods, this has no shortcut for null or empty text; the
            // conversion also runs twice, once as a null check and once for the map passed on.
            JSONObject jsonObject = new JSONObject(property);
            if (Utils.JsonObjectToHashMap(jsonObject) != null) {
                return this.eventLog.setGlobalProperties(Utils.JsonObjectToHashMap(jsonObject));
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    public boolean unsetCharacter() {
        if (this.eventLog == null) {
            return false;
        }
        this.eventLog.unsetCharacter();
        return true;
    }

    public boolean unsetGlobalProperties(String propertyArrayJson) {
        if (this.eventLog == null) {
            return false;
        }

        try {
            JSONArray jsonArray = new JSONArray(propertyArrayJson);
            // Each element is read as a string, in order; an empty array [] becomes an empty
            // String array, which EventLog.unsetGlobalProperties rejects with false.
            String[] propertyArray = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                propertyArray[i] = jsonArray.getString(i);
            }
            return this.eventLog.unsetGlobalProperties(propertyArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean unsetUser() {
        if (this.eventLog == null) {
            return false;
        }
        this.eventLog.unsetUser();
        return true;
    }

    public boolean userLoginEvent(String uid, String property) {
        if (this.eventLog == null) {
            return false;
        }

        try {
            // Null or empty property text still logs the user in, just without extra properties.
            if (property == null || property.equals("")) {
                return this.eventLog.userLoginEvent(uid, null);
            }

            HashMap<String, Object> propertyInfo = Utils.JsonObjectToHashMap(new JSONObject(property));
            if (null == propertyInfo) {
                return false;
            }

            return this.eventLog.userLoginEvent(uid, propertyInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


}
