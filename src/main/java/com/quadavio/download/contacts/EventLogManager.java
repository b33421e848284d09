package com.quadavio.download.contacts;

import android.content.Context;

import com.quadavio.eventlog.EventLog;

import java.util.HashMap;

/**
 * The downloader's events, sent through the event log under the downloader's own app id. Events
 * tracked before init, or when no event log client was obtained, are dropped.
 */
public class EventLogManager {
    private static final String APP_ID = "YOUR_DOWNLOAD_EVENTLOG_APP_ID";
    private static final EventLogManager s_Instance = new EventLogManager();
    private EventLog eventLog;

    public static synchronized EventLogManager getInstance() {
        return s_Instance;
    }

    public synchronized void init(Context context) {
        if (eventLog == null) {
            eventLog = EventLog.getInstance(context, APP_ID, "sg");
        }
    }

    public void track(String eventName, HashMap<String, Object> param) {
        if (eventLog != null) {
            eventLog.event(eventName, param);
        }
    }
}
