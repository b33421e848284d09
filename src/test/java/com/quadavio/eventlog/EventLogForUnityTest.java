/*
 * Drives the event log through the same bridge Unity calls and reads back what the collector
 * received over HTTP. Before and after every test, reflection clears the static instances and
 * one-time switches in EventLog, the bridge's instance and Tools' config, so each test starts as a
 * fresh process would. Tests init with an app id made unique by System.nanoTime, send events
 * through the bridge, flush where needed, then poll the collector's events for that app id with
 * received or await. beatInterval posts to the collector to set the heartbeat interval it hands
 * out for an app id.
 */
package com.quadavio.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.quadavio.eventlog.utils.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event log's jobs as Unity calls them through EventLogForUnity, the events read back from the
 * collector stand-in (stubs/java/stubserver/EventCollector). Each test starts as a fresh process
 * would: the one-time switches, the instances and the read config are reset.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogForUnityTest {
    /**
     * One client shared by all polls and posts to the collector.
     */
    private static final OkHttpClient http = new OkHttpClient();
    private final EventLogForUnity unity = EventLogForUnity.getInstance();
    private Context context;

    @Before
    public void freshProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ((HashMap<?, ?>) field(EventLog.class, "instanceS").get(null)).clear();
        field(EventLog.class, "hasSetEnvironment").set(null, false);
        field(EventLog.class, "hasSetRealTimeSend").set(null, false);
        field(EventLogForUnity.class, "eventLog").set(unity, null);
        Tools tools = Tools.getInstance();
        field(Tools.class, "isInit").set(tools, false);
        field(Tools.class, "localUrlConfig").set(tools, null);
        // Puts back the default environment that setEnvironment changes, so the staging choice of
        // one test does not leak into the next.
        field(Tools.class, "remote").set(tools, Tools.REMOTE.prod);
        field(Tools.class, "enableRealTimeSend").set(tools, false);
    }

    /** Also resets the switches again: the classes that run after this one in the JVM expect a fresh process. */
    @After
    public void stopBeats() throws Exception {
        // Stops the heartbeat so it cannot keep posting into the next test's run.
        unity.beatPause();
        freshProcess();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A fresh app id for each test, so the collector's kept events don't mix. */
    private String init(String name) {
        String appId = name + "-" + System.nanoTime();
        assertTrue(unity.init(context, appId, "sg"));
        return appId;
    }

    private HttpUrl collector(String path) {
        // Keeps the scheme and host of the collector URL the SDK uses for "sg" and replaces only
        // its path.
        return HttpUrl.get(Tools.getInstance().getLocalUrlConfig(context, "sg")).newBuilder().encodedPath(path).build();
    }

    /** The events named name that the collector received for appId. */
    private List<JSONObject> received(String appId, String name) throws Exception {
        HttpUrl url = collector("/stub/events").newBuilder().addQueryParameter("app_id", appId).build();
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            JSONArray events = new JSONObject(response.body().string()).getJSONArray("events");
            List<JSONObject> named = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                // Only events whose #name matches are kept, in the order the collector returned
                // them.
                if (name.equals(events.getJSONObject(i).getString("#name"))) named.add(events.getJSONObject(i));
            }
            return named;
        }
    }

    /** Waits up to 30 s (a loaded CI machine) for at least count such events. */
    private List<JSONObject> await(String appId, String name, int count) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        List<JSONObject> events = received(appId, name);
        // Polls every 100 ms; the final assert gives the count reached when the time runs out.
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            events = received(appId, name);
        }
        assertTrue(name + ": " + events.size() + " < " + count, events.size() >= count);
        return events;
    }

    private void beatInterval(String appId, int seconds) throws Exception {
        HttpUrl url = collector("/stub/beat_interval").newBuilder()
                .addQueryParameter("app_id", appId).addQueryParameter("seconds", String.valueOf(seconds)).build();
        // The response is closed at once; only the interval the collector stores for this app id
        // matters.
        http.newCall(new Request.Builder().url(url).post(RequestBody.create(new byte[0])).build()).execute().close();
    }

    @Test
    public void switchesBeforeInitPickTheStagingCollectorAndRealTimeSend() throws Exception {
        unity.enableLog(true);
        // "qa" is refused, "staging" accepted, and a later "dev" refused too.
        assertFalse(unity.setEnvironment("qa"));
        assertTrue(unity.setEnvironment("staging"));
        assertFalse(unity.setEnvironment("dev"));
        // Both switches are set before init; after init enableRealTimeSend returns false.
        assertTrue(unity.enableRealTimeSend(true));
        String appId = init("switches");
        // Staging changes the collector URL for config name "sg".
        assertEquals("https://staging.eventlog-global.example/v1/events", Tools.getInstance().getLocalUrlConfig(context, "sg"));
        assertFalse(unity.enableRealTimeSend(false));

        assertTrue(unity.event("level_up", "{\"level\":2}"));
        // no flush: real-time send posts it at once
        assertEquals(2, await(appId, "level_up", 1).get(0).getInt("level"));
    }

    @Test
    public void initReadsTheCollectorForTheConfigNameAndKeepsTheBridgeOffOnFailure() throws Exception {
        // Before init, events are refused and getPresetProperties returns an empty string.
        assertFalse(unity.event("before_init", null));
        assertEquals("", unity.getPresetProperties());
        // The "eu" config name and an empty app id both fail, and the bridge stays off until the
        // later init succeeds.
        assertFalse(unity.init(context, "init-test", "eu"));
        assertFalse(unity.init(context, "", "sg"));

        String appId = init("init");
        assertTrue(unity.event("after_init", null));
        unity.flush();
        JSONObject event = await(appId, "after_init", 1).get(0);
        assertEquals(appId, event.getString("#app_id"));
        assertEquals(context.getPackageName(), new JSONObject(unity.getPresetProperties()).getString("#bundle_id"));
    }

    @Test
    public void appStartIsSentAtOnceAndTheCollectorsIntervalStartsTheHeartbeat() throws Exception {
        String appId = "beat-" + System.nanoTime();
        assertTrue(unity.init(context, appId, "sg"));
        // Set before app start so the first interval the SDK reads is one second.
        beatInterval(appId, 1);

        assertTrue(unity.appStartEvent("google", "gp", true, "{\"launch\":\"cold\"}"));
        // A second app start in the same process is refused.
        assertFalse(unity.appStartEvent("google", "gp", true, null));
        JSONObject start = await(appId, "#app_start", 1).get(0);
        assertEquals("google", start.getString("#channel1"));
        assertEquals("gp", start.getString("#channel2"));
        assertEquals("cold", start.getString("launch"));
        // #app_start is the first event with a sequence number, while beats carry none, as the
        // last assert shows.
        assertEquals(1, start.getLong("#seq"));

        // Two beats show the heartbeat repeats, and they carry the channel given at app start.
        List<JSONObject> beats = await(appId, "#beat", 2);
        assertEquals("google", beats.get(0).getString("#channel1"));
        assertFalse(beats.get(0).has("#seq"));
    }

    @Test
    public void heartbeatStopsOnPauseAndComesBackOnResume() throws Exception {
        String appId = "pause-" + System.nanoTime();
        assertTrue(unity.init(context, appId, "sg"));
        beatInterval(appId, 1);
        assertTrue(unity.appStartEvent(null, null, true, null));
        await(appId, "#beat", 1);

        assertTrue(unity.beatPause());
        unity.flush(); // queued behind the pause: a beat already running has been sent
        // The count is taken after the flush, so any beat already in flight is included and none
        // may follow while paused.
        int paused = received(appId, "#beat").size();
        Thread.sleep(2000);
        assertEquals(paused, received(appId, "#beat").size());

        assertTrue(unity.beatResume());
        await(appId, "#beat", paused + 1);
    }

    @Test
    public void heartbeatPausedBeforeTheIntervalWasKnownStartsOnResume() throws Exception {
        String appId = "late-" + System.nanoTime();
        assertTrue(unity.init(context, appId, "sg"));
        // An interval of 0 means the collector gives none, so app start cannot start a heartbeat.
        beatInterval(appId, 0); // the collector names no interval yet
        assertTrue(unity.appStartEvent(null, null, true, null));
        unity.flush();
        assertTrue(unity.beatPause());
        beatInterval(appId, 1);
        assertTrue(unity.event("while_paused", null));
        unity.flush();
        // Longer than the one-second interval, so a beat would show if pausing had not held the
        // heartbeat back.
        Thread.sleep(1600);
        assertEquals(0, received(appId, "#beat").size());

        assertTrue(unity.beatResume());
        await(appId, "#beat", 1);
    }

    @Test
    public void userLoginIsSentAndLogoutClearsTheUser() throws Exception {
        String appId = init("user");
        // An empty user id is refused.
        assertFalse(unity.userLoginEvent("", null));
        assertTrue(unity.userLoginEvent("u-1", "{\"way\":\"email\"}"));
        // queued events read the user when they are built: flush before the next change
        unity.flush();
        assertTrue(unity.unsetUser());
        assertTrue(unity.event("after_logout", null));
        unity.flush();

        JSONObject login = await(appId, "#user_login", 1).get(0);
        assertEquals("u-1", login.getString("#user_id"));
        assertEquals("email", login.getString("way"));
        // After unsetUser, later events carry no #user_id.
        assertFalse(await(appId, "after_logout", 1).get(0).has("#user_id"));
    }

    @Test
    public void characterLoginNeedsAUserAndUnsetKeepsTheUser() throws Exception {
        String appId = init("character");
        // A character login without a logged-in user is refused.
        assertFalse(unity.characterLoginEvent("c-1", "s-1", null));
        assertTrue(unity.userLoginEvent("u-1", null));
        assertTrue(unity.characterLoginEvent("c-1", "s-1", "{\"class\":\"mage\"}"));
        unity.flush();
        assertTrue(unity.unsetCharacter());
        assertTrue(unity.event("after_unset", null));
        unity.flush();

        JSONObject login = await(appId, "#character_login", 1).get(0);
        assertEquals("c-1", login.getString("#character_id"));
        assertEquals("s-1", login.getString("#server_id"));
        assertEquals("u-1", login.getString("#user_id"));
        assertEquals("mage", login.getString("class"));
        JSONObject after = await(appId, "after_unset", 1).get(0);
        // unsetCharacter drops the character and server ids but keeps the user on later events.
        assertEquals("u-1", after.getString("#user_id"));
        assertFalse(after.has("#character_id"));
        assertFalse(after.has("#server_id"));
    }

    @Test
    public void customEventCarriesItsPropertiesAndRefusesReservedNames() throws Exception {
        String appId = init("custom");
        // Names and property keys starting with # are refused, as is text that is not JSON; a null
        // property string is accepted.
        assertFalse(unity.event("#purchase", null));
        assertFalse(unity.event("shop", "{\"#item\":\"sword\"}"));
        assertFalse(unity.event("shop", "not json"));
        assertTrue(unity.event("shop", "{\"item\":\"sword\",\"count\":3}"));
        assertTrue(unity.event("shop", null));
        unity.flush();

        List<JSONObject> shop = await(appId, "shop", 2);
        assertEquals(2, shop.size());
        assertEquals("sword", shop.get(0).getString("item"));
        assertEquals(3, shop.get(0).getInt("count"));
        // Consecutive events of one app id get consecutive sequence numbers.
        assertEquals(shop.get(0).getLong("#seq") + 1, shop.get(1).getLong("#seq"));
    }

    @Test
    public void globalPropertiesAreMergedUntilUnsetOrCleared() throws Exception {
        String appId = init("global");
        assertFalse(unity.setGlobalProperties("{\"#vip\":1}"));
        assertTrue(unity.setGlobalProperties("{\"vip\":3,\"region\":\"eu\"}"));
        assertTrue(unity.event("one", "{\"region\":\"us\"}"));
        // queued events read the global properties when they are built: flush before each change
        unity.flush();
        // An empty list of keys to unset is refused.
        assertFalse(unity.unsetGlobalProperties("[]"));
        assertTrue(unity.unsetGlobalProperties("[\"vip\"]"));
        assertTrue(unity.event("two", null));
        unity.flush();
        assertTrue(unity.clearGlobalProperties());
        assertTrue(unity.event("three", null));
        unity.flush();
        assertTrue(unity.setGlobalProperties("{\"vip\":5}"));
        assertTrue(unity.event("four", null));
        unity.flush();

        JSONObject one = await(appId, "one", 1).get(0);
        assertEquals(3, one.getInt("vip"));
        // The event's own region overrides the global one, while vip comes from the global
        // properties.
        assertEquals("us", one.getString("region"));
        JSONObject two = await(appId, "two", 1).get(0);
        assertFalse(two.has("vip"));
        assertEquals("eu", two.getString("region"));
        assertFalse(await(appId, "three", 1).get(0).has("region"));
        // After clearing, a new set starts from nothing, so only vip is present.
        assertEquals(5, await(appId, "four", 1).get(0).getInt("vip"));
    }

    @Test
    public void appsFlyerIdGoesOnLaterEvents() throws Exception {
        String appId = init("appsflyer");
        // An empty id is refused.
        assertFalse(unity.setAppsFlyerId(""));
        assertTrue(unity.setAppsFlyerId("af-42"));
        assertTrue(unity.event("after_af", null));
        unity.flush();
        assertEquals("af-42", await(appId, "after_af", 1).get(0).getString("#appsflyer_id"));
    }

    @Test
    public void eventsWaitInTheQueueUntilFlush() throws Exception {
        String appId = init("flush");
        assertTrue(unity.event("queued", null));
        Thread.sleep(500);
        // After half a second the event is still unsent, showing nothing is posted without flush
        // or a full batch.
        assertEquals(0, received(appId, "queued").size());
        unity.flush();
        // No polling here: the count is 1 directly after flush returns.
        assertEquals(1, received(appId, "queued").size());
    }

    @Test
    public void aFullBatchIsSentWithoutFlush() throws Exception {
        String appId = init("batch");
        // Fifty queued events are enough for the queue to send them without a flush.
        for (int i = 0; i < 50; i++) {
            assertTrue(unity.event("bulk", null));
        }
        assertEquals(50, await(appId, "bulk", 50).size());
    }

    @Test
    public void deviceIdAndPresetPropertiesDescribeThisDeviceAndApp() throws Exception {
        // Before init, getDeviceIdProperties returns an empty string.
        assertEquals("", unity.getDeviceIdProperties());
        // Set before init so the Android id is read into the device ids.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        init("preset");
        assertTrue(unity.appStartEvent("google", null, false, null));
        unity.flush();

        JSONObject ids = new JSONObject(unity.getDeviceIdProperties());
        assertEquals("a1b2c3d4", ids.getString("#anid_s"));
        assertEquals(36, ids.getString("#sdid_s").length());

        JSONObject preset = new JSONObject(unity.getPresetProperties());
        assertEquals("Android", preset.getString("#os"));
        assertEquals("google", preset.getString("#channel1"));
        // The preset properties repeat the device id under #sdid_c.
        assertEquals(ids.getString("#sdid_s"), preset.getString("#sdid_c"));
        assertTrue(preset.has("#network"));
        JSONObject stat = new JSONObject(unity.getStaticPresetProperties());
        assertEquals(context.getPackageName(), stat.getString("#bundle_id"));
        // The static preset properties include the bundle id but not #network.
        assertFalse(stat.has("#network"));
    }
}
