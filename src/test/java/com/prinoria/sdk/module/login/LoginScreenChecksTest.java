/*
 * Presses each login screen's buttons with missing, malformed or wrong input and checks the toast
 * that answers each press. refused presses, waits for the expected toast and dismisses every
 * toast, so each step sees only its own answer. Fields are fixed one at a time, so each later
 * check runs with all earlier fields valid. Local checks are matched against string resources, and
 * server refusals against the server's literal messages. Each test ends by showing that nothing
 * reached the game or that the screen stayed up.
 */
package com.prinoria.sdk.module.login;

import static com.prinoria.sdk.LoginKit.mailed;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.prinoria.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What each login screen refuses before it sends anything, and the server's refusals it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = LoginTestBase.PHONE)
public class LoginScreenChecksTest extends LoginTestBase {

    @Test
    public void emailLoginRefusesMissingOrBadInputAndAWrongPassword() throws Exception {
        String email = newEmail();
        newAccount(email, "secret1");
        login();
        View page = screen("login_fragment");
        int login = R.id.gf_sdk_email_login_btn_login;
        // With both fields empty, the page asks for the email first.
        refused(page, login, text(R.string.toast_inputEmail));
        fill(page, R.string.login_hint_email, "not-an-email");
        // An address without a valid shape is refused before any server request.
        refused(page, login, text(R.string.toast_emailInvalid));
        fill(page, R.string.login_hint_email, email);
        refused(page, login, text(R.string.toast_inputPassword));
        fill(page, R.string.login_hint_password, "wrong12");
        // The wrong password passes the local checks and is refused by the server, whose message
        // is shown as sent.
        refused(page, login, "Incorrect email or password.");
        assertTrue(results.isEmpty());
    }

    @Test
    public void registerRefusesEachBadFieldAndAWrongCode() throws Exception {
        String taken = newEmail();
        newAccount(taken, "secret1");
        login();
        press(screen("login_fragment"), R.id.gf_sdk_email_login_tv_register);
        View page = screen("registerFragment");
        int send = R.id.gf_sdk_register_tv_send_verify_code;
        int ok = R.id.gf_sdk_register_btn_ok;
        fill(page, R.string.register_hint_email, "not-an-email");
        refused(page, send, text(R.string.toast_emailInvalid));
        fill(page, R.string.register_hint_email, taken);
        refused(page, send, "This email is already registered.");

        fill(page, R.string.register_hint_email, "");
        // An empty email on the OK button answers with the email hint text as its toast.
        refused(page, ok, text(R.string.register_hint_email));
        fill(page, R.string.register_hint_email, newEmail());
        refused(page, ok, text(R.string.register_hint_emailCode));
        // A three-digit code is refused locally, while six digits pass the local check.
        fill(page, R.string.register_hint_emailCode, "123");
        refused(page, ok, text(R.string.toast_emailCodeInvalid));
        fill(page, R.string.register_hint_emailCode, "123456");
        refused(page, ok, text(R.string.register_hint_password));
        // A five-character password is refused, while the seven characters of secret1 pass.
        fill(page, R.string.register_hint_passwordVerify, "12345");
        refused(page, ok, text(R.string.toast_passwordInvalid));
        fill(page, R.string.register_hint_passwordVerify, "secret1");
        refused(page, ok, text(R.string.register_hint_passwordConfirm));
        fill(page, R.string.register_hint_passwordConfirm, "secret2");
        // A confirmation that differs from the password is refused locally.
        refused(page, ok, text(R.string.toast_passwordInconsistent));

        fill(page, R.string.register_hint_passwordConfirm, "secret1");
        press(page, ok);
        View prompt = screen("protocol_prompt_fragment");
        ((View) field(activity.getFragmentManager().findFragmentByTag("protocol_prompt_fragment"), "btnTick")).performClick();
        // 0x1011 is pressed just as agree does; only now does the server see 123456 and refuse it.
        refused(prompt, 0x1011, "Incorrect verification code.");
        assertTrue(results.isEmpty());
    }

    @Test
    public void forgotPasswordRefusesEachBadFieldAndAWrongCode() throws Exception {
        String email = newEmail();
        newAccount(email, "secret1");
        login();
        press(screen("login_fragment"), R.id.gf_sdk_email_login_tv_forget_pass);
        View page = screen("forget_pass_fragment");
        int send = R.id.gf_sdk_forget_pass_tv_send_verify_code;
        int ok = R.id.gf_sdk_forget_pass_btn_ok;
        // Unlike the login page, an empty email here answers with the invalid-email toast.
        refused(page, send, text(R.string.toast_emailInvalid));
        fill(page, R.string.forgotPassword_hint_email, newEmail());
        // An unregistered address is refused by the server when a code is requested.
        refused(page, send, "This email is not registered.");

        fill(page, R.string.forgotPassword_hint_email, "");
        refused(page, ok, text(R.string.forgotPassword_hint_email));
        fill(page, R.string.forgotPassword_hint_email, email);
        refused(page, ok, text(R.string.forgotPassword_hint_emailCode));
        fill(page, R.string.forgotPassword_hint_emailCode, "12345");
        refused(page, ok, text(R.string.toast_emailCodeInvalid));
        fill(page, R.string.forgotPassword_hint_emailCode, "123456");
        refused(page, ok, text(R.string.forgotPassword_hint_password));
        fill(page, R.string.forgotPassword_hint_passwordVerify, "12345");
        refused(page, ok, text(R.string.toast_passwordInvalid));
        fill(page, R.string.forgotPassword_hint_passwordVerify, "secret2");
        refused(page, ok, text(R.string.forgotPassword_hint_passwordConfirm));
        fill(page, R.string.forgotPassword_hint_passwordConfirm, "secret3");
        refused(page, ok, text(R.string.toast_passwordInconsistent));
        fill(page, R.string.forgotPassword_hint_passwordConfirm, "secret2");
        // With every local check passed, the server refuses the code, and the page stays open.
        refused(page, ok, "Incorrect verification code.");
        assertTrue(showing("forget_pass_fragment"));
    }

    @Test
    public void deviceVerificationRefusesAShortOrWrongCode() throws Exception {
        String email = newEmail();
        newAccount(email, "secret1");
        emailLogin(email, "secret1");
        View verify = screen("email_verify_fragment");
        // The code field is read by reflection from the fragment's edVerifyCode field instead of
        // being found by its hint.
        EditText code = (EditText) field(activity.getFragmentManager().findFragmentByTag("email_verify_fragment"), "edVerifyCode");
        int ok = R.id.gf_sdk_email_verify_btn_ok;
        // An empty code gets its own toast before the length check.
        refused(verify, ok, text(R.string.toast_inputEmailCode));
        code.setText("123");
        refused(verify, ok, text(R.string.toast_emailCodeInvalid));
        // Adds one to the mailed code modulo 1000000 and pads it to six digits, giving a
        // well-formed but wrong code: 999999 becomes 000000 and 000123 becomes 000124.
        code.setText(String.format("%06d", (Integer.parseInt(mailed(email)) + 1) % 1000000));
        refused(verify, ok, "Incorrect verification code.");
        assertTrue(showing("email_verify_fragment") && results.isEmpty());
    }
}
