/*
 * Exercises each job that Unity calls on U8UnityContext, end to end through UnityDriver. A test
 * calls the activity method, plays the user's taps on any screens that open, and checks the JSON
 * message of the matching callback. Most jobs need init(1) and a login first, and loggedIn does
 * both by creating an account on the account server and stepping through the login screens.
 * Robolectric only records the activities that get started, so tests pull each one from the
 * activity's shadow and launch it by hand.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.android.billingclient.api.BillingClient;
import com.quadavio.eventlog.EventLog;
import com.u8.sdk.language.Language;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The U8 layer's jobs, each as Unity calls it on U8UnityContext, with what Unity gets back. */
@RunWith(RobolectricTestRunner.class)
public class U8UnityContextTest {
    private UnityDriver unity;

    @Before
    public void launch() throws Exception {
        unity = new UnityDriver();
    }

    @After
    public void quit() throws Exception {
        unity.quit();
    }

    /**
     * Parses a callback message so that single fields can be checked without depending on key
     * order in the whole string.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void privacyNoticeRejectedReadAgainThenAccepted() throws Exception {
        unity.unity.displaySplashProtocol();
        // Runs the main looper long enough for the activity start to be recorded before
        // startedActivity reads it.
        unity.settle(50);
        ActivityController<SplashProtocolActivity> notice = unity.startedActivity(unity.unity, SplashProtocolActivity.class);
        Activity screen = notice.get();
        // Cancel opens a dialog. Re-read closes it and leaves the notice showing, so Accept can
        // then be pressed on the same screen, which sends code 0 and finishes it.
        UnityDriver.press(screen.getWindow().getDecorView(), Language.getInstance().getCancel());
        UnityDriver.press(UnityDriver.latestDialog().getWindow().getDecorView(), Language.getInstance().getReRead());
        UnityDriver.press(screen.getWindow().getDecorView(), Language.getInstance().getAccept());
        assertEquals("{\"code\":0}", unity.await("OnDisplaySplashProtocol"));
        assertTrue(screen.isFinishing());

        // A second call answers code 0 straight away and starts no activity, so the acceptance is
        // remembered.
        unity.unity.displaySplashProtocol();
        assertEquals("{\"code\":0}", unity.await("OnDisplaySplashProtocol"));
        assertNull(shadowOf(unity.unity).getNextStartedActivity());
    }

    @Test
    public void privacyNoticeExitEndsTheGame() throws Exception {
        unity.unity.displaySplashProtocol();
        unity.settle(50);
        Activity screen = unity.startedActivity(unity.unity, SplashProtocolActivity.class).get();
        UnityDriver.press(screen.getWindow().getDecorView(), Language.getInstance().getCancel());
        // Choosing Exit instead of Re-read in the dialog finishes the notice screen without any
        // accept reply.
        UnityDriver.press(UnityDriver.latestDialog().getWindow().getDecorView(), Language.getInstance().getExit());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void init() throws Exception {
        unity.unity.init(1);
        assertEquals("{\"code\":0}", unity.await("OnInitResult"));
    }

    @Test
    public void loadExtraConfig() throws Exception {
        unity.unity.loadExtraConfig();
        JSONObject result = json(unity.await("OnLoadExtraConfig"));
        assertEquals(0, result.getInt("code"));
        // The config comes back as a JSON string inside data.config, so it is parsed a second
        // time. Its readTimeout is the string "10", not a number.
        JSONObject config = json(result.getJSONObject("data").getString("config"));
        assertEquals("ExAstris", config.getString("gameName"));
        assertEquals("10", config.getJSONObject("networkOptions").getString("readTimeout"));
    }

    @Test
    public void login() throws Exception {
        unity.unity.init(1);
        unity.await("OnInitResult");
        JSONObject result = json(unity.login());
        assertEquals(0, result.getInt("code"));
        assertFalse(result.getJSONObject("data").getString("uid").isEmpty());
        assertFalse(result.getJSONObject("data").getString("oauth2Code").isEmpty());
        assertFalse(result.getJSONObject("data").getBoolean("isMinor"));
        // await skips every message before the one it last returned. So this needs an
        // OnLoginShouldLoading "0" sent after the login result, not before it.
        assertEquals("0", unity.await("OnLoginShouldLoading"));
    }

    @Test
    public void logout() throws Exception {
        unity.loggedIn();
        unity.unity.logout();
        assertEquals("{\"code\":0}", unity.await("OnLogout"));
        // Once logged out, the token job is refused with code 2, the same code jobs get before
        // login.
        unity.unity.getOauth2Token();
        assertEquals("{\"code\":2}", unity.await("OnGetOauth2Token"));
    }

    @Test
    public void getOauth2Token() throws Exception {
        unity.loggedIn();
        unity.unity.getOauth2Token();
        JSONObject result = json(unity.await("OnGetOauth2Token"));
        assertEquals(0, result.getInt("code"));
        assertFalse(result.getJSONObject("data").getString("oauth2Token").isEmpty());
    }

    @Test
    public void queryProductList() throws Exception {
        unity.unity.init(1);
        unity.await("OnInitResult");
        // Needs only init, not a login. The product list is checked by searching its serialised
        // form for the gem_60 product code.
        unity.unity.queryProductList();
        JSONObject result = json(unity.await("OnQueryProductList"));
        assertEquals(0, result.getInt("code"));
        assertTrue(result.getJSONObject("data").getJSONArray("productList").toString().contains("\"productCode\":\"gem_60\""));
    }

    @Test
    public void queryPurchasedDLCList() throws Exception {
        unity.loggedIn();
        unity.unity.queryPurchasedDLCList();
        assertEquals("{\"code\":0,\"data\":{\"dlcList\":[]}}", unity.await("OnQueryPurchasedDLCList"));
        // Approves the store purchase under the store id, which is the product code with a prefix.
        // The DLC list afterwards reports the bare product code.
        BillingClient.approvePurchase("exastris.dlc_chapter2");
        unity.unity.pay("dlc_chapter2", "Chapter II", "");
        // payThroughScreens launches the pay activity by hand each time the SDK starts it, until
        // OnPayResult arrives or 20 s pass.
        unity.payThroughScreens();
        unity.await("OnPayResult");
        unity.unity.queryPurchasedDLCList();
        assertEquals("{\"code\":0,\"data\":{\"dlcList\":[\"dlc_chapter2\"]}}", unity.await("OnQueryPurchasedDLCList"));
    }

    @Test
    public void pay() throws Exception {
        unity.loggedIn();
        BillingClient.approvePurchase("exastris.gems_60");
        unity.unity.pay("gem_60", "60 Gems", "");
        // Read before driving the screens: the loading flag "1" is sent when pay starts, ahead of
        // the result.
        assertEquals("1", unity.await("OnPayShouldLoading"));
        unity.payThroughScreens();
        JSONObject result = json(unity.await("OnPayResult"));
        assertEquals(0, result.getInt("code"));
        assertTrue(result.getJSONObject("data").getString("orderId").startsWith("U8"));
    }

    @Test
    public void payTheStoreDidNotTakeIsNotReportedPaid() throws Exception {
        unity.loggedIn();
        // No purchase is approved, so the store does not take the payment and Unity gets code 1,
        // not a paid order.
        unity.unity.pay("gem_60", "60 Gems", "");
        unity.payThroughScreens();
        assertEquals("{\"code\":1}", unity.await("OnPayResult"));
    }

    @Test
    public void getBindingCode() throws Exception {
        unity.loggedIn();
        unity.unity.getBindingCode();
        JSONObject first = json(unity.await("OnGetBinding"));
        assertEquals(0, first.getInt("code"));
        // A second request within the same login returns a message identical to the first, so the
        // binding code is reused, not reissued.
        unity.unity.getBindingCode();
        assertEquals(first.toString(), unity.await("OnGetBinding"));
    }

    @Test
    public void reportAchievement() throws Exception {
        unity.loggedIn();
        String report = "{\"achievement\":[{\"id\":\"first_win\",\"progress\":100}]}";
        unity.unity.reportAchievement(report);
        // A valid report is echoed back under data. A bare string that is not JSON gets code 100
        // with error -30000.
        assertEquals("{\"code\":0,\"data\":" + report + "}", unity.await("OnReportAchievement"));
        unity.unity.reportAchievement("first_win");
        assertEquals("{\"code\":100,\"data\":{\"error\":\"-30000\"}}", unity.await("OnReportAchievement"));
    }

    @Test
    public void deleteAccountIsRefused() throws Exception {
        unity.loggedIn();
        // Refused with code 1 even though the player is logged in.
        unity.unity.deleteAccount("settings");
        assertEquals("{\"code\":1}", unity.await("OnDeleteAccount"));
    }

    @Test
    public void submitEventLogsTheCharacterIn() throws Exception {
        unity.loggedIn();
        // The nanoTime suffix gives a role id unique to this run, so the search below cannot match
        // an event from an earlier test.
        String role = "r-" + System.nanoTime();
        unity.unity.submitEvent(2, "{\"roleId\":\"" + role + "\",\"roleName\":\"Vega\",\"serverId\":\"s-1\"}");
        // Flushes the queued events, then polls the event server's query for up to 30 s. The main
        // looper is settled between polls so that delivery can go on.
        EventLog.getInstance(unity.unity, "exastris-gp", "sg").flush();
        String events = "";
        for (long end = System.currentTimeMillis() + 30000; !events.contains("\"#character_id\":\"" + role + "\"") && System.currentTimeMillis() < end; ) {
            unity.settle(50);
            events = UnityDriver.get("https://log.eventlog-global.example/stub/events?app_id=exastris-gp");
        }
        assertTrue(events.contains("\"#character_id\":\"" + role + "\""));
    }

    @Test
    public void updateAppOpensTheStorePage() throws Exception {
        // Before init, updateApp starts nothing. After init it opens the store page as an
        // ACTION_VIEW intent, so the page address depends on init.
        unity.unity.updateApp();
        unity.settle(50);
        assertNull(shadowOf(unity.unity).getNextStartedActivity());
        unity.unity.init(1);
        unity.await("OnInitResult");
        unity.unity.updateApp();
        unity.settle(50);
        Intent store = shadowOf(unity.unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.renritia.exastris.gp", store.getDataString());
    }

    @Test
    public void showAccountCenter() throws Exception {
        unity.loggedIn();
        // Supported only once logged in. awaitScreen fails the test if the account center fragment
        // has not shown within 20 s.
        assertTrue(unity.unity.isSupportedAccountCenter());
        unity.unity.showAccountCenter();
        unity.awaitScreen("user_center_fragment");
    }

    @Test
    public void setEnvOnlyBeforeInit() throws Exception {
        assertTrue(unity.unity.setLanguage("ja-jp"));
        assertEquals("ja-jp", U8SDK.getInstance().getLanguage());
        // The staging env swaps the remote U8 URL. UnityDriver.quit sets the env back to prod, so
        // this does not leak into later tests.
        assertTrue(unity.unity.setEnv("staging"));
        assertEquals("https://u8-staging.publisher-global.example/u8", com.u8.sdk.base.Constants.UrlConstants.getRemoteUrl());
        unity.unity.init(1);
        assertEquals("{\"code\":0}", unity.await("OnInitResult"));
        // After init, the env can no longer be changed, and setEnv reports false.
        assertFalse(unity.unity.setEnv("prod"));
    }

    @Test
    public void deviceGuidOutlivesTheAppsPreferences() throws Exception {
        // External storage is mounted first. Even after the HG_GUID_SP preferences are cleared,
        // getData(3) still returns the same 36-character GUID, so it is also held outside those
        // preferences.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String guid = unity.unity.getData(3, "");
        assertEquals(36, guid.length());
        assertEquals(guid, unity.unity.getData(3, ""));
        unity.unity.getSharedPreferences("HG_GUID_SP", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(guid, unity.unity.getData(3, ""));
    }

    @Test
    public void requestPermission() throws Exception {
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        assertFalse(U8UnityContext.checkPermission(storage));
        boolean[] answer = new boolean[1];
        // The permission is not held, so the call returns false, asks Android, and leaves the
        // answer to the callback.
        assertFalse(U8UnityContext.requestPermission(new String[]{storage}, granted -> answer[0] = granted));
        assertEquals(storage, shadowOf(unity.unity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(unity.unity.getApplication()).grantPermissions(storage);
        // The result is delivered with request code 1, and the permission is also granted on the
        // shadow application so that checkPermission agrees afterwards.
        unity.unity.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answer[0]);
        assertTrue(U8UnityContext.checkPermission(storage));
        // Now that the permission is held, the call returns true at once and never runs the
        // callback, so answer stays true even though this lambda would set it false.
        assertTrue(U8UnityContext.requestPermission(new String[]{storage}, granted -> answer[0] = false));
        assertTrue(answer[0]);
    }

    @Test
    public void aCancelledPermissionRequestIsNotGranted() throws Exception {
        // answer starts true, so the test can see the callback turn it false. Empty result arrays,
        // as after a cancelled request, count as not granted.
        boolean[] answer = new boolean[]{true};
        assertFalse(U8UnityContext.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, granted -> answer[0] = granted));
        unity.unity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(answer[0]);
    }
}
