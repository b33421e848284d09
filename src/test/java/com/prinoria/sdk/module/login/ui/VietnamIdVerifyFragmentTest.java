/*
 * Checks the Vietnam identity page that appears during login once the local config's vietnam flag
 * is on. vietnamBuild feeds a config JSON to SDKLocalConfig's private parser, and a login or
 * autoLogin then brings up vietnam_identity_verification. Tests fill in name, birth date (through
 * the popup date picker), phone and the texted code, or skip, or quit. They check toasts, the
 * pages shown and kit.results. The /stub/app route switches whether skipping is offered, and it is
 * reset afterwards.
 */
package com.prinoria.sdk.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.config.SDKLocalConfig;
import com.prinoria.sdk.locale.LocaleManager;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Vietnam ID check (VietnamIdVerifyFragment): with gfsdk_client_config.json's
 * common.vietnam_identity_verification on, an account whose identity the server has not checked
 * meets it between its profile and its grant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginKit.PHONE)
public class VietnamIdVerifyFragmentTest {

    /** What the config file turns on, read as SDKLocalConfig reads the file. */
    private static void vietnamBuild() throws Exception {
        // parseConfig is private, so reflection opens it and calls it on the shared INSTANCE. The
        // flag it sets is process-wide and is read by isVietnamPackage.
        Method parse = SDKLocalConfig.class.getDeclaredMethod("parseConfig", JSONObject.class);
        parse.setAccessible(true);
        parse.invoke(SDKLocalConfig.INSTANCE, new JSONObject("{\"common\":{\"vietnam_identity_verification\":true}}"));
        assertTrue(SDKLocalConfig.INSTANCE.isVietnamPackage());
    }

    private void pickBirthDate(LoginKit kit, Fragment page, int yearsAgo) throws Exception {
        // fill with empty text returns the birth-date field itself, which opens the picker popup
        // on a touch.
        View birth = kit.fill(page, R.string.realNameAuth_hint_birthDate, "");
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at (0, 0) with no meta state, and downTime equals eventTime;
        // that is enough to open the popup.
        birth.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // The popup is taken from the application's latest popup window, so it must be the one
        // this touch just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        DatePicker picker = LoginKit.find(popup.getContentView(), DatePicker.class, v -> true);
        Calendar day = Calendar.getInstance();
        // Keeps today's month and day and moves the year back. For example, 17 years gives a
        // birthday 17 years ago today, which the page refuses with toast_birthDateInvaild; 30
        // years passes.
        picker.updateDate(day.get(Calendar.YEAR) - yearsAgo, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        kit.press(popup.getContentView(), R.string.realNameAuth_button_birthDateOK);
    }

    private static String string(LoginKit kit, int id) {
        return LocaleManager.getString(kit.activity, id);
    }

    @Test
    public void anAdultWithATextedCodePassesAndTheLoginGoesOn() throws Exception {
        LoginKit kit = new LoginKit("vietnam-test");
        vietnamBuild();
        String appleId = LoginKit.appleAccount(new JSONObject());
        kit.login();
        kit.oauthSignIn(4, "token=" + appleId);
        Fragment page = kit.page("vietnam_identity_verification");

        // Pressing auth on the empty form toasts the name error first, before any other field is
        // checked.
        kit.press(page, R.string.realNameAuth_button_auth);
        assertTrue(kit.toasts().contains(string(kit, R.string.toast_nameInvalid1)));
        kit.fill(page, R.string.realNameAuth_hint_name, "Nguyen Van A");
        pickBirthDate(kit, page, 17);
        kit.press(page, R.string.realNameAuth_button_auth);
        assertTrue(kit.toasts().contains(string(kit, R.string.toast_birthDateInvaild)));
        pickBirthDate(kit, page, 30);

        // The phone is "9" followed by nanoTime mod 100000000, which varies from run to run. For
        // example, …123456789 gives "923456789". Leading zeros of the remainder drop, so the
        // length can vary.
        String phone = "9" + (System.nanoTime() % 100000000L);
        kit.fill(page, R.string.realNameAuth_hint_phoneNum, phone);
        kit.press(page, R.string.realNameAuth_button_send);
        LoginKit.waitFor(() -> kit.toasts().contains(string(kit, R.string.toast_verifyCodeSendSuc)));
        // The sent code is read back from /stub/phone_code, keyed by "84" followed by the typed
        // number.
        String code = LoginKit.server("/stub/phone_code?mobile=84" + phone, new JSONObject()).getString("code");
        kit.fill(page, R.string.realNameAuth_hint_verifyCode, code);
        kit.press(page, R.string.realNameAuth_button_auth);

        // A valid code completes the check, and the login goes on to report code 0 with a
        // 32-character word.
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertNull(kit.shown("vietnam_identity_verification"));

        // checked once: the next login goes straight through
        kit.results.clear();
        // A fresh autoLogin shows no page, so the server kept the completed check.
        kit.autoLogin();
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.get(0).startsWith("0 "));
        assertNull(kit.shown("vietnam_identity_verification"));
    }

    @Test
    public void theCheckCanBeSkippedWhenTheServerAllowsIt() throws Exception {
        LoginKit kit = new LoginKit("vietnam-test");
        kit.loggedInWithApple();
        // The flag is set after the saved login but before autoLogin, and the page still appears,
        // so the flag counts at autoLogin time.
        vietnamBuild();
        kit.autoLogin();
        Fragment page = kit.page("vietnam_identity_verification");

        kit.press(page, R.string.realNameAuth_button_passVerify);
        // Skipping asks for confirmation on tip_fragment. After it, both pages close and the login
        // reports 0.
        kit.press(kit.page("tip_fragment"), R.string.realNameAuthPass_button_pass);
        LoginKit.waitFor(() -> !kit.results.isEmpty());
        assertTrue(kit.results.toString(), kit.results.get(0).matches("0 \\w{32}"));
        assertNull(kit.shown("vietnam_identity_verification"));
        assertNull(kit.shown("tip_fragment"));
    }

    @Test
    public void withoutSkippingAllowedTheUserCanOnlyQuitBackToLogin() throws Exception {
        LoginKit kit = new LoginKit("vietnam-test");
        vietnamBuild();
        String appleId = LoginKit.appleAccount(new JSONObject());
        Fragment page;
        // Skipping is turned off for this sign-in only. The finally block puts authCanSkip back to
        // JSON null even if reaching the page fails, so later tests see the default again.
        LoginKit.server("/stub/app", new JSONObject().put("appCode", "").put("authCanSkip", false));
        try {
            kit.login();
            kit.oauthSignIn(4, "token=" + appleId);
            page = kit.page("vietnam_identity_verification");
        } finally {
            LoginKit.server("/stub/app", new JSONObject().put("appCode", "").put("authCanSkip", JSONObject.NULL));
        }
        // With skipping refused, the pass-verify button's text is nowhere on the page.
        assertFalse(LoginKit.texts(page).contains(string(kit, R.string.realNameAuth_button_passVerify)));

        kit.press(page, R.string.realNameAuth_button_cancel);
        // the quit dialog's button that quits (YES) reads Leave
        assertEquals("Leave", string(kit, R.string.realNameAuthRetain_button_ok));
        // Confirming Leave drops the page and returns to auto_login_fragment, and no login result
        // reaches the game.
        kit.press(kit.page("tip_fragment"), R.string.realNameAuthRetain_button_ok);
        assertNull(kit.shown("vietnam_identity_verification"));
        kit.page("auto_login_fragment");
        assertEquals(0, kit.results.size());
    }
}
