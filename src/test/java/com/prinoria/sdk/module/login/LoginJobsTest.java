/*
 * Drives the SDK's login flows end to end as a user would: it calls login or autoLogin on
 * GameSDKImpl, then fills and presses views on each screen, looking each screen up by its fragment
 * tag. Inherited helpers do the typing, pressing and waiting. Every GFLoginCallback call is added
 * to the shared results list as "code:authCode", so tests count its entries to know how many
 * logins reached the game. Within a test, logout or onDestroy and init come between steps to start
 * the next login, and results keeps growing across them. Codes sent by email are read back with
 * mailed.
 */
package com.prinoria.sdk.module.login;

import static com.prinoria.sdk.LoginKit.mailed;
import static com.prinoria.sdk.LoginKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.prinoria.sdk.LoginKit.find;

import android.view.View;
import android.widget.TextView;

import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.utils.GLPublicTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each login job from the game's login or autoLogin call, through its screens, to GFLoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginTestBase.PHONE)
public class LoginJobsTest extends LoginTestBase {

    @Test
    public void emailLoginOnANewDeviceVerifiesItByEmail() throws Exception {
        String email = newEmail();
        // The account is created only on the server, so this device has never verified it and the
        // email login is expected to stop at device verification.
        newAccount(email, "secret1");
        emailLogin(email, "secret1");
        screen("email_verify_fragment");
        // The code mailed to the account goes into the verification screen, and only after it is
        // accepted does the callback arrive.
        verifyDevice(mailed(email));

        loggedIn();
        // Exactly one callback, so stopping at the verification screen sent the game nothing.
        assertEquals(1, results.size());
        // A successful login also leaves a non-empty GLID stored for the activity.
        assertFalse(GLPublicTools.getGLID(activity).isEmpty());
    }

    @Test
    public void registerWithAnEmailedCodeAfterTheAgreement() throws Exception {
        register(newEmail(), "secret1");
    }

    @Test
    public void registerWithASpaceAfterTheEmail() throws Exception {
        String email = newEmail();
        // A trailing space is typed after the address; registerOn trims it only when it fetches
        // the mailed code.
        register(email + " ", "secret1");
        // The SDK stores the address without the space, so the stored email equals the untouched
        // one.
        assertEquals(email, CurrentUser.sEmail);
    }

    @Test
    public void forgotPasswordSetsTheNewOne() throws Exception {
        String email = newEmail();
        newAccount(email, "secret1");
        login();
        press(screen("login_fragment"), R.id.gf_sdk_email_login_tv_forget_pass);
        View page = screen("forget_pass_fragment");
        fill(page, R.string.forgotPassword_hint_email, email);
        press(page, R.id.gf_sdk_forget_pass_tv_send_verify_code);
        // The code is read from the mail sent by the previous press, so the send must come before
        // this fill.
        fill(page, R.string.forgotPassword_hint_emailCode, mailed(email));
        fill(page, R.string.forgotPassword_hint_passwordVerify, "secret2");
        fill(page, R.string.forgotPassword_hint_passwordConfirm, "secret2");
        press(page, R.id.gf_sdk_forget_pass_btn_ok);

        // Success shows only as a toast, and the forget-password screen then closes.
        waitFor(() -> toasted(text(R.string.toast_changePasswordSuccess)));
        assertFalse(showing("forget_pass_fragment"));
        // The new password is tried by a direct server request outside the screens, so the
        // callback list must still be empty afterwards.
        LoginKit.server("/user/auth/v1/token_by_email_password", new JSONObject().put("email", email).put("password", "secret2"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void quickLoginOffersAnotherEmailPicksAKeptAccountAndDeletesOne() throws Exception {
        String first = newEmail();
        String second = newEmail();
        register(first, "secret1");
        // logout returns 0 here; with an account kept, the next login opens the quick-login screen
        // instead of the email page.
        assertEquals(0, GameSDKImpl.getInstance().logout(activity));
        login();
        press(screen("auto_login_fragment"), R.id.gf_sdk_auto_login_other_account_login);
        // Choosing another account leads to the email page, where the second account is
        // registered.
        registerOn(screen("login_fragment"), second, "secret2");
        // Two callbacks so far: the first registration and this one.
        waitFor(() -> results.size() == 2);

        assertEquals(0, GameSDKImpl.getInstance().logout(activity));
        login();
        View quick = screen("auto_login_fragment");
        press(quick, R.id.gf_sdk_auto_login_show_more_account);
        // Expanding the list must show some TextView carrying the last-login label text.
        assertNotNull(find(quick, TextView.class, v -> text(R.string.quickLogin_text_lastLoginTime1).contentEquals(v.getText())));
        // Clicking the first account's row selects it before the login button is pressed.
        row(quick, first).performClick();
        press(quick, R.id.gf_sdk_auto_login_btn_login);
        // This is the third callback, and the current user is the first account again.
        waitFor(() -> results.size() == 3);
        loggedIn();
        assertEquals(first, CurrentUser.sEmail);

        assertEquals(0, GameSDKImpl.getInstance().logout(activity));
        login();
        quick = screen("auto_login_fragment");
        press(quick, R.id.gf_sdk_auto_login_show_more_account);
        // The delete button is looked up inside the row, so row must return a view that contains
        // it.
        row(quick, second).findViewById(R.id.gf_sdk_auto_login_show_more_account_delete).performClick();
        // press is given a string resource here; when no view carries that id, it finds the
        // TextView showing that text.
        press(screen("tip_fragment"), R.string.loginGuestExpired_button_ok);
        // After the confirmation only the first account remains in the cache.
        assertEquals(1, UserInfo.getInstance().getCacheUserSize());
        assertEquals(first, UserInfo.getInstance().getCacheUserInfo().get(0).getEmail());
    }

    /** The kept account's row in the quick-login list. */
    private static View row(View quick, String email) {
        // Matches the TextView whose id is 4626 and whose text equals the email.
        TextView name = find(quick, TextView.class, v -> v.getId() == 4626 && email.contentEquals(v.getText()));
        // Climbs three parents from the name to the row; a different nesting in the list layout
        // would return the wrong view.
        return (View) name.getParent().getParent().getParent();
    }

    @Test
    public void autoLoginWithTheKeptAccountShowsNoScreen() throws Exception {
        // register leaves one entry in results and returns its auth code.
        String first = register(newEmail(), "secret1");
        GameSDKImpl.getInstance().onDestroy(); // the game starts again
        GameSDKImpl.getInstance().init(activity, APP, () -> { });
        // After the restart with a kept account, autoLogin must report without any screen.
        GameSDKImpl.getInstance().autoLogin(activity, (code, authCode) -> results.add(code + ":" + authCode));
        waitFor(() -> results.size() == 2);
        // The second entry is the auto-login's own result, with code 0.
        assertTrue(results.get(1).startsWith("0:"));
        // substring(2) drops the "0:" prefix; the code differs from the registration's, so each
        // login hands out a fresh one.
        assertNotEquals(first, results.get(1).substring(2));
        assertFalse(showing("login_fragment") || showing("auto_login_fragment"));
    }

    @Test
    public void loginWhileTheLastLoginHoldsIsSilent() throws Exception {
        String first = register(newEmail(), "secret1");
        // A login right after registering, with no logout, reports success again without a screen.
        login();
        waitFor(() -> results.size() == 2);
        assertNotEquals(first, loggedIn());
        assertFalse(showing("login_fragment") || showing("auto_login_fragment"));
    }

    @Test
    public void guestLoginRegistersOnceThenGrantsTheStoredGuest() throws Exception {
        login();
        // The first time, this press on the login page leads to the agreement prompt, which must
        // be accepted before any callback.
        press(screen("login_fragment"), 6);
        agree();
        String first = loggedIn();
        assertFalse(showing("protocol_prompt_fragment") || showing("login_fragment"));

        assertEquals(0, GameSDKImpl.getInstance().logout(activity));
        login();
        press(screen("login_fragment"), 6);
        waitFor(() -> results.size() == 2);
        assertNotEquals(first, loggedIn());
    }

    /** Registers through the login, register and agreement screens; returns the auth code. */
    private String register(String email, String password) throws Exception {
        login();
        registerOn(screen("login_fragment"), email, password);
        String authCode = loggedIn();
        // All three screens must be gone once the game has heard success.
        assertFalse(showing("registerFragment") || showing("protocol_prompt_fragment") || showing("login_fragment"));
        return authCode;
    }

    private void registerOn(View loginPage, String email, String password) throws Exception {
        press(loginPage, R.id.gf_sdk_email_login_tv_register);
        View page = screen("registerFragment");
        fill(page, R.string.register_hint_email, email);
        press(page, R.id.gf_sdk_register_tv_send_verify_code);
        // The code is mailed to the trimmed address, so the lookup trims too; otherwise a trailing
        // space from the caller would miss the mail.
        fill(page, R.string.register_hint_emailCode, mailed(email.trim()));
        fill(page, R.string.register_hint_passwordVerify, password);
        fill(page, R.string.register_hint_passwordConfirm, password);
        press(page, R.id.gf_sdk_register_btn_ok);
        // Registration ends at the agreement prompt; agree ticks it and confirms.
        agree();
    }
}
