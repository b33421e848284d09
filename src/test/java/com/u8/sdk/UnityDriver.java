package com.u8.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.module.pay.ui.GooglePayActivity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity (and the user's taps) for the host example and the tests: launches the launcher
 * activity, waits for the messages Unity receives, and presses what a screen shows by its text.
 */
public class UnityDriver {
    public final ActivityController<U8UnityContext> controller;
    public final U8UnityContext unity;
    public static final String PASSWORD = "Secret123";
    /** The player's account on the account server (made on the first login). */
    public String email;
    private int seen;

    public UnityDriver() throws Exception {
        com.prinoria.sdk.FreshProcess.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(U8UnityContext.class, launch).setup();
        unity = controller.get();
    }

    /** Ends the game: the activity goes, and the next test's Application gets a fresh U8SDK. */
    public void quit() throws Exception {
        controller.pause().stop().destroy();
        java.lang.reflect.Field instance = U8SDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        U8SDK.getInstance().setSdkEnv("prod");
        com.u8.sdk.achievementreport.AchievementReportHelper.getInstance().logout();
        com.prinoria.sdk.GameSDKImpl.getInstance().onDestroy();
        com.prinoria.sdk.constant.SDKConst.isInit = false;
        com.prinoria.sdk.constant.SDKConst.isNeedConfig = true;
    }

    /** Unity's login, through the account SDK's screens: the message OnLoginResult carries. */
    public String login() throws Exception {
        startLogin();
        return await("OnLoginResult");
    }

    /**
     * Unity's login call, and the user's part on the account SDK's screens: the email screen with
     * the player's account (made once, as the game's operator would, on the account server), and,
     * on a device the account has not used, the code the account server emails.
     */
    public void startLogin() throws Exception {
        if (email == null) {
            email = "player" + System.nanoTime() + "@mail.example";
            post("https://as.sdk-host.example/stub/user", new JSONObject().put("email", email)
                    .put("password", PASSWORD).put("isLatestUserAgreement", true));
        }
        int from = UnityPlayer.messages.size();
        unity.login();
        View screen = awaitScreen("login_fragment");
        List<EditText> fields = editTexts(screen);
        fields.get(0).setText(email);
        fields.get(1).setText(PASSWORD);
        click(screen.findViewById(R.id.gf_sdk_email_login_btn_login));
        boolean verified = false;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !sent(from, "OnLoginShouldLoading", "OnLoginResult")) {
            Fragment verify = unity.getFragmentManager().findFragmentByTag("email_verify_fragment");
            if (!verified && verify != null && verify.getView() != null) {
                String code = new JSONObject(get("https://as.sdk-host.example/stub/email_code?email=" + email)).getJSONObject("data").getString("code");
                editTexts(verify.getView()).get(0).setText(code);
                click(verify.getView().findViewById(R.id.gf_sdk_email_verify_btn_ok));
                verified = true;
            }
            settle(20);
        }
    }

    private static boolean sent(int from, String... methods) {
        synchronized (UnityPlayer.messages) {
            for (int i = from; i < UnityPlayer.messages.size(); i++) {
                for (String method : methods) {
                    if (UnityPlayer.messages.get(i).contains("|" + method + "|")) return true;
                }
            }
        }
        return false;
    }

    /** The view of the account SDK's screen with that tag, once it shows (waits up to 20 s). */
    public View awaitScreen(String tag) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Fragment fragment = unity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getView() != null) return fragment.getView();
            settle(20);
        }
        fail("no screen " + tag + "; showing " + screens());
        return null;
    }

    private static List<EditText> editTexts(View root) {
        List<EditText> found = new ArrayList<>();
        List<View> queue = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.remove(0);
            if (v instanceof EditText) found.add((EditText) v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return found;
    }

    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's part of a payment on the account SDK's screens (Unity has called pay). */
    public void payThroughScreens() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !sent(seen, "OnPayResult")) {
            Intent next = shadowOf(unity).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(GooglePayActivity.class.getName())) {
                Robolectric.buildActivity(GooglePayActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
            }
            settle(20);
        }
    }

    /** A server stand-in's answer to POST url with body (its test paths). */
    public static String post(String url, JSONObject body) throws Exception {
        okhttp3.RequestBody json = okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.get("application/json"));
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).post(json).build()).execute()) {
            return response.body().string();
        }
    }

    /** A server stand-in's answer to GET url (its test paths). */
    public static String get(String url) throws Exception {
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    /** What the game shows over Unity: its fragments, and the dialog on top. */
    public String screens() {
        List<String> shown = new ArrayList<>();
        for (android.app.Fragment f : unity.getFragmentManager().getFragments()) {
            shown.add(f.getClass().getSimpleName());
        }
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) shown.add(dialog.getClass().getSimpleName());
        return shown.toString();
    }

    /** The showing dialog that holds text (waits up to 20 s). */
    public Dialog awaitDialog(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = latestDialog();
            if (dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
            Thread.sleep(10);
        }
        fail("no dialog with \"" + text + "\"");
        return null;
    }

    /** Initialised and logged in, as the game is before its other jobs. */
    public void loggedIn() throws Exception {
        unity.init(1);
        await("OnInitResult");
        String result = login();
        if (!result.startsWith("{\"code\":0,")) fail("login: " + result);
    }

    /** The message of the next callback named method that Unity receives (waits up to 20 s). */
    public String await(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (int i = seen; i < UnityPlayer.messages.size(); i++) {
                    String[] m = UnityPlayer.messages.get(i).split("\\|", 3);
                    if (m[1].equals(method)) {
                        seen = i + 1;
                        return m[2];
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("Unity got no " + method + "; it got " + UnityPlayer.messages);
        return null;
    }

    /** Runs the main thread for a while (for what reaches the server and comes back). */
    public void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The activity the last one started, launched as Android would. */
    public <T extends Activity> ActivityController<T> startedActivity(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the view that shows text (or the one holding it). */
    public static void press(View root, CharSequence text) {
        TextView view = find(root, text);
        if (view == null) fail("no \"" + text + "\" on screen");
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TextView find(View root, CharSequence text) {
        List<View> queue = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.remove(0);
            if (v instanceof TextView && text.toString().contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }
}
