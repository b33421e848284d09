/*
 * Part of the server stand-in (see StubServer): the event log's collector (the *.eventlog-*.example
 * hosts of src/main/assets/HGEventLogConfig.json), which com.quadavio.eventlog.EventSender posts to.
 * POST /v1/events {"app_id", "events": [event, ...]}: keeps each event per host and app id and answers
 * {"code": 0, "accepted": n, "beat_interval": seconds}; a batch that isn't that app's events gets 400.
 * For tests: GET /stub/events?app_id= gives back {"events": [...]} as this host received them;
 * POST /stub/beat_interval?app_id=&seconds= sets the interval answered to that app (60 until set).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventCollector implements StubServer.Handler {
    /** host + " " + app id -> the events received. */
    static final Map<String, JSONArray> EVENTS = new ConcurrentHashMap<>();
    /** app id -> beat interval in seconds. */
    static final Map<String, Integer> BEAT_INTERVALS = new ConcurrentHashMap<>();

    @Override
    public boolean handles(String host) {
        return host.contains(".eventlog-") && host.endsWith(".example");
    }

    @Override
    public void handle(Call call) throws Exception {
        switch (call.path) {
            case "/v1/events": {
                JSONObject body = call.json();
                String appId = body.optString("app_id");
                JSONArray events = body.optJSONArray("events");
                if (appId.isEmpty() || events == null) {
                    call.sendJson(400, new JSONObject().put("code", 1).put("msg", "app_id and events are needed"));
                    return;
                }
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.optJSONObject(i);
                    if (event == null || event.optString("#name").isEmpty() || !appId.equals(event.optString("#app_id"))) {
                        call.sendJson(400, new JSONObject().put("code", 1).put("msg", "event " + i + " is not an event of " + appId));
                        return;
                    }
                }
                JSONArray kept = EVENTS.computeIfAbsent(call.host + " " + appId, k -> new JSONArray());
                synchronized (kept) {
                    for (int i = 0; i < events.length(); i++) kept.put(events.getJSONObject(i));
                }
                call.sendJson(200, new JSONObject().put("code", 0).put("accepted", events.length())
                        .put("beat_interval", BEAT_INTERVALS.getOrDefault(appId, 60)));
                return;
            }
            case "/stub/events": {
                JSONArray kept = EVENTS.getOrDefault(call.host + " " + call.query.get("app_id"), new JSONArray());
                synchronized (kept) {
                    call.sendJson(200, new JSONObject().put("events", kept));
                }
                return;
            }
            case "/stub/beat_interval": {
                JSONObject fields = call.json();
                BEAT_INTERVALS.put(fields.getString("app_id"), fields.getInt("seconds"));
                call.sendJson(200, new JSONObject().put("code", 0));
                return;
            }
            default:
        }
    }
}
