/*
 * Wraps a single EventLog instance that reports app start, user and character login and logout,
 * and pause/resume heartbeats. init and the setters only store configuration; the EventLog itself
 * is created inside appStart. Region, environment and app ids therefore have to be set before the
 * first appStart, and every other reporting method does nothing until then.
 */
package com.u8.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.u8.sdk.SDKTools;

public class EventLogManager {
    private final static EventLogManager s_Instance = new EventLogManager();
    private EventLog eventLog;
    private String appId = null;

    private String appId_No_Prod = null;

    private String channel2 = null;

    private String appsFlyerId = null;

    /**
     * Any value other than "prod" selects appId_No_Prod, provided that id is non-empty.
     */
    private String env = "prod";

    private String regionTag = "";

    public static synchronized EventLogManager getInstance() {
        return s_Instance;
    }

    public synchronized void init(String appId, String appId_No_Prod) {
        this.appId = appId;
        this.appId_No_Prod = appId_No_Prod;
    }


    /**
     * The EventLog is created only for the region tags "sg" or "cn"; with an empty or other tag
     * nothing is created or sent, and a later call tries again. For example, env "test" with an
     * empty appId_No_Prod still uses appId.
     */
    public synchronized void appStart(Context context, int agentType) {
        if (eventLog == null) {
            if (TextUtils.isEmpty(regionTag)) {
                return;
            }else{
                if (!regionTag.equals("sg") && !regionTag.equals("cn")) {
                    return;
                }
            }
            if (env.equals("prod") || SDKTools.isNullOrEmpty(appId_No_Prod)) {
                eventLog = EventLog.getInstance(context, this.appId, this.regionTag);
            }else{
                eventLog = EventLog.getInstance(context, this.appId_No_Prod, this.regionTag);
            }
            // An AppsFlyer id set before creation is applied here; setAppsFlyerId handles the case
            // where the id arrives later.
            if (!TextUtils.isEmpty(appsFlyerId)) {
                eventLog.setAppsFlyerId(appsFlyerId);
            }

        }
        if (eventLog != null) {
            // channel2 is read on every call, so setChannel2 still affects later app starts after
            // the EventLog exists.
            eventLog.appStartEvent(String.valueOf(agentType), this.channel2,true, null);
        }
    }

    public synchronized void userLogin(String uid) {
        if (eventLog != null) {
            eventLog.userLoginEvent(uid,null);
        }
    }

    public synchronized void userLogout() {
        if (eventLog != null) {
            eventLog.unsetUser();
        }
    }

    public synchronized void characterLogin(String server, String character) {
        if (eventLog != null) {
            eventLog.characterLoginEvent(character, server, null);
        }
    }

    public synchronized void unSetCharacter() {
        if (eventLog != null) {
            eventLog.unsetCharacter();
        }
    }

    public synchronized void onPause() {
        if (eventLog != null) {
            eventLog.beatPause();
        }
    }

    public synchronized void onResume() {
        if (eventLog != null) {
            eventLog.beatResume();
        }
    }

    public synchronized void setAppsFlyerId(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
        if (eventLog != null) {
            eventLog.setAppsFlyerId(appsFlyerId);
        }
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setChannel2(String channel2){
        this.channel2 = channel2;
    }

    public void setRegionTag(String regionTag) {
        this.regionTag = regionTag;
    }
}
