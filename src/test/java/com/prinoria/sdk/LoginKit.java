package com.prinoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the login tests share: a fresh SDK on a new activity, the game's login call with its
 * results kept, the account server stand-in's set-up paths, and a user's view of the screens
 * (find a shown page, read its texts, press a button by its label).
 */
public class LoginKit {
    /** A phone held the way a game is played (the default test screen is too small for the pages' text sizes). */
    public static final String PHONE = "w800dp-h360dp-land-xxhdpi";
    private static final OkHttpClient HTTP = new OkHttpClient();
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    public final Activity activity = controller.get();
    /** What GFLoginCallback got, as "code authCode". */
    public final List<String> results = new ArrayList<>();

    /** A fresh process after GameSDKImpl.init with appCode, its config fetched. */
    public LoginKit(String appCode) throws Exception {
        FreshProcess.start();
        SDKConfig.sCustomerServiceUrl = null;
        CurrentUser.resetUser();
        LocaleManager.getInstance().setNewLanguage("en-us");
        assertEquals(0, GameSDKImpl.getInstance().init(activity, appCode, () -> { }));
        waitFor(() -> SDKConfig.sCustomerServiceUrl != null && !SDKConfig.sCustomerServiceUrl.isEmpty());
        FreshProcess.localConfigRead();
        // a click within a second of the last one is dropped (Util.isFastClick)
        Thread.sleep(1000);
    }

    public void login() throws Exception {
        assertEquals(0, GameSDKImpl.getInstance().login(activity, (code, authCode) -> results.add(code + " " + authCode)));
        idle();
    }

    public void autoLogin() throws Exception {
        assertEquals(0, GameSDKImpl.getInstance().autoLogin(activity, (code, authCode) -> results.add(code + " " + authCode)));
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to 30 s (a loaded CI machine) for done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The account server stand-in's whole reply to a path: POST with body, or GET when body is null. */
    public static JSONObject reply(String path, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url("https://as.sdk-host.example" + path);
        if (body != null) request.post(RequestBody.create(body.toString(), MediaType.get("application/json")));
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The data of the stand-in's reply to a path (see reply), which must succeed. */
    public static JSONObject server(String path, JSONObject body) throws Exception {
        JSONObject json = reply(path, body);
        assertEquals(json.toString(), 0, json.getInt("status"));
        return json.optJSONObject("data");
    }

    /** Waits for a code to reach that address, in the stand-in's mailbox, and gives it. */
    public static String mailed(String email) throws Exception {
        waitFor(() -> {
            try {
                return reply("/stub/email_code?email=" + email, null).getInt("status") == 0;
            } catch (Exception e) {
                return false;
            }
        });
        return server("/stub/email_code?email=" + email, null).getString("code");
    }

    /** The shown page with that tag, once it is there. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T page(String tag) throws Exception {
        waitFor(() -> shown(tag) != null);
        return (T) shown(tag);
    }

    public Fragment shown(String tag) {
        idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() ? fragment : null;
    }

    public static View root(Fragment fragment) {
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
            return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
        }
        return fragment.getView();
    }

    /** Ticks the agreement box of the agreement prompt. */
    public static void tickAgreement(Fragment prompt) {
        ((ViewGroup) root(prompt).findViewById(R.id.gf_sdk_protocol_rl_protocol_agree)).getChildAt(0).performClick();
        idle();
    }

    /** Every text a page shows, joined by newlines. */
    public static String texts(Fragment fragment) {
        StringBuilder out = new StringBuilder();
        collect(root(fragment), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Presses the page's button that reads label (a string resource). */
    public void press(Fragment fragment, int label) throws InterruptedException {
        press(root(fragment), label);
    }

    public void press(View root, int label) throws InterruptedException {
        Thread.sleep(310); // the pages drop a second press within 300 ms
        String text = LocaleManager.getString(activity, label);
        View button = find(root, TextView.class, v -> text.contentEquals(v.getText()) && v.hasOnClickListeners());
        assertTrue("no button " + text, button != null);
        button.performClick();
        idle();
    }

    /** Types value into the page's field whose hint is hint (a string resource). */
    public EditText fill(Fragment fragment, int hint, String value) {
        String text = LocaleManager.getString(activity, hint);
        EditText field = find(root(fragment), EditText.class, v -> text.contentEquals(String.valueOf(v.getHint())));
        assertTrue("no field " + hint, field != null);
        field.setText(value);
        idle();
        return field;
    }

    /** The first view of the type under root (root included, depth first) that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test((T) root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The messages of the toasts shown so far that are still up. */
    public List<String> toasts() {
        idle();
        List<String> out = new ArrayList<>();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if ("toast_fragment".equals(f.getTag()) && f.getArguments() != null) out.add(f.getArguments().getString("msg"));
        }
        return out;
    }

    /**
     * Signs in on the login page with Apple (4) or Twitter (5): the provider's page, opened at the
     * config's redirect address, comes back to that address with its token or status.
     */
    public void oauthSignIn(int loginType, String query) throws Exception {
        root(page("login_fragment")).findViewById(loginType).performClick();
        Fragment oauth = page(loginType == 4 ? "apple_oauth_fragment" : "oauth_fragment");
        WebView web = (WebView) oauth.getView();
        assertEquals(SDKConfig.CALLBACK_URL + "?channelId=" + loginType, shadowOf(web).getLastLoadedUrl());
        redirect(web, Uri.parse(SDKConfig.CALLBACK_URL + "?" + query));
    }

    /** The provider's page in web going back to the address back, as the WebView hands it to its client. */
    public static void redirect(WebView web, Uri back) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return back; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        idle();
    }

    /** An account signed in with Apple that the operator made (agreement accepted unless fields say otherwise); gives its Apple id. */
    public static String appleAccount(JSONObject fields) throws Exception {
        String appleId = "apple-" + UUID.randomUUID();
        JSONObject user = new JSONObject().put("nickName", "Ann").put("isLatestUserAgreement", true);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user.put(key, fields.get(key));
        }
        server("/stub/user", user.put("thirdParty", new JSONObject().put("4", appleId)));
        return appleId;
    }

    /** Logs in with a new Apple account and waits for the game to get its code; gives the Apple id. */
    public String loggedInWithApple() throws Exception {
        String appleId = appleAccount(new JSONObject());
        login();
        oauthSignIn(4, "token=" + appleId);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.toString(), results.remove(0).startsWith("0 "));
        return appleId;
    }
}
