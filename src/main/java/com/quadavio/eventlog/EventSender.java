package com.quadavio.eventlog;

import android.content.Context;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.SDKContact;
import com.quadavio.eventlog.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues one EventLog instance's events and posts them to the collector in batches:
 * {"app_id": appId, "events": [event, ...]}. The collector answers {"code": 0, "beat_interval": s};
 * the interval starts the heartbeat. Runs only on EventLog's single pool thread, so it needs no locks.
 * App start and beats (type 0) go at once, the rest once BATCH_SIZE are queued, every BATCH_INTERVAL,
 * at once when real-time send is on, and on flush. Unsent events stay queued (at most MAX_EVENT_SIZE).
 */
public class EventSender {

    public interface SendCallBack {
        void finish();
    }

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    private final String appId;
    private final String url;
    private final BeatTask beatTask;
    private final LinkedList<String> events = new LinkedList<>();

    public EventSender(Context context, String appId, String configName, String url, BeatTask beatTask) {
        this.appId = appId;
        this.url = url;
        this.beatTask = beatTask;
        LogHelper.Log(LogHelper.D_LOG, "EventSender " + configName + " -> " + url);
        EventLog.getMainRunThreadPool().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                sendAll();
            }
        }, SDKContact.BATCH_INTERVAL, SDKContact.BATCH_INTERVAL, TimeUnit.MILLISECONDS);
    }

    public void addEvent(int type, String eventJson) {
        if (events.size() >= SDKContact.MAX_EVENT_SIZE) {
            events.removeFirst();
        }
        events.add(eventJson);
        if (type == 0 || Tools.getInstance().isEnableRealTimeSend() || events.size() >= SDKContact.BATCH_SIZE) {
            sendAll();
        }
    }

    public void flush(SendCallBack callBack) {
        sendAll();
        callBack.finish();
    }

    /** Posts the queue in batches of at most MAX_BATCH_SIZE events and MAX_SIZE characters. */
    private void sendAll() {
        while (!events.isEmpty()) {
            List<String> batch = new ArrayList<>();
            int size = 0;
            for (String event : events) {
                if (batch.size() >= SDKContact.MAX_BATCH_SIZE
                        || (!batch.isEmpty() && size + event.length() > SDKContact.MAX_SIZE)) {
                    break;
                }
                batch.add(event);
                size += event.length();
            }
            if (!post(batch)) {
                return;
            }
            events.subList(0, batch.size()).clear();
        }
    }

    private boolean post(List<String> batch) {
        String body = "{\"app_id\":" + JSONObject.quote(appId) + ",\"events\":[" + String.join(",", batch) + "]}";
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, body)).build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                LogHelper.Log(LogHelper.W_LOG, "send failed: " + response.code() + " " + text);
                return false;
            }
            JSONObject reply = new JSONObject(text);
            if (reply.optInt("code", -1) != 0) {
                LogHelper.Log(LogHelper.W_LOG, "send refused: " + text);
                return false;
            }
            long beatInterval = reply.optLong("beat_interval", 0);
            if (beatInterval > 0) {
                beatTask.setNextBeatTime(beatInterval);
            }
            return true;
        } catch (IOException | JSONException e) {
            LogHelper.Log(LogHelper.W_LOG, "send failed: " + e);
            return false;
        }
    }
}
