/*
 * Runs a single Robolectric test that plays Unity's side against the U8UnityContext launcher
 * activity. Each step calls one of the activity's entry points, then either waits through
 * UnityDriver for the named message sent back or lets the driver settle and reads the outcome
 * directly. The steps share state and must keep their order: the login reply supplies the uid for
 * the event log, getOauth2Token supplies the token for the cloud archive login, and the later
 * archive calls all read or delete the slot 1 that the upload writes. Before the downloader
 * starts, the test sets up Android's side, then serves a zip it built in memory and polls the
 * download task until it ends. Results are printed and nothing is asserted, so only an exception
 * from a call, a JSON parse or an await stops the run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadavio.cloud.game.archive.SavedGameU3D;
import com.quadavio.cloud.game.archive.callback.HGCloudCallback;
import com.quadavio.download.HGDownloadSDKForUnity;
import com.quadavio.download.HGDownloadService;
import com.quadavio.eventlog.EventLogForUnity;
import com.u8.sdk.SplashProtocolActivity;
import com.u8.sdk.U8UnityContext;
import com.u8.sdk.UnityDriver;
import com.u8.sdk.language.Language;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host example that the README's start command runs: Android (Robolectric) starts the
 * Application (U8Application, with the RMS library stand-in) and the manifest's launcher activity
 * (U8UnityContext), then this class does Unity's part, job after job; the Unity stand-in prints
 * each message that comes back ("UnitySendMessage ..."). After the U8 login it also calls the other
 * Unity entry points (cloud archive, event log, downloader) and prints what their callbacks and
 * queries give back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Prints a "== " header so that everything printed afterwards reads as the output of that
     * step.
     */
    private static void step(String what) {
        System.out.println("== " + what);
    }

    /** Unity's HGCloudCallback for one cloud archive call: prints the call's code and the result it gets. */
    private static void cloud(UnityDriver unity, String what, Function<HGCloudCallback, Integer> call) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // result::set is the callback, so whatever string the archive delivers lands in the
        // reference that the loop below polls.
        int code = call.apply(result::set);
        // Waits only while the call returned 0 and no result has arrived; a nonzero code is
        // printed at once. The wait is capped at 2000 rounds of settle(10), after which the result
        // prints as null.
        for (int i = 0; i < 2000 && code == 0 && result.get() == null; i++) unity.settle(10);
        System.out.println(what + ": " + code + " -> " + result.get());
    }

    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the ZipOutputStream before toByteArray, which writes the
        // entry's end and the central directory; without the close the bytes would not form a
        // readable archive.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    @Test
    public void run() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // game is the activity the driver holds, and every entry point below is called on that one
        // instance.
        UnityDriver unity = new UnityDriver();
        U8UnityContext game = unity.unity;
        System.out.println("launcher activity: " + game.getClass().getName() + ", channel " + game.getChannelId());

        step("privacy notice: reject, read again, accept");
        game.displaySplashProtocol();
        unity.settle(50);
        Activity notice = unity.startedActivity(game, SplashProtocolActivity.class).get();
        // Buttons are matched by the label strings Language returns: Cancel on the notice, Re-read
        // on the dialog that Cancel opens, then Accept on the notice again.
        UnityDriver.press(notice.getWindow().getDecorView(), Language.getInstance().getCancel());
        UnityDriver.press(UnityDriver.latestDialog().getWindow().getDecorView(), Language.getInstance().getReRead());
        UnityDriver.press(notice.getWindow().getDecorView(), Language.getInstance().getAccept());
        unity.await("OnDisplaySplashProtocol");

        // Both calls run inside the step text, so their return values are printed, and they come
        // before init as the step requires.
        step("setLanguage en-us, setEnv prod (before init): " + game.setLanguage("en-us") + ", " + game.setEnv("prod"));

        step("init");
        game.init(1);
        unity.await("OnInitResult");

        step("loadExtraConfig");
        game.loadExtraConfig();
        unity.await("OnLoadExtraConfig");

        step("login, through the account SDK's screens");
        // The returned login message is kept because its data.uid feeds the event log's
        // userLoginEvent below.
        String login = unity.login();

        step("getOauth2Token");
        game.getOauth2Token();
        // getJSONObject and getString throw JSONException when data or oauth2Token is missing,
        // which ends the test here.
        String oauth2Token = new JSONObject(unity.await("OnGetOauth2Token")).getJSONObject("data").getString("oauth2Token");

        // the U8 token Unity holds is this OAuth2 token (U8SDK keeps its login token to itself)
        step("cloud archive: init, login with the player's U8 token, upload, slot info, download, delete");
        SavedGameU3D archive = SavedGameU3D.getInstance();
        System.out.println("init: " + archive.init(1, "sg"));
        cloud(unity, "login", cb -> archive.login(game, oauth2Token, cb));
        File save = new File(game.getFilesDir(), "save.dat");
        Files.write(save.toPath(), "level 3, 120 gold".getBytes(StandardCharsets.UTF_8));
        // The metadata puts the save in slot 1. getGameInfo, downloadFile and delete all name slot
        // 1, so they depend on this upload landing there.
        cloud(unity, "uploadByFile", cb -> archive.uploadByFile(game, save.getPath(), "{\"slotId\":1,\"metaData\":\"level 3\"}", cb));
        cloud(unity, "getGameInfo", cb -> archive.getGameInfo(game, 1, cb));
        File restored = new File(game.getFilesDir(), "restored.dat");
        cloud(unity, "downloadFile", cb -> archive.downloadFile(game, 1, restored.getPath(), cb));
        // Files.readAllBytes throws if downloadFile wrote nothing to restored.dat, so a failed
        // download stops the run at this line.
        System.out.println("restored file: " + new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
        // Delete comes last so that slot 1 is empty again after the run.
        cloud(unity, "delete", cb -> archive.delete(game, 1, cb));

        step("event log: init, app start, user login, a custom event, flush");
        EventLogForUnity eventLog = EventLogForUnity.getInstance();
        // The current time makes the app id unique per run, so the collector query below returns
        // only this run's events.
        String logApp = "exastris-" + System.currentTimeMillis();
        // Java evaluates the concatenated calls left to right, so init runs before the start,
        // login and custom events it must precede.
        System.out.println("init: " + eventLog.init(game, logApp, "sg")
                + ", appStartEvent: " + eventLog.appStartEvent("google", "gp", false, "{\"launch\":\"cold\"}")
                + ", userLoginEvent: " + eventLog.userLoginEvent(new JSONObject(login).getJSONObject("data").getString("uid"), null)
                + ", event: " + eventLog.event("level_up", "{\"level\":3}"));
        // Flushes the queued events before the collector is read; without it the query could find
        // none.
        eventLog.flush();
        JSONArray events = new JSONObject(UnityDriver.get("https://log.eventlog-global.example/stub/events?app_id=" + logApp)).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            JSONObject own = new JSONObject();
            // Keys starting with "#" are left out of own, so own prints only the fields the event
            // itself carried. #name and #user_id are printed separately, and optString gives ""
            // when #user_id is absent.
            for (Iterator<String> keys = e.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.startsWith("#")) own.put(key, e.get(key));
            }
            System.out.println("collector got: " + e.getString("#name") + " of user " + e.optString("#user_id") + " " + own);
        }

        step("downloader: init, download a zip from the file server, progress, finish");
        // Android's part: the device is on Wi-Fi, the player allows notifications, and Android binds
        // the manifest's HGDownloadService
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The service is created through Robolectric's service lifecycle, and its binder is
        // registered so that a bindService for HGDownloadService's component connects to this
        // instance.
        HGDownloadService service = Robolectric.setupService(HGDownloadService.class);
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, HGDownloadService.class), service.onBind(null));
        byte[] zip = zip("data/readme.txt", "Welcome to chapter 2");
        // The file's path below the directory in the stub.files system property,
        // example/chapter2.zip, matches the URL path used in the file list below.
        File served = new File(System.getProperty("stub.files"), "example/chapter2.zip");
        // Files.write does not create missing parent directories, so they are created first.
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), zip);
        HGDownloadSDKForUnity downloader = new HGDownloadSDKForUnity();
        System.out.println("init: " + downloader.init(game, "{\"downloadPath\":\"" + game.getFilesDir() + "\"}"));
        // Polls for up to 1000 rounds of settle(20) and moves on even if state 100 never comes;
        // the next line prints whatever state was reached.
        for (int i = 0; i < 1000 && downloader.getSDKState() != 100; i++) unity.settle(20);
        System.out.println("SDK state: " + downloader.getSDKState());
        File resources = new File(game.getFilesDir(), "resources");
        // The target directory is created before the download that extracts into it.
        resources.mkdirs();
        // The list has one entry whose size is the zip's exact byte count and whose fileId is 1.
        String files = new JSONArray().put(new JSONObject().put("url", "https://files.download-cdn.example/example/chapter2.zip")
                .put("size", zip.length).put("fileId", 1).put("path", "")).toString();
        long task = downloader.download(game, "1.0.2", files, resources.getPath(), 0, 1);
        System.out.println("download: task " + task);
        // state starts at 0 and last at -1, so the first state read always prints; after that a
        // line prints only on change. For example, reads of 0, 0, 101, 105 print 0, 101 and 105
        // and then leave the loop. The loop also stops at any state of 200 or more, or after 1000
        // rounds.
        for (int i = 0, state = 0, last = -1; i < 1000 && state != 105 && state < 200; i++, last = state) {
            unity.settle(20);
            state = downloader.getTaskState(task);
            if (state != last) {
                System.out.println("task state " + state + ": " + downloader.getDownloadedSize(task) + "/"
                        + downloader.getTotalDownloadSize(task) + " bytes, unzipped " + downloader.getDecompressedProgress(task) + "/10000");
            }
        }
        // Reads the entry by its path inside the zip, so this throws if it was not unzipped into
        // resources.
        System.out.println("unzipped data/readme.txt: " + new String(Files.readAllBytes(new File(resources, "data/readme.txt").toPath()), StandardCharsets.UTF_8));
        System.out.println("finish: " + downloader.finish(task));

        step("queryProductList");
        game.queryProductList();
        unity.await("OnQueryProductList");

        step("queryPurchasedDLCList");
        game.queryPurchasedDLCList();
        unity.await("OnQueryPurchasedDLCList");

        step("pay gem_60 (the Play Billing stand-in takes no money unless a test approves it: the player cancels)");
        // No BillingClient.approvePurchase("gem_60") comes before this call, so the billing flow
        // ends cancelled; approving it first would make the flow buy instead.
        game.pay("gem_60", "60 Gems", "");
        unity.payThroughScreens();
        unity.await("OnPayResult");

        step("getBindingCode");
        game.getBindingCode();
        unity.await("OnGetBinding");

        step("reportAchievement, then one that is not JSON");
        game.reportAchievement("{\"achievement\":[{\"id\":\"first_win\",\"progress\":100}]}");
        unity.await("OnReportAchievement");
        // A second await is needed because this call sends its own OnReportAchievement reply.
        game.reportAchievement("first_win");
        unity.await("OnReportAchievement");

        step("submitEvent 1 (registration) and 2 (character login)");
        // No await follows these calls, because the run waits for no reply to submitEvent.
        game.submitEvent(1, "{\"roleId\":\"r-1\",\"roleName\":\"Vega\",\"serverId\":\"s-1\",\"serverName\":\"Asia\"}");
        game.submitEvent(2, "{\"roleId\":\"r-1\",\"roleName\":\"Vega\",\"serverId\":\"s-1\",\"serverName\":\"Asia\"}");

        step("updateApp");
        game.updateApp();
        unity.settle(50);
        // getNextStartedActivity takes the oldest started intent not yet taken, so it shows the
        // store only if no earlier start is still queued; with none at all it prints null.
        Intent store = shadowOf(game).getNextStartedActivity();
        System.out.println("opened: " + (store == null ? null : store.getAction() + " " + store.getDataString()));

        step("showAccountCenter (supported: " + game.isSupportedAccountCenter() + ")");
        game.showAccountCenter();
        unity.settle(200);
        System.out.println("on screen: " + unity.screens());

        // getData runs inside the step text, so its value is printed in the header.
        step("getData(3), the device GUID: " + game.getData(3, ""));

        step("checkPermission / requestPermission READ_EXTERNAL_STORAGE");
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        System.out.println("checkPermission: " + U8UnityContext.checkPermission(storage));
        System.out.println("requestPermission: " + U8UnityContext.requestPermission(new String[]{storage},
                granted -> System.out.println("permission result: " + granted)));
        // The test grants the permission and then delivers the result itself with request code 1.
        // The grant comes first, so the checkPermission that follows sees the permission held.
        shadowOf(game.getApplication()).grantPermissions(storage);
        game.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("checkPermission: " + U8UnityContext.checkPermission(storage));

        step("deleteAccount");
        game.deleteAccount("settings");
        unity.await("OnDeleteAccount");

        step("logout");
        game.logout();
        unity.await("OnLogout");

        // Counts every message that UnityPlayer recorded over the whole run.
        System.out.println("messages sent to Unity: " + UnityPlayer.messages.size());
        unity.quit();
    }
}
