package com.prinoria.sdk.module.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.prinoria.sdk.LoginKit.find;
import static com.prinoria.sdk.LoginKit.waitFor;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoria.sdk.FreshProcess;
import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.ToastFragment;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.module.login.bean.CurrentUser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A freshly started game with the SDK initialised against the account server stand-in, and the
 * user's hands: fill a field, press a button, read what the screens and the game got.
 */
abstract class LoginTestBase {
    static final String APP = "login-test";
    /** A phone held the way a game is played (the default test screen is too small for the screens' text sizes). */
    static final String PHONE = "w800dp-h360dp-land-xxhdpi";

    Activity activity;
    /** What GFLoginCallback received, as "code:authCode". */
    final List<String> results = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        for (Field f : CurrentUser.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
                f.set(null, null); // a new process: nothing kept in memory
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreshProcess.start();
        SDKConfig.CALLBACK_URL = null;
        GameSDKImpl.getInstance().init(activity, APP, () -> { });
        waitFor(() -> SDKConfig.CALLBACK_URL != null && !SDKConfig.CALLBACK_URL.isEmpty());
        FreshProcess.localConfigRead();
    }

    void login() {
        GameSDKImpl.getInstance().login(activity, (code, authCode) -> results.add(code + ":" + authCode));
    }

    /** Waits for the game to hear success and returns the auth code it got. */
    String loggedIn() throws Exception {
        waitFor(() -> !results.isEmpty());
        String result = results.get(results.size() - 1);
        assertTrue(result, result.startsWith("0:") && result.length() > 10);
        return result.substring(2);
    }

    /** The screen shown under a fragment tag, once it is up. */
    View screen(String tag) throws Exception {
        waitFor(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.isAdded() && f.getView() != null;
        });
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    boolean showing(String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Types into the field whose hint is the given text. */
    void fill(View screen, int hintId, String value) {
        EditText field = find(screen, EditText.class, v -> text(hintId).contentEquals(v.getHint() == null ? "" : v.getHint()));
        assertNotNull(text(hintId), field);
        field.setText(value);
    }

    /** Presses the view with that id, or else the one showing that text. */
    void press(View screen, int id) throws Exception {
        View view = screen.findViewById(id);
        if (view == null) {
            view = find(screen, TextView.class, v -> text(id).contentEquals(v.getText()));
        }
        assertNotNull("nothing to press: " + id, view);
        Thread.sleep(310); // the screens ignore a second press within 300 ms
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Whether a toast with that text is up. */
    boolean toasted(String message) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ToastFragment && message.equals(f.getArguments().getString("msg"))) {
                return true;
            }
        }
        return false;
    }

    /** Presses and waits for the toast the screen answers with, then clears the toasts away. */
    void refused(View screen, int buttonId, String message) throws Exception {
        press(screen, buttonId);
        waitFor(() -> toasted(message));
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ToastFragment) {
                ((ToastFragment) f).dismissAllowingStateLoss();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Ticks the agreement prompt and agrees. */
    void agree() throws Exception {
        View prompt = screen("protocol_prompt_fragment");
        ((View) field(activity.getFragmentManager().findFragmentByTag("protocol_prompt_fragment"), "btnTick")).performClick();
        press(prompt, 0x1011);
    }

    /** Types a code into the device verification screen and confirms it. */
    void verifyDevice(String code) throws Exception {
        View verify = screen("email_verify_fragment");
        ((EditText) field(activity.getFragmentManager().findFragmentByTag("email_verify_fragment"), "edVerifyCode")).setText(code);
        press(verify, R.id.gf_sdk_email_verify_btn_ok);
    }

    /** Logs in on the email page. */
    void emailLogin(String email, String password) throws Exception {
        login();
        View page = screen("login_fragment");
        fill(page, R.string.login_hint_email, email);
        fill(page, R.string.login_hint_password, password);
        press(page, R.id.gf_sdk_email_login_btn_login);
    }

    static String newEmail() {
        return "u" + System.nanoTime() + "@mail.example";
    }

    /** An email account made by the operator, not yet known on this device. */
    static String newAccount(String email, String password) throws Exception {
        return LoginKit.server("/stub/user", new JSONObject().put("email", email).put("password", password)
                .put("nickName", "n").put("isLatestUserAgreement", true)).getString("hgId");
    }
}
