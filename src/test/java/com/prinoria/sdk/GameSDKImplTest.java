/*
 * These tests drive GameSDKImpl's init, config reload, language, auto-login info, logout, destroy
 * and customer service only through its public calls. Results land asynchronously in statics and
 * atomics, so the tests poll them with waitFor. Each test starts from freshProcess, which resets
 * the shared singletons and statics. Each test ends by waiting until no config fetch is in flight.
 * The numeric codes checked are the SDK's own return values as the tests expect them.
 */
package com.prinoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.prinoria.sdk.LoginKit.waitFor;

import android.app.Activity;
import android.content.Intent;

import com.helpshift.Helpshift;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKState;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.utils.GLPublicTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The account SDK's own jobs from GameSDKImpl's public calls, against the account server stand-in.
 * Each test starts as a fresh process would for the state the SDK keeps in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKImplTest {
    /**
     * The one SDK singleton, shared with every other test in the JVM, which is why every test
     * resets the state it keeps.
     */
    private final GameSDKImpl sdk = GameSDKImpl.getInstance();
    private Activity activity;

    @Before
    public void freshProcess() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears what a new process would not have. The lines after it reset the statics it leaves
        // alone, so a test begins with language en-us, no register or customer service URLs, no
        // user and no shown help screens.
        FreshProcess.start();
        SDKConst.isInitLan = false;
        LocaleManager.getInstance().setNewLanguage("en-us");
        SDKConfig.sRegisterUrlTemp = null;
        SDKConfig.sRegisterUrl = null;
        SDKConfig.sCustomerServiceUrl = null;
        CurrentUser.sHgId = null;
        CurrentUser.sLoginType = 0;
        // Shared record of opened help screens, emptied here so the customer-service tests can
        // check its size.
        Helpshift.SHOWN.clear();
    }

    /** A config fetch still on its way would keep later inits (here or in other classes) from fetching. */
    @After
    public void settleTheConfigFetch() throws InterruptedException {
        waitFor(() -> !SDKConst.isInit);
    }

    /**
     * For tests that need a fetched config: a non-empty customer service URL is taken as the sign
     * that the fetch has landed.
     */
    private void initAndFetchConfig() throws InterruptedException {
        assertEquals(0, sdk.init(activity, "core-test", () -> { }));
        waitFor(() -> SDKConfig.sCustomerServiceUrl != null && !SDKConfig.sCustomerServiceUrl.isEmpty());
    }

    @Test
    public void initIsReadyAtOnceAndFetchesTheConfig() throws Exception {
        assertEquals(0, sdk.init(activity, "core-test", () -> { }));
        // Init moves the state to 2 at once, without waiting for the config, and a second init
        // then answers 3.
        assertEquals(2, SDKState.State);
        assertEquals(3, sdk.init(activity, "core-test", () -> { }));
        assertEquals("en-us", LocaleManager.getInstance().getCurLanguage());

        waitFor(() -> SDKConfig.sCustomerServiceUrl != null && !SDKConfig.sCustomerServiceUrl.isEmpty());
        // The register URL carries the language set in freshProcess, en-us.
        assertEquals("https://as.sdk-host.example/agreement/en-us/register", SDKConfig.sRegisterUrl);
        assertEquals(15, SDKConfig.sUnBindCoolDownDays);
        assertTrue(SDKConfig.sEnablePayment);
        assertFalse(SDKConst.isNeedConfig);
    }

    @Test
    public void initRefusesBadArgumentsAndAnInitInProgress() {
        // Code 4 comes back for an application context instead of an activity, for an empty app
        // code and for a null callback, and none of these moves the state from 0.
        assertEquals(4, sdk.init(activity.getApplicationContext(), "core-test", () -> { }));
        assertEquals(4, sdk.init(activity, "", () -> { }));
        assertEquals(4, sdk.init(activity, "core-test", null));
        assertEquals(0, SDKState.State);
        // Forcing state 1 makes init answer 2, the case where an init is already under way.
        SDKState.State = 1;
        assertEquals(2, sdk.init(activity, "core-test", () -> { }));
    }

    @Test
    public void aConfigRefusedByTheServerReportsTheDevicesPlayCode() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        SDKConfig.APP_CODE = "";
        SDKConfig.getInstance().reloadConfig(activity, (code, reason) -> result.set(code + " " + reason));
        waitFor(() -> result.get() != null);
        // no device validity kept yet: canPlay gives 2 (new device); the server's text and status follow
        assertEquals("2 appCode is required.,2", result.get());
        // A refused config leaves isNeedConfig true, so a later init will fetch again.
        assertTrue(SDKConst.isNeedConfig);
    }

    @Test
    public void aReloadWithoutACallbackKeepsThePendingCallersResult() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        SDKConfig.APP_CODE = "core-test";
        SDKConfig.getInstance().reloadConfig(activity, (code, reason) -> result.set(code + " " + reason));
        // This second reload has no callback of its own. The first caller must still be answered,
        // here with code 0 and an empty reason.
        SDKConfig.getInstance().reloadConfig(activity);
        waitFor(() -> result.get() != null);
        assertEquals("0 ", result.get());
    }

    @Test
    public void setLanguageTypeSwitchesTextsUrlsAndEventsAndOutlivesInit() throws Exception {
        initAndFetchConfig();
        // One call moves the register URL, the language event property and the locale used for
        // wrapped contexts, where ja-jp gives language ja.
        sdk.setLanguageType("ja-jp");
        assertEquals("https://as.sdk-host.example/agreement/ja-jp/register", SDKConfig.sRegisterUrl);
        assertEquals("ja-jp", EventLogManager.getInstance().getGlobalProperty().get("language"));
        assertEquals("ja", LocaleManager.getInstance().wrapContextWithLocale(activity)
                .getResources().getConfiguration().getLocales().get(0).getLanguage());

        // a language set by the game before init is kept by init
        sdk.onDestroy();
        assertEquals(0, sdk.init(activity, "core-test", () -> { }));
        // The language chosen before onDestroy survives both onDestroy and the new init, rather
        // than falling back to en-us.
        assertEquals("ja-jp", LocaleManager.getInstance().getCurLanguage());
    }

    @Test
    public void getAutoLoginInfoNamesTheKeptAccount() throws Exception {
        // Before any registration there is no kept account, so the answer is null.
        assertNull(sdk.getAutoLoginInfo(activity));
        initAndFetchConfig();
        AtomicInteger code = new AtomicInteger(-1);
        LoginApi.getInstance().guestRegister(activity, (c, msg) -> code.set(c));
        waitFor(() -> code.get() != -1);
        // This is the code the test expects from a guest registration. The guest account is then
        // named by its uid.
        assertEquals(200001, code.get());
        String uid = CurrentUser.sUid;
        assertFalse(uid.isEmpty());
        assertEquals(uid, sdk.getAutoLoginInfo(activity));

        // an email account is named by its email, another by its nickname
        LoginApi.getInstance().getUser(activity, 2, new org.json.JSONObject()
                .put("hgId", "70001").put("email", "ann@mail.example").put("nickName", "Ann"));
        // getUser with type 2 keeps an email account, which is named by its email. With type 3 and
        // only a nickname, the nickname names the account.
        assertEquals("ann@mail.example", sdk.getAutoLoginInfo(activity));
        LoginApi.getInstance().getUser(activity, 3, new org.json.JSONObject()
                .put("hgId", "70002").put("nickName", "Bob"));
        assertEquals("Bob", sdk.getAutoLoginInfo(activity));
    }

    @Test
    public void theKeptAccountComesBackAfterARestart() throws Exception {
        initAndFetchConfig();
        AtomicInteger code = new AtomicInteger(-1);
        LoginApi.getInstance().guestRegister(activity, (c, msg) -> code.set(c));
        waitFor(() -> code.get() != -1);
        // The token and the login flag are kept on the device. Clearing the in-memory fields and
        // running UserInfo.init reloads the token with login type 6.
        String guestToken = CurrentUser.sGuestToken;
        assertTrue(UserInfo.getInstance().getLoginFlag(activity));

        CurrentUser.sGuestToken = null;
        CurrentUser.sLoginType = 0;
        UserInfo.getInstance().init(activity);
        assertEquals(6, CurrentUser.sLoginType);
        assertEquals(guestToken, CurrentUser.sGuestToken);
    }

    @Test
    public void logoutEndsTheSessionAndClearsWhatOthersRead() throws Exception {
        initAndFetchConfig();
        // State 4, a login flag and an id are set by hand, so logout has a session to end without
        // a real login.
        SDKState.State = 4;
        UserInfo.getInstance().setLoginFlag(activity, true);
        CurrentUser.sHgId = "80001";
        // Writes the id where other SDKs read it. Logout must empty that value and drop the id
        // property from the event log globals.
        GLPublicTools.saveDataForOtherSDKs(activity);
        assertFalse(GLPublicTools.getGLID(activity).isEmpty());

        // Logout answers 0 and returns to state 2, the state right after init.
        assertEquals(0, sdk.logout(activity));
        assertEquals(2, SDKState.State);
        assertFalse(UserInfo.getInstance().getLoginFlag(activity));
        assertEquals("", GLPublicTools.getGLID(activity));
        assertFalse(EventLogManager.getInstance().getGlobalProperty().containsKey("prinoria_id"));
    }

    @Test
    public void logoutAnswersByState() {
        // Pairs of {state, code}: for example, state 3 answers 2 and state 5 answers 0. State 4 is
        // left out here because the test above covers it.
        int[][] stateToCode = {{0, 1}, {1, 3}, {2, 1}, {3, 2}, {5, 0}, {6, 3}, {7, 3}};
        for (int[] pair : stateToCode) {
            SDKState.State = pair[0];
            assertEquals("state " + pair[0], pair[1], sdk.logout(activity));
        }
    }

    @Test
    public void logoutFromTheSdkItselfTellsTheGame() {
        AtomicInteger told = new AtomicInteger();
        // The init callback counts how often the game is told of a logout.
        assertEquals(0, sdk.init(activity, "core-test", told::incrementAndGet));
        SDKState.State = 5;
        // The no-argument logout from state 5 answers 0 and tells the game once. Repeating it
        // answers 1 and does not tell the game again.
        assertEquals(0, sdk.logout());
        assertEquals(1, told.get());
        assertEquals(1, sdk.logout());
        assertEquals(1, told.get());
    }

    @Test
    public void onDestroyTakesTheSdkBackToBeforeInit() throws Exception {
        initAndFetchConfig();
        SDKState.State = 4;
        // From a logged-in state, onDestroy goes back to 0. After that, login, customer service
        // and logout each answer 1, and init works again.
        sdk.onDestroy();
        assertEquals(0, SDKState.State);
        assertEquals(1, sdk.login(activity, (code, authCode) -> { }));
        assertEquals(1, sdk.openCustomerService(activity, new HashMap<>()));
        assertEquals(1, sdk.logout(activity));
        assertEquals(0, sdk.init(activity, "core-test", () -> { }));
    }

    @Test
    public void customerServiceShowsTheFaqInTheSdkLanguage() throws Exception {
        // Before init, a null parameter map answers 2 and an empty map answers 1.
        assertEquals(2, sdk.openCustomerService(activity, null));
        assertEquals(1, sdk.openCustomerService(activity, new HashMap<>()));
        initAndFetchConfig();
        // The help view receives zh-tw as zh-Hant, and the faqSection parameter is passed through
        // unchanged.
        sdk.setLanguageType("zh-tw");
        Map<String, Object> params = new HashMap<>();
        params.put("faqSection", "login");
        assertEquals(0, sdk.openCustomerService(activity, params));
        assertEquals(1, Helpshift.SHOWN.size());
        assertEquals("login", Helpshift.SHOWN.get(0).get("faqSection"));
        assertEquals("zh-Hant", Helpshift.SHOWN.get(0).get("language"));

        AtomicInteger unread = new AtomicInteger(-1);
        // The unread count arrives through the callback before the call returns, 0 here.
        assertEquals(0, sdk.requestCustomerServiceUnreadMessageCount("80001", (count, msg) -> unread.set(count)));
        assertEquals(0, unread.get());
    }

    @Test
    public void customerServiceFallsBackToTheSupportPage() throws Exception {
        initAndFetchConfig();
        sdk.setLanguageType("fr-fr");
        // With the help library marked as failed, the SDK opens the support page in a view intent
        // instead of a help screen. The finally restores the flag so later tests see it on.
        SDKConst.isHelpshiftSuccess = false;
        try {
            assertEquals(0, sdk.openCustomerService(activity, new HashMap<>()));
        } finally {
            SDKConst.isHelpshiftSuccess = true;
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page path takes only the language part of fr-fr.
        assertEquals("https://as.sdk-host.example/support/fr/faq", intent.getDataString());
        assertTrue(Helpshift.SHOWN.isEmpty());
    }
}
