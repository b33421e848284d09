/*
 * Records analytics events for one app token at a time: getInstance builds and caches one instance
 * per token, wiring a BeatTask and an EventSender that share that instance's properties. Public
 * methods check their input on the caller's thread under the instance lock and update the shared
 * PropertiesInfo and global property map. They then queue a task on the single shared executor,
 * where EventClass turns the data into JSON and EventSender queues it. setEnvironment and
 * enableRealTimeSend succeed only once, and only before any instance exists. appStartEvent runs at
 * most once per instance and starts the heartbeat.
 */
package com.quadavio.eventlog;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.PropertiesInfo;
import com.quadavio.eventlog.utils.SDKContact;
import com.quadavio.eventlog.utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventLog {
    /**
     * Instances keyed by app token; the static setters treat a non-empty map as meaning an
     * instance already exists and refuse to change settings.
     */
    private static final HashMap<String, EventLog> instanceS = new HashMap<String, EventLog>();
    /**
     * Set only after the environment value has been validated, so a rejected value does not use up
     * the single allowed call.
     */
    private static boolean hasSetEnvironment = false;
    /**
     * Once true, later enableRealTimeSend calls return false whatever state they pass.
     */
    private static boolean hasSetRealTimeSend = false;
    private BeatTask currentBeatTask = null;
    // EventLog <-> Task <-> EventSender
    // 将整个Sdk的执行线程放在一个线程池中 那么发送和发送运行在同一线程 相互之间也不需要加锁
    private final static ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    /**
     * True only after appStartEvent was called with beat set; beatPause and beatResume do nothing
     * while it is false.
     */
    private boolean s_beat = false;
    /**
     * Tracks whether beatPause has stopped the heartbeat, so pause and resume alternate rather
     * than stacking.
     */
    private boolean s_pause = false;
    private boolean appStarted = false;
    private final PropertiesInfo propertiesInfo = new PropertiesInfo();
    private EventSender msgSender;
    /**
     * Replaced rather than edited by setGlobalProperties and unsetGlobalProperties, and set to
     * null by clearGlobalProperties; queued tasks read this field when they run, so they see the
     * latest map, not the one present at call time.
     */
    private volatile HashMap<String, Object> globalProperty = new HashMap<String, Object>();

    @SuppressWarnings("SpellCheckingInspection")
    public static synchronized void enableLog(boolean state) {
        LogHelper.setIsPrint(state);
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static synchronized boolean enableRealTimeSend(boolean state) {
        // 已经运行了实例, 禁止修改
        if (EventLog.instanceS.size() > 0){
            return false;
        }

        // 只允许设置一次
        if (EventLog.hasSetRealTimeSend){
            return  false;
        }

        EventLog.hasSetRealTimeSend = true;

        Tools.getInstance().setEnableRealTimeSend(state);
        return true;
    }

    /**
     * Returns null for a null context, for a token or config name that is empty or over 128
     * characters (a 129-character token fails), or when the named local URL config cannot be
     * loaded; a later call with the same token returns the cached instance and ignores configName.
     */
    public static synchronized EventLog getInstance(final Context context, String tokenPro, String configName) {
        if (context == null) {
            return null;
        }

        if (TextUtils.isEmpty(tokenPro) || tokenPro.length() > 128) {
            return null;
        }

        if (configName == null || configName.equals("") || configName.length() > 128) {
            return null;
        }

        if (EventLog.instanceS.get(tokenPro) == null) {
            EventLog eventLog = new EventLog();
            eventLog.propertiesInfo.setAppId(tokenPro);

            // Checked before the BeatTask and EventSender are built, so a missing config leaves
            // nothing cached and a later call with the same token can try again.
            if (Tools.getInstance().getLocalUrlConfig(context, configName) == null) {
                return null;
            }
            // BeatTask and EventSender refer to each other: the sender receives the task in its
            // constructor and the task gets the sender afterwards, so both exist before the
            // instance is cached.
            eventLog.currentBeatTask = new BeatTask(mainRunThreadPool, eventLog.globalProperty, eventLog.propertiesInfo);
            eventLog.msgSender = new EventSender(context, tokenPro, configName, Tools.getInstance().getLocalUrlConfig(context, configName), eventLog.currentBeatTask);
            eventLog.currentBeatTask.setMsgSender(eventLog.msgSender);
            EventLog.instanceS.put(tokenPro, eventLog);
        }

        // Queued on every call, including cache hits, so Tools.init runs on the executor thread
        // after any work already queued there.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Tools.getInstance().init(context);
            }
        });

        return EventLog.instanceS.get(tokenPro);
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static ScheduledThreadPoolExecutor getMainRunThreadPool() {
        return mainRunThreadPool;
    }

    /**
     * Accepts only dev, prod or staging, and only before any instance exists.
     */
    public static synchronized boolean setEnvironment(String env) {
        if (EventLog.instanceS.size() > 0){
            return false;
        }

        if (!env.equals("dev") && !env.equals("prod") && !env.equals("staging")){
            return false;
        }

        // 只允许设置一次
        if (EventLog.hasSetEnvironment){
            return  false;
        }

        EventLog.hasSetEnvironment = true;
        switch (env) {
            case "dev":
                Tools.getInstance().setRemote(Tools.REMOTE.dev);
                break;
            case "staging":
                Tools.getInstance().setRemote(Tools.REMOTE.staging);
                break;
            // Only prod can reach this branch, since every other value was rejected above.
            default:
                Tools.getInstance().setRemote(Tools.REMOTE.prod);
        }

        return true;
    }

    public synchronized boolean appStartEvent(String channel1, String channel2, final boolean beat, final Map<String, Object> property) {
        // appStarted is set below before the task is queued, so a second call returns false even
        // while the first start is still pending.
        if (this.appStarted) {
            return false;
        }

        if (channel1 != null && channel1.length() > 128) {
            return false;
        }

        if (channel2 != null && channel2.length() > 128) {
            return false;
        }


        if (property != null) {
            // The limit applies to the map's string form: MAX_SIZE, 128 * 1024 = 131072 characters.
            if (property.toString().length() > SDKContact.MAX_SIZE) {
                return false;
            }
        }

        if (property != null) {
            for (String key : property.keySet()) {
                // Any key starting with # rejects the whole call; the built-in events use that
                // prefix for their names.
                if (key.startsWith("#")) {
                    return false;
                }
            }
        }

        // A null or empty channel leaves any earlier value in place rather than clearing it.
        if (!TextUtils.isEmpty(channel1)) {
            this.propertiesInfo.setChannel1(channel1);
        }

        if (!TextUtils.isEmpty(channel2)) {
            this.propertiesInfo.setChannel2(channel2);
        }

        this.appStarted = true;

        // When beat is false, s_beat stays false and the pause and resume calls have no effect for
        // this instance.
        if (beat) {
            this.s_pause = false;
            this.s_beat = true;
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The sequence counter is advanced on the executor thread, so it grows in the
                // order the events run there.
                propertiesInfo.addSeq();
                JSONObject jsonObject = EventClass.getInstance().track("#app_start", globalProperty, property, propertiesInfo);
                // An event whose JSON exceeds MAX_SIZE is not queued, although the method has
                // already returned true; app start is queued with 0 while the other events use 1.
                if (jsonObject.toString().length() <= SDKContact.MAX_SIZE) {
                    msgSender.addEvent(0, jsonObject.toString());
                }
                // Runs whether or not the event was queued, so the heartbeat still starts.
                currentBeatTask.startBeat(beat);
            }
        });

        return true;
    }

    /**
     * Acts only after a heartbeat start and only when not already paused, so repeated calls queue
     * a single stop.
     */
    public synchronized void beatPause() {
        if (!this.s_beat) {
            return;
        }

        if (this.s_pause) {
            return;
        }

        this.s_pause = true;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                currentBeatTask.stop();
            }
        });
    }

    /**
     * Mirrors beatPause: only a paused heartbeat is restarted.
     */
    public synchronized void beatResume() {
        if (!this.s_beat) {
            return;
        }

        if (!this.s_pause) {
            return;
        }

        this.s_pause = false;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                currentBeatTask.start();
            }
        });
    }

    public synchronized boolean characterLoginEvent(String uid, String serverName, final Map<String, Object> property) {
        // A user must first be set through userLoginEvent; unsetUser clears it again and makes
        // this return false.
        if (propertiesInfo.getUser_id() == null) {
            return false;
        }

        if (TextUtils.isEmpty(uid) || uid.length() > 128) {
            return false;
        }

        if (TextUtils.isEmpty(serverName) || serverName.length() > 128) {
            return false;
        }

        if (property != null) {
            if (property.toString().length() > SDKContact.MAX_SIZE) {
                return false;
            }
        }

        if (property != null) {
            for (String key : property.keySet()) {
                if (key.startsWith("#")) {
                    return false;
                }
            }
        }

        this.propertiesInfo.setServer_id(serverName);
        this.propertiesInfo.setCharacter_id(uid);

        // Pushes the new server and character into the heartbeat before the login event is queued.
        if (null != this.currentBeatTask){
            this.currentBeatTask.updateProperties(this.globalProperty, this.propertiesInfo);
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                propertiesInfo.addSeq();
                JSONObject jsonObject = EventClass.getInstance().track("#character_login", globalProperty, property, propertiesInfo);
                if (jsonObject.toString().length() <= SDKContact.MAX_SIZE) {
                    msgSender.addEvent(1, jsonObject.toString());
                }
            }
        });

        return true;
    }

    public synchronized void clearGlobalProperties() {
        // Sets the map to null rather than emptying it; setGlobalProperties and
        // unsetGlobalProperties both handle a null map, and later tracks are passed null.
        this.globalProperty = null;

        if (null != this.currentBeatTask){
            this.currentBeatTask.updateProperties(this.globalProperty, this.propertiesInfo);
        }
    }

    public synchronized boolean event(final String eventName, final Map<String, Object> property) {
        // Empty names and names starting with # are refused; unlike the login events there is no
        // length limit on the name.
        if (eventName == null || eventName.equals("") || eventName.startsWith("#")) {
            return false;
        }

        if (property != null) {
            if (property.toString().length() > SDKContact.MAX_SIZE) {
                return false;
            }
        }

        if (property != null) {
            for (String key : property.keySet()) {
                if (key.startsWith("#")) {
                    return false;
                }
            }
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                propertiesInfo.addSeq();
                JSONObject jsonObject = EventClass.getInstance().track(eventName, globalProperty, property, propertiesInfo);
                if (jsonObject.toString().length() <= SDKContact.MAX_SIZE) {
                    msgSender.addEvent(1, jsonObject.toString());
                }
            }
        });

        return true;
    }

    /**
     * Blocks the caller until the sender calls finish or 2 seconds pass, whichever comes first; it
     * is not synchronized, so other calls on this instance are not held up while it waits.
     */
    public void flush() {
        try {
            // Starts with no permits, so tryAcquire waits for the release from the callback.
            final Semaphore semaphore = new Semaphore(0);

            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    msgSender.flush(new EventSender.SendCallBack() {
                        @Override
                        public void finish() {
                            semaphore.release();
                        }
                    });
                }
            });

            // The boolean result is not checked, so a timeout returns just like a completed flush.
            semaphore.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getDeviceIdProperties() {
        JSONObject json = EventClass.getInstance().getDeviceIdProperties();
        return json.toString();
    }

    public synchronized String getPresetProperties() {
        JSONObject json = EventClass.getInstance().getPresetProperties(this.propertiesInfo);
        return json.toString();
    }

    public synchronized String getStaticPresetProperties() {
        JSONObject json = EventClass.getInstance().getStaticProperties(this.propertiesInfo);
        return json.toString();
    }

    public synchronized boolean setAppsFlyerId(String AppsFlyerId) {
        // Only a non-empty id is stored; there is no length check here.
        if (TextUtils.isEmpty(AppsFlyerId)) {
            return false;
        }

        this.propertiesInfo.setAppsFlayerId(AppsFlyerId);
        return true;
    }

    public synchronized boolean setGlobalProperties(Map<String, Object> property) {
        if (property == null || property.toString().length() > SDKContact.MAX_SIZE) {
            return false;
        }

        for (String key : property.keySet()) {
            if (key.startsWith("#")) {
                return false;
            }
        }

        // Copies the old map and then adds the new entries, so existing keys are overwritten:
        // {a=1} merged with {a=2, b=3} gives {a=2, b=3}. After clearGlobalProperties the merge
        // starts from an empty map.
        HashMap<String, Object> updated = globalProperty == null ? new HashMap<String, Object>() : new HashMap<String, Object>(globalProperty);
        updated.putAll(property);
        // Swapping the reference instead of editing the map leaves a map already handed to
        // BeatTask or to a running track unchanged.
        globalProperty = updated;
        if (null != this.currentBeatTask){
            this.currentBeatTask.updateProperties(this.globalProperty, this.propertiesInfo);
        }
        return true;
    }

    public synchronized void unsetCharacter() {
        this.propertiesInfo.setCharacter_id(null);
        this.propertiesInfo.setServer_id(null);

        if (null != this.currentBeatTask){
            this.currentBeatTask.updateProperties(this.globalProperty, this.propertiesInfo);
        }
    }

    public synchronized boolean unsetGlobalProperties(String[] propertyArray) {
        // A null or empty array returns false, and a key starting with # rejects the whole call
        // before anything is removed.
        if (propertyArray == null || propertyArray.length == 0) {
            return false;
        }

        for (String key : propertyArray) {
            if (key.startsWith("#")) {
                return false;
            }
        }

        // With no global map there is nothing to remove, but the call still returns true.
        if (globalProperty != null) {
            HashMap<String, Object> updated = new HashMap<String, Object>(globalProperty);
            for (String key : propertyArray) {
                updated.remove(key);
            }
            globalProperty = updated;
        }

        if (null != this.currentBeatTask){
            this.currentBeatTask.updateProperties(this.globalProperty, this.propertiesInfo);
        }
        return true;
    }

    public synchronized void unsetUser() {
        // Also clears character and server, since characterLoginEvent depends on a user id.
        this.propertiesInfo.setUser_id(null);
        this.propertiesInfo.setCharacter_id(null);
        this.propertiesInfo.setServer_id(null);

        if (null != this.currentBeatTask){
            this.currentBeatTask.updateProperties(this.globalProperty, this.propertiesInfo);
        }
    }

    public synchronized boolean userLoginEvent(String uid, final Map<String, Object> property) {
        if (TextUtils.isEmpty(uid) || uid.length() > 128) {
            return false;
        }

        if (property != null) {
            if (property.toString().length() > SDKContact.MAX_SIZE) {
                return false;
            }
        }

        if (property != null) {
            for (String key : property.keySet()) {
                if (key.startsWith("#")) {
                    return false;
                }
            }
        }

        // A new user login resets any character and server from the previous login, so
        // characterLoginEvent must be called again.
        this.propertiesInfo.setUser_id(uid);
        this.propertiesInfo.setCharacter_id(null);
        this.propertiesInfo.setServer_id(null);

        if (this.currentBeatTask!=null){
            this.currentBeatTask.updateProperties(this.globalProperty, this.propertiesInfo);
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                propertiesInfo.addSeq();
                JSONObject jsonObject = EventClass.getInstance().track("#user_login", globalProperty, property, propertiesInfo);
                if (jsonObject.toString().length() <= SDKContact.MAX_SIZE) {
                    msgSender.addEvent(1, jsonObject.toString());
                }
            }
        });

        return true;
    }
}
