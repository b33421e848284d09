package com.prinoria.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.utils.DevicesUtils;
import com.prinoria.sdk.utils.Util;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account-state dialogs a login meets, each from the game's login or autoLogin call with the
 * account (or the app) put into that state on the account server stand-in, as its operator would:
 * the dialog shows, its button does what the dialog says, and the game hears the code or nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginKit.PHONE)
public class AccountStateTest {
    private static final long DAY = 86_400;

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The operator changes the account that logged in last. */
    private static void operator(JSONObject fields) throws Exception {
        // Targets the account by the hgId held in CurrentUser, so it only reaches the right
        // account after a login has set it; the caller's fields object is changed in place.
        LoginKit.server("/stub/user", fields.put("hgId", CurrentUser.sHgId));
    }

    private static String appCode(String name) {
        return name + "-" + System.nanoTime();
    }

    private static String string(LoginKit kit, int id) {
        return LocaleManager.getString(kit.activity, id);
    }

    @Test
    public void aBannedAccountIsToldWhyAndUntilWhenThenLoginStartsAgain() throws Exception {
        LoginKit kit = new LoginKit("state-test");
        kit.loggedInWithApple();
        // The ban runs from now for one day; the dialog's end date is checked against this exact
        // value.
        long end = now() + DAY;
        operator(new JSONObject().put("banStartTs", now()).put("banEndTs", end).put("banReason", "cheating"));
        // The ban is set after the first login, so it is the auto login that meets it.
        kit.autoLogin();

        Fragment tip = kit.page("tip_fragment");
        String text = LoginKit.texts(tip);
        assertTrue(text, text.contains(string(kit, R.string.loginAccountBanned_title)));
        assertTrue(text, text.contains("Reason: cheating. Ends: " + Util.formatData(end)));
        kit.press(tip, R.string.loginGuestExpired_button_ok);
        kit.page("auto_login_fragment");
        // The list is empty here because loggedInWithApple removed its own result, so any entry
        // would have come from this refused login.
        assertTrue(kit.results.isEmpty());
    }

    @Test
    public void aBannedEmailAccountIsToldOnTheEmailLoginPage() throws Exception {
        LoginKit kit = new LoginKit("state-test");
        String email = "b" + System.nanoTime() + "@mail.example";
        // The account is banned from the start and has a password, so the email form on the login
        // page is what meets the ban.
        LoginKit.server("/stub/user", new JSONObject().put("email", email).put("password", "secret1")
                .put("isLatestUserAgreement", true).put("banStartTs", now()).put("banEndTs", now() + DAY).put("banReason", "spam"));
        kit.login();
        Fragment page = kit.page("login_fragment");
        kit.fill(page, R.string.login_hint_email, email);
        kit.fill(page, R.string.login_hint_password, "secret1");
        kit.press(page, R.string.login_button_login);

        Fragment tip = kit.page("tip_fragment");
        assertTrue(LoginKit.texts(tip), LoginKit.texts(tip).contains("Reason: spam."));
        kit.press(tip, R.string.loginGuestExpired_button_ok);
        kit.page("auto_login_fragment");
        assertTrue(kit.results.isEmpty());
    }

    @Test
    public void anAccountInItsDeletionPeriodCancelsTheDeletionAndGetsItsCode() throws Exception {
        LoginKit kit = new LoginKit("state-test");
        kit.loggedInWithApple();
        long commit = now() + 6 * DAY;
        // The deletion was requested a day ago and commits in six days, which puts the account
        // inside its deletion period.
        operator(new JSONObject().put("deleteRequestTs", now() - DAY).put("deleteCommitTs", commit));
        kit.login(); // the kept login goes on by itself (LoginManager.autoLogin)

        Fragment tip = kit.page("tip_fragment");
        assertTrue(LoginKit.texts(tip), LoginKit.texts(tip).contains("it takes effect on " + Util.formatData(commit)));
        kit.press(tip, R.string.loginGuestExpired_button_ok);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        // Pressing OK both withdraws the deletion and lets the login finish, so the game gets code
        // 0.
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));

        // the deletion is withdrawn: the next login is a plain one
        kit.results.clear();
        kit.autoLogin();
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).startsWith("0 "));
        assertNull(kit.shown("tip_fragment"));
    }

    @Test
    public void aGameRoleBeingUnboundIsRecoveredAndGetsItsCode() throws Exception {
        String app = appCode("unbind");
        LoginKit kit = new LoginKit(app);
        long commit = now() + 15 * DAY;
        // The unbind entry is keyed by this test's app code, so only this game's role is being
        // removed while the Apple account itself is left as made.
        String appleId = LoginKit.appleAccount(new JSONObject().put("unbind", new JSONObject()
                .put(app, new JSONObject().put("deleteRequestTs", now()).put("deleteCommitTs", commit))));
        kit.login();
        kit.oauthSignIn(4, "token=" + appleId);

        Fragment tips = kit.page("delete_role_tips_fragment");
        // The page prints the 15 days from now to the commit time beside that date.
        assertTrue(LoginKit.texts(tips), LoginKit.texts(tips).contains("within 15 days, until " + Util.formatData(commit)));
        kit.press(tips, R.string.loginOpenidCanceled_button_login);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertNull(kit.shown("delete_role_tips_fragment"));
    }

    @Test
    public void aGuestBeingUnboundIsRecoveredAndGetsItsCode() throws Exception {
        String app = appCode("guestunbind");
        LoginKit kit = new LoginKit(app);
        AtomicInteger code = new AtomicInteger(-1);
        // A guest is registered directly through LoginApi instead of the screens; -1 marks that
        // the callback has not run yet.
        LoginApi.getInstance().guestRegister(kit.activity, (c, msg) -> code.set(c));
        LoginKit.waitFor(() -> code.get() != -1);
        // The guest token just stored in CurrentUser picks the guest whose unbind entry is set.
        LoginKit.server("/stub/guest", new JSONObject().put("guestToken", CurrentUser.sGuestToken).put("unbind", new JSONObject()
                .put(app, new JSONObject().put("deleteRequestTs", now()).put("deleteCommitTs", now() + 15 * DAY))));
        kit.autoLogin();

        kit.press(kit.page("delete_role_tips_fragment"), R.string.loginOpenidCanceled_button_login);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertNull(kit.shown("delete_role_tips_fragment"));
    }

    @Test
    public void anAccountOffTheWhitelistIsToldSoAndBackToLogin() throws Exception {
        String app = appCode("white");
        LoginKit kit = new LoginKit(app);
        kit.loggedInWithApple();
        // An empty whitelist for this app leaves the signed-in account off it.
        LoginKit.server("/stub/app", new JSONObject().put("appCode", app).put("whitelist", new JSONArray()));
        assertEquals(0, GameSDKImpl.getInstance().logout(kit.activity));
        kit.login();
        // the kept account, picked on the quick login page
        Fragment quick = kit.page("auto_login_fragment");
        kit.press(quick, R.string.quickLogin_button_login);

        Fragment tip = kit.page("tip_fragment");
        assertTrue(LoginKit.texts(tip), LoginKit.texts(tip).contains(string(kit, R.string.loginOpenidWhiteList_title)));
        kit.press(tip, R.string.loginGuestExpired_button_ok);
        // A new quick login page is shown, not the one pressed before, so the login really started
        // over.
        assertTrue(kit.page("auto_login_fragment") != quick);
        assertTrue(kit.results.isEmpty());
    }

    @Test
    public void anExpiredGuestTokenIsDroppedAndTheLoginPageShown() throws Exception {
        LoginKit kit = new LoginKit("state-test");
        AtomicInteger code = new AtomicInteger(-1);
        LoginApi.getInstance().guestRegister(kit.activity, (c, msg) -> code.set(c));
        LoginKit.waitFor(() -> code.get() != -1);
        // The registration must end with 200001 before the guest token it stored can be marked
        // expired.
        assertEquals(200001, code.get());
        LoginKit.server("/stub/guest", new JSONObject().put("guestToken", CurrentUser.sGuestToken).put("guestExpired", true));
        kit.autoLogin();

        Fragment error = kit.page("guest_token_error_fragment");
        kit.press(error, R.string.loginGuestExpired_button_ok);
        assertFalse(UserInfo.getInstance().haveGuestUser(kit.activity));
        // Either the login page or the quick login page is accepted as the screen that follows.
        assertTrue(kit.shown("login_fragment") != null || kit.shown("auto_login_fragment") != null);
        assertTrue(kit.results.isEmpty());
    }

    @Test
    public void aDeviceFailingTheIntegrityCheckIsToldSoAndLoginStartsAgain() throws Exception {
        LoginKit kit = new LoginKit("state-test");
        kit.loggedInWithApple();
        // A new nonce on the account, unique per run, makes the next login ask for an integrity
        // check.
        operator(new JSONObject().put("integrityNonce", "n-" + System.nanoTime()));
        kit.login();

        // the stand-in has no Play Integrity verdict: the check fails with the device's error (status 100)
        Fragment dialog = kit.page("integrity_token_dialog");
        assertTrue(LoginKit.texts(dialog), LoginKit.texts(dialog).contains(string(kit, R.string.genuineVerifyError1_text_tip)));
        kit.press(dialog, R.string.generalPayError_button_ok);
        kit.page("auto_login_fragment");
        assertTrue(kit.results.isEmpty());
        // the failed check's time is no validity: the device still counts as new (2)
        assertEquals(2, DevicesUtils.getInstance().canPlay(kit.activity));
    }

    /** Signs in with a new Apple account on the login page of a fresh SDK for app. */
    private static LoginKit appleLoginOn(String app, JSONObject appSettings) throws Exception {
        LoginKit kit = new LoginKit(app);
        // The app settings are posted before the login, so the sign-in already meets them; the
        // settings object gets this app's code added in place.
        LoginKit.server("/stub/app", appSettings.put("appCode", app));
        String appleId = LoginKit.appleAccount(new JSONObject());
        kit.login();
        kit.oauthSignIn(4, "token=" + appleId);
        return kit;
    }

    @Test
    public void aTestBuildBindsTheDeviceAfterTwoConfirmationsAndGetsTheCode() throws Exception {
        // A limit of 3 with no bound devices leaves room to bind this one, so the bind prompt
        // shows.
        LoginKit kit = appleLoginOn(appCode("testbind"), new JSONObject().put("testDeviceLimit", 3));
        Fragment bind = kit.page("tip_fragment");
        assertTrue(LoginKit.texts(bind), LoginKit.texts(bind).contains(string(kit, R.string.title_system_note_bind)));
        kit.press(bind, R.string.button_yes_bind);
        Fragment confirm = kit.page("tip_fragment");
        assertTrue(confirm != bind);
        // not sure yet: only the confirmation closes
        kit.press(confirm, R.string.button_cancel_doublecheck);
        // assertSame proves that cancelling closes only the confirmation and that the first prompt
        // instance stays up.
        assertSame(bind, kit.page("tip_fragment"));
        kit.press(bind, R.string.button_yes_bind);
        confirm = kit.page("tip_fragment");
        // Only this second confirmation binds the device and lets the login finish.
        kit.press(confirm, R.string.button_confirm_doublecheck);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertNull(kit.shown("tip_fragment"));
    }

    @Test
    public void aTestBuildWithAllItsDevicesBoundSendsTheUserBackToLogin() throws Exception {
        // The one allowed device is already taken by another, which leaves no place for this one.
        LoginKit kit = appleLoginOn(appCode("testfull"), new JSONObject().put("testDeviceLimit", 1)
                .put("testDevices", new JSONArray().put("someone-else")));
        Fragment full = kit.page("tip_fragment");
        assertTrue(LoginKit.texts(full), LoginKit.texts(full).contains(string(kit, R.string.title_system_note_wrongdevice)));
        kit.press(full, R.string.button_ok_doublecheck_wrongdevice);
        kit.page("auto_login_fragment");
        assertTrue(kit.results.isEmpty());
    }

    @Test
    public void anAccountOnTooManyDevicesForTheGameIsSentBackToLogin() throws Exception {
        String app = appCode("devices");
        LoginKit kit = new LoginKit(app);
        LoginKit.server("/stub/app", new JSONObject().put("appCode", app).put("gameDeviceLimit", 1));
        // The game allows one device per account and the account is already on another phone, so
        // this device goes over the limit.
        String appleId = LoginKit.appleAccount(new JSONObject().put("gameDevices", new JSONArray().put("another-phone")));
        kit.login();
        kit.oauthSignIn(4, "token=" + appleId);

        Fragment max = kit.page("tip_fragment");
        assertTrue(LoginKit.texts(max), LoginKit.texts(max).contains(string(kit, R.string.title_system_note_doublecheck_devicemax)));
        kit.press(max, R.string.button_ok_devicemax);
        kit.page("auto_login_fragment");
        assertTrue(kit.results.isEmpty());
    }
}
