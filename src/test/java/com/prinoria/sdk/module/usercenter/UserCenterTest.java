package com.prinoria.sdk.module.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKState;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.DeviceToken;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.statistic.EventProperty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user centre's jobs, each from GameSDKImpl.openProfile with a logged-in account, against the
 * account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    static final String APP = "usercenter-test";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final GameSDKImpl sdk = GameSDKImpl.getInstance();
    Activity activity;
    final List<Integer> results = new ArrayList<>();

    @Before
    public void initialised() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onDestroy();
        SDKConst.isInit = false;
        SDKConst.isNeedConfig = true;
        SDKConfig.sCustomerServiceUrl = null;
        assertEquals(0, sdk.init(activity, APP, () -> { }));
        waitFor(() -> !TextUtils.isEmpty(SDKConfig.sCustomerServiceUrl));
    }

    // ---- the account server, as a test (or an operator) reaches it

    static JSONObject server(String path, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url("https://as.sdk-host.example" + path);
        if (body != null) request.post(RequestBody.create(body.toString(), MediaType.get("application/json")));
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    static String emailCode(String email) throws Exception {
        return server("/stub/email_code?email=" + email, null).getJSONObject("data").getString("code");
    }

    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    // ---- logged-in accounts, by the SDK's own login requests

    /** An email account whose device is verified; returns its email. */
    String loginEmail() throws Exception {
        String email = newEmail();
        String deviceToken = UUID.randomUUID().toString();
        String hgId = server("/stub/user", new JSONObject().put("email", email).put("password", "Passw0rd")
                .put("isLatestUserAgreement", true).put("deviceTokens", new JSONArray().put(deviceToken)))
                .getJSONObject("data").getString("hgId");
        DeviceToken token = new DeviceToken();
        token.setUid(hgId);
        token.setDeviceToken(deviceToken);
        UserInfo.getInstance().addDeviceToken(activity, token);
        login(cb -> LoginApi.getInstance().emailLogin(activity, email, "Passw0rd", EventProperty.obtain(""), cb));
        return email;
    }

    void loginGuest() throws Exception {
        login(cb -> LoginApi.getInstance().guestRegister(activity, cb));
    }

    /** An account signed in with Twitter (login type 5); returns the provider's user id. */
    String loginThirdParty() throws Exception {
        String id = "tw-" + UUID.randomUUID();
        server("/stub/user", new JSONObject().put("isLatestUserAgreement", true).put("nickName", "tw")
                .put("thirdParty", new JSONObject().put("5", id)));
        login(cb -> LoginApi.getInstance().requestThirdLoginApi(activity, 5, 5, id, EventProperty.obtain(""), cb));
        return id;
    }

    private interface Request1 {
        void send(com.prinoria.sdk.callback.GFSDKCallback cb);
    }

    /** Logs in by the request, then by GameSDKImpl.autoLogin as the game's next start would. */
    private void login(Request1 request) throws Exception {
        int[] code = {-1};
        request.send((c, msg) -> code[0] = c);
        waitFor(() -> code[0] == 200001);
        code[0] = -1;
        assertEquals(0, sdk.autoLogin(activity, (c, msg) -> code[0] = c));
        waitFor(() -> code[0] == 0);
        assertEquals(4, SDKState.State);
    }

    // ---- the screens

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the user centre as the game does; results go to {@link #results}. */
    Fragment openProfile() throws Exception {
        assertEquals(0, sdk.openProfile(activity, (code, msg) -> results.add(code)));
        return shown("user_center_fragment");
    }

    /** The fragment of the tag once it is showing. */
    Fragment shown(String tag) throws Exception {
        waitFor(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.isAdded() && f.getView() != null;
        });
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    boolean gone(String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f == null || !f.isAdded();
    }

    /** The last toast's text. */
    String toast() throws Exception {
        return shown("toast_fragment").getArguments().getString("msg");
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test((T) root)) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<EditText> fields(Fragment fragment) {
        List<EditText> list = new ArrayList<>();
        collect(fragment.getView(), list);
        return list;
    }

    private static void collect(View view, List<EditText> list) {
        if (view instanceof EditText) list.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), list);
        }
    }

    /** Taps the view (or the nearest clickable one holding it) a second after the last tap. */
    static void tap(View view) {
        assertNotNull(view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void tap(Fragment fragment, String text) {
        tap(find(fragment.getView(), TextView.class, v -> text.equals(v.getText().toString())));
    }

    static void tapId(Fragment fragment, int id) {
        tap(fragment.getView().findViewById(id));
    }

    /** Taps the user centre's entry at the position. */
    static void entry(Fragment userCenter, int position) {
        GridView grid = find(userCenter.getView(), GridView.class, v -> true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }

    String text(int resId) {
        return activity.getString(resId);
    }

    /** Types the mailed code into the email check and confirms it. */
    void verifyEmail(String email) throws Exception {
        Fragment verify = shown("email_verify_fragment");
        waitFor(() -> {
            try {
                return server("/stub/email_code?email=" + email, null).getInt("status") == 0;
            } catch (Exception e) {
                return false;
            }
        });
        fields(verify).get(0).setText(emailCode(email));
        tapId(verify, com.prinoria.sdk.R.id.gf_sdk_email_verify_btn_ok);
    }

    @Test
    public void closingTheUserCenterReportsSix() throws Exception {
        loginEmail();
        Fragment userCenter = openProfile();
        assertEquals(2, sdk.openProfile(activity, (code, msg) -> results.add(code)));
        assertEquals(4, find(userCenter.getView(), GridView.class, v -> true).getAdapter().getCount());

        tap(find(userCenter.getView(), android.widget.RelativeLayout.class, v -> v.hasOnClickListeners()));
        assertEquals(List.of(6), results);
        assertEquals(4, SDKState.State);
        waitFor(() -> gone("user_center_fragment"));
    }

    @Test
    public void clearingOtherSessionsAsksForTheEmailCodeFirst() throws Exception {
        String email = loginEmail();
        String oldDevice = CurrentUser.sDeviceToken;
        String other = server("/user/auth/v1/token_by_email_password", new JSONObject().put("email", email)
                .put("password", "Passw0rd")).getJSONObject("data").getString("token");

        entry(openProfile(), 1);
        tap(shown("clean_session_fragment"), text(com.prinoria.sdk.R.string.clearAllToken_button_ok));
        verifyEmail(email);

        waitFor(() -> gone("clean_session_fragment"));
        assertEquals(text(com.prinoria.sdk.R.string.toast_operationSuccess), toast());
        assertTrue(!TextUtils.isEmpty(CurrentUser.sDeviceToken) && !oldDevice.equals(CurrentUser.sDeviceToken));
        assertEquals(CurrentUser.sDeviceToken, UserInfo.getInstance().getDeviceToken(activity, CurrentUser.sHgId));
        assertEquals(3, server("/user/info/v1/basic?token=" + other, null).getInt("status"));
        assertEquals(0, server("/user/info/v1/basic?token=" + CurrentUser.sToken, null).getInt("status"));
    }
}
