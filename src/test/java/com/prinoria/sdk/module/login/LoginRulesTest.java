/*
 * Checks what the device keeps between logins and how the SDK reacts when the server later rejects
 * it. Each test first reaches a logged-in state through the inherited helpers. It then either logs
 * out and logs in again, or calls onDestroy and init to restart the SDK before autoLogin. Finally
 * it checks which screen appears, which toast shows, what the account cache holds and how many
 * callbacks reached results.
 */
package com.prinoria.sdk.module.login;

import static com.prinoria.sdk.LoginKit.mailed;
import static com.prinoria.sdk.LoginKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.module.login.bean.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the login jobs rest on: what the device keeps per account, and what happens when the
 * server no longer accepts what it kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginTestBase.PHONE)
public class LoginRulesTest extends LoginTestBase {

    @Test
    public void aDeviceVerifiedForAnAccountIsNotAskedAgain() throws Exception {
        String email = newEmail();
        newAccount(email, "secret1");
        emailLogin(email, "secret1");
        screen("email_verify_fragment");
        // This is the first login on this device, so the emailed code has to verify it.
        verifyDevice(mailed(email));
        loggedIn();

        assertEquals(0, GameSDKImpl.getInstance().logout(activity));
        login();
        // With an account kept, login opens quick login, and choosing another account reaches the
        // email page.
        press(screen("auto_login_fragment"), R.id.gf_sdk_auto_login_other_account_login);
        View page = screen("login_fragment");
        fill(page, R.string.login_hint_email, email);
        fill(page, R.string.login_hint_password, "secret1");
        press(page, R.id.gf_sdk_email_login_btn_login);
        // The second callback arrives without the verification screen appearing again.
        waitFor(() -> results.size() == 2);
        loggedIn();
    }

    @Test
    public void aKeptTokenTheServerDroppedSendsTheUserBackToTheEmailPage() throws Exception {
        String email = newEmail();
        newAccount(email, "secret1");
        emailLogin(email, "secret1");
        screen("email_verify_fragment");
        verifyDevice(mailed(email));
        loggedIn();

        // the password is reset on another device: the server drops every token of the account
        LoginKit.server("/general/v1/send_email_code", new JSONObject().put("email", email).put("type", 7));
        LoginKit.server("/user/auth/v1/forget_password", new JSONObject().put("email", email).put("password", "secret2")
                .put("code", mailed(email)));

        GameSDKImpl.getInstance().onDestroy(); // the game starts again
        GameSDKImpl.getInstance().init(activity, APP, () -> { });
        GameSDKImpl.getInstance().autoLogin(activity, (code, authCode) -> results.add(code + ":" + authCode));
        // Its kept token refused, autoLogin falls back to the email page and shows the
        // token-invalid toast.
        screen("login_fragment");
        waitFor(() -> toasted(text(R.string.toast_tokenInvalid)));
        // The refused account is removed from the cache entirely.
        assertEquals(0, UserInfo.getInstance().getCacheUserSize());
        // Still one callback: the failed auto-login has reported nothing to the game.
        assertEquals(1, results.size());
    }

    @Test
    public void autoLoginOfAGuestGrantsTheStoredGuestWithoutAScreen() throws Exception {
        login();
        // This first entry from the login page requires the agreement before it succeeds.
        press(screen("login_fragment"), 6);
        agree();
        loggedIn();

        GameSDKImpl.getInstance().onDestroy();
        GameSDKImpl.getInstance().init(activity, APP, () -> { });
        GameSDKImpl.getInstance().autoLogin(activity, (code, authCode) -> results.add(code + ":" + authCode));
        // After the restart the stored guest is granted: a second callback and no screen.
        waitFor(() -> results.size() == 2);
        loggedIn();
        assertFalse(showing("login_fragment") || showing("protocol_prompt_fragment"));
        // The guest record is still on the device after the restart.
        assertTrue(UserInfo.getInstance().haveGuestUser(activity));
    }
}
