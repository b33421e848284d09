/*
 * Checks the user centre opened by GameSDKImpl.openProfile. Each test logs in an account through a
 * LoginApi request followed by autoLogin, opens the centre, and walks its pages by tapping views
 * found by text or id. It then checks toasts, CurrentUser fields and the server's answers, read
 * back through LoginKit.reply. The helpers share static state: lastTap spaces taps apart in real
 * time, and results collects the codes openProfile's callback reports. Mailed codes come from
 * LoginKit.mailed, and Twitter sign-ins finish by redirecting the oauth page's WebView to
 * SDKConfig.CALLBACK_URL with a token.
 */
package com.prinoria.sdk.module.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.prinoria.sdk.LoginKit.find;
import static com.prinoria.sdk.LoginKit.mailed;
import static com.prinoria.sdk.LoginKit.reply;
import static com.prinoria.sdk.LoginKit.waitFor;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prinoria.sdk.FreshProcess;
import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.LoginKit;
import com.prinoria.sdk.R;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.constant.SDKState;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.DeviceToken;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


/**
 * The user centre's jobs, each from GameSDKImpl.openProfile with a logged-in account, against the
 * account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    static final String APP = "usercenter-test";
    private final GameSDKImpl sdk = GameSDKImpl.getInstance();
    Activity activity;
    /**
     * Codes reported by openProfile's callback, in order. Tests compare it with List.of(6) after
     * closing, so it must hold nothing else.
     */
    final List<Integer> results = new ArrayList<>();

    @Before
    public void initialised() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreshProcess.start();
        // Clearing both before init means the wait below passes only once this init has set the
        // customer-service URL. A value left by an earlier test could otherwise end it too early.
        SDKConfig.sCustomerServiceUrl = null;
        SDKConst.isCancelAccount = false;
        assertEquals(0, sdk.init(activity, APP, () -> { }));
        waitFor(() -> !TextUtils.isEmpty(SDKConfig.sCustomerServiceUrl));
    }

    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    // ---- logged-in accounts, by the SDK's own login requests

    /** An email account whose device is verified; returns its email. */
    String loginEmail() throws Exception {
        String email = newEmail();
        String deviceToken = UUID.randomUUID().toString();
        // The account is created with the device token already on the server, and the same token
        // is stored locally under its hgId. The email login then finds this device verified.
        String hgId = reply("/stub/user", new JSONObject().put("email", email).put("password", "Passw0rd")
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
        reply("/stub/user", new JSONObject().put("isLatestUserAgreement", true).put("nickName", "tw")
                .put("thirdParty", new JSONObject().put("5", id)));
        // The account is created with the id under key "5" of thirdParty, and requestThirdLoginApi
        // signs in with it.
        login(cb -> LoginApi.getInstance().requestThirdLoginApi(activity, 5, 5, id, EventProperty.obtain(""), cb));
        return id;
    }

    private interface Request1 {
        /**
         * Lets login() take any LoginApi call that reports through a GFSDKCallback.
         */
        void send(com.prinoria.sdk.callback.GFSDKCallback cb);
    }

    /** Logs in by the request, then by GameSDKImpl.autoLogin as the game's next start would. */
    private void login(Request1 request) throws Exception {
        // A one-element array, so the lambdas can write the code. -1 marks that nothing has been
        // reported yet.
        int[] code = {-1};
        request.send((c, msg) -> code[0] = c);
        // The request is done when it reports 200001. The code is then reset, so the next wait
        // sees only autoLogin's report.
        waitFor(() -> code[0] == 200001);
        code[0] = -1;
        assertEquals(0, sdk.autoLogin(activity, (c, msg) -> code[0] = c));
        waitFor(() -> code[0] == 0);
        // autoLogin must report 0 and leave the state at 4, which the user-centre tests start
        // from.
        assertEquals(4, SDKState.State);
    }

    // ---- the screens

    /** Opens the user centre as the game does; results go to {@link #results}. */
    Fragment openProfile() throws Exception {
        // openProfile must return 0 before the centre's fragment is awaited.
        assertEquals(0, sdk.openProfile(activity, (code, msg) -> results.add(code)));
        return shown("user_center_fragment");
    }

    /** The fragment of the tag once it is showing. */
    Fragment shown(String tag) throws Exception {
        // Waits until the fragment is added and has a view, because callers search getView() at
        // once. The fragment is then looked up again to return it.
        waitFor(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.isAdded() && f.getView() != null;
        });
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    boolean gone(String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        // True when the tag is missing or the fragment is no longer added. Unlike shown, it does
        // not wait.
        return f == null || !f.isAdded();
    }

    /** Whether a toast with the text is showing. */
    boolean toasted(String text) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Checks every toast_fragment by its msg argument without waiting, so callers poll it
            // through waitFor.
            if ("toast_fragment".equals(f.getTag()) && text.equals(f.getArguments().getString("msg"))) return true;
        }
        return false;
    }

    /** The last toast's text. */
    String toast() throws Exception {
        // Waits for a toast_fragment to be showing, then returns its msg argument.
        return shown("toast_fragment").getArguments().getString("msg");
    }

    static List<EditText> fields(Fragment fragment) {
        List<EditText> list = new ArrayList<>();
        // EditTexts are collected depth-first in view order, and fill relies on that order to
        // match values to fields.
        collect(fragment.getView(), list);
        return list;
    }

    private static void collect(View view, List<EditText> list) {
        // The check goes on after a match, so the children of an EditText that is also a ViewGroup
        // are searched too.
        if (view instanceof EditText) list.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), list);
        }
    }

    /**
     * Wall-clock time of the last tap or entry, shared by every test in the class.
     */
    private static long lastTap;

    /**
     * Taps the view (or the nearest clickable one holding it) as a user would: not at once after
     * the last tap, which the screens' double-tap guards drop (they go by the real clock).
     */
    static void tap(View view) throws InterruptedException {
        assertNotNull(view);
        // Sleeps until 350 ms have passed since the last tap. For example, a last tap at 1000 and
        // a current time of 1200 sleep 150 ms; Math.max makes it 0 once 350 have passed. The 1100
        // ms looper idle then runs delayed work before the click.
        Thread.sleep(Math.max(0, lastTap + 350 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Idling after the click runs the work the click posted before the caller looks for the
        // next page.
        ShadowLooper.idleMainLooper();
    }

    static void tap(Fragment fragment, String text) throws InterruptedException {
        // Taps the first TextView whose whole text equals text.
        tap(find(fragment.getView(), TextView.class, v -> text.equals(v.getText().toString())));
    }

    static void tapId(Fragment fragment, int id) throws InterruptedException {
        tap(fragment.getView().findViewById(id));
    }

    /** Taps the user centre's entry at the position. */
    static void entry(Fragment userCenter, int position) throws InterruptedException {
        GridView grid = find(userCenter.getView(), GridView.class, v -> true);
        // Entries keep 550 ms from the last tap, more than tap's 350.
        Thread.sleep(Math.max(0, lastTap + 550 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        // The item view is made anew by the adapter for position, and position is also passed as
        // the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }

    String text(int resId) {
        return activity.getString(resId);
    }

    /** Types the mailed code into the email check and confirms it. */
    void verifyEmail(String email) throws Exception {
        Fragment verify = shown("email_verify_fragment");
        // The code goes into the first field of the email-check page, and its OK button is found
        // by id.
        fields(verify).get(0).setText(mailed(email));
        tapId(verify, R.id.gf_sdk_email_verify_btn_ok);
    }

    /** Fills a form's fields in order. */
    static void fill(Fragment fragment, String... values) {
        List<EditText> fields = fields(fragment);
        // Only as many fields as values are set, from the first. A second fill with more values
        // writes over the earlier ones.
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    }

    /** Signs in on the provider's page that ThirdLogin opened (Twitter), as the user of the id. */
    void signIn(String id) throws Exception {
        // The root view of the oauth fragment is taken to be the WebView.
        WebView page = (WebView) shown("oauth_fragment").getView();
        // The callback URL gets token=id, and the redirect completes the sign-in as that user.
        Uri back = Uri.parse(SDKConfig.CALLBACK_URL).buildUpon().appendQueryParameter("token", id).build();
        LoginKit.redirect(page, back);
    }

    /** Confirms the tip dialog on top. */
    void confirmTip() throws Exception {
        tap(shown("tip_fragment"), text(R.string.loginGuestExpired_button_ok));
    }

    /** The bound third-party channels, as the server keeps them. */
    static String boundChannels() throws Exception {
        // Returns the server's JSON array as text, so tests compare strings such as
        // "[{\"channelId\":5}]".
        return reply("/user/info/v1/third_party/list", new JSONObject().put("token", CurrentUser.sToken))
                .getJSONObject("data").getJSONArray("thirdParty").toString();
    }

    /** Verifies another phone for the email account, as its own login would; returns its device token. */
    static String otherDevice(String email, String model) throws Exception {
        // Gets a token by password, asks for a mail with type 2, then trades the mailed code, the
        // model and platform 1 for a device token. Each call adds one device to the account on the
        // server.
        String token = reply("/user/auth/v1/token_by_email_password", new JSONObject().put("email", email)
                .put("password", "Passw0rd")).getJSONObject("data").getString("token");
        reply("/user/info/v1/send_email", new JSONObject().put("token", token).put("type", 2));
        return reply("/user/info/v1/device_token_by_email", new JSONObject().put("token", token).put("code", mailed(email))
                .put("deviceModel", model).put("platform", 1)).getJSONObject("data").getString("deviceToken");
    }

    static int devicesOnServer() throws Exception {
        // Counts the server's device list for the current token and device token.
        return reply("/user/info/v1/device_token_list", new JSONObject().put("token", CurrentUser.sToken)
                .put("deviceToken", CurrentUser.sDeviceToken)).getJSONObject("data").getJSONArray("devices").length();
    }

    @Test
    public void closingTheUserCenterReportsSix() throws Exception {
        loginEmail();
        Fragment userCenter = openProfile();
        // A second openProfile while the centre is open returns 2, and an email account's grid has
        // 4 entries.
        assertEquals(2, sdk.openProfile(activity, (code, msg) -> results.add(code)));
        assertEquals(4, find(userCenter.getView(), GridView.class, v -> true).getAdapter().getCount());

        // The close control is the first RelativeLayout with a click listener. Closing reports 6
        // and leaves the state at 4.
        tap(find(userCenter.getView(), android.widget.RelativeLayout.class, v -> v.hasOnClickListeners()));
        assertEquals(List.of(6), results);
        assertEquals(4, SDKState.State);
        waitFor(() -> gone("user_center_fragment"));
    }

    @Test
    public void clearingOtherSessionsAsksForTheEmailCodeFirst() throws Exception {
        String email = loginEmail();
        String oldDevice = CurrentUser.sDeviceToken;
        // A second password login makes another session, whose token must be cleared.
        String other = reply("/user/auth/v1/token_by_email_password", new JSONObject().put("email", email)
                .put("password", "Passw0rd")).getJSONObject("data").getString("token");

        entry(openProfile(), 1);
        tap(shown("clean_session_fragment"), text(R.string.clearAllToken_button_ok));
        verifyEmail(email);

        waitFor(() -> gone("clean_session_fragment"));
        assertEquals(text(R.string.toast_operationSuccess), toast());
        // Clearing gives this device a new device token, and it is stored locally under the hgId.
        assertTrue(!TextUtils.isEmpty(CurrentUser.sDeviceToken) && !oldDevice.equals(CurrentUser.sDeviceToken));
        assertEquals(CurrentUser.sDeviceToken, UserInfo.getInstance().getDeviceToken(activity, CurrentUser.sHgId));
        // Afterwards the other session's token gets status 3 from /user/info/v1/basic, while the
        // current one still gets 0.
        assertEquals(3, reply("/user/info/v1/basic?token=" + other, null).getInt("status"));
        assertEquals(0, reply("/user/info/v1/basic?token=" + CurrentUser.sToken, null).getInt("status"));
    }

    @Test
    public void accountManagementCopiesTheIdAndChangesThePassword() throws Exception {
        String email = loginEmail();
        entry(openProfile(), 0);
        Fragment account = shown("account_management_fragment");
        // The first clickable ImageView copies the hgId to the clipboard.
        tap(find(account.getView(), ImageView.class, View::hasOnClickListeners));
        assertEquals(CurrentUser.sHgId, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text(R.string.toast_idCopySuccess), toast());

        // the password row's button reads Change
        View passwordRow = (View) find(account.getView(), TextView.class,
                v -> text(R.string.premiumAccountManagement_text_changePassword).equals(v.getText().toString())).getParent();
        tap(find(passwordRow, TextView.class, v -> text(R.string.premiumAccountManagement_button_changePassword).equals(v.getText().toString())));
        verifyEmail(email);
        Fragment pass = shown("change_pass_fragment");
        fill(pass, "N3wPassw0rd", "N3wPassw0rd");
        // The change-password page confirms with the basicBindEmail_button_ok text.
        tap(pass, text(R.string.basicBindEmail_button_ok));
        waitFor(() -> gone("change_pass_fragment"));
        assertEquals(text(R.string.toast_changePasswordSuccess), toast());
        // Status 0 for a password login with the new password shows the server kept it.
        assertEquals(0, reply("/user/auth/v1/token_by_email_password", new JSONObject().put("email", email)
                .put("password", "N3wPassw0rd")).getInt("status"));
    }

    @Test
    public void anEmailAccountChangesItsEmail() throws Exception {
        String email = loginEmail();
        String newEmail = newEmail();
        entry(openProfile(), 0);
        Fragment account = shown("account_management_fragment");
        tap(account, text(R.string.premiumAccountManagement_text_changeEmail));
        verifyEmail(email);

        Fragment change = shown("change_bind_email_fragment");
        fill(change, newEmail);
        // The first fill holds only the new address so the code can be sent. The second fill adds
        // the mailed code.
        tap(change, text(R.string.changeEmail_button_emailSend));
        fill(change, newEmail, mailed(newEmail));
        tap(change, text(R.string.changeEmail_button_ok));
        waitFor(() -> gone("change_bind_email_fragment"));
        assertEquals(newEmail, CurrentUser.sEmail);
        assertEquals(text(R.string.toast_bindSuccess), toast());
        // The same account-page instance now shows the new email.
        assertNotNull(find(account.getView(), TextView.class, v -> newEmail.equals(v.getText().toString())));
        assertEquals(0, reply("/user/auth/v1/token_by_email_password", new JSONObject().put("email", newEmail)
                .put("password", "Passw0rd")).getInt("status"));
    }

    @Test
    public void aThirdPartyAccountBindsAnEmail() throws Exception {
        loginThirdParty();
        String email = newEmail();
        entry(openProfile(), 0);
        Fragment account = shown("account_management_fragment");
        tap(account, text(R.string.basicBindEmail_title));

        Fragment bind = shown("bind_email_fragment");
        fill(bind, email);
        tap(bind, text(R.string.basicBindEmail_button_emailSend));
        // The bind form's fields in view order: email, code, password and its repeat.
        fill(bind, email, mailed(email), "Passw0rd1", "Passw0rd1");
        tap(bind, text(R.string.basicBindEmail_button_ok));
        waitFor(() -> gone("bind_email_fragment"));
        assertEquals(email, CurrentUser.sEmail);
        // Binding an email turns the account's login type to 1.
        assertEquals(1, CurrentUser.sLoginType);
        // the page now shows the email account's rows, and the account logs in by email on this device
        assertNotNull(find(account.getView(), TextView.class, v -> email.equals(v.getText().toString())));
        String token = reply("/user/auth/v1/token_by_email_password", new JSONObject().put("email", email)
                .put("password", "Passw0rd1")).getJSONObject("data").getString("token");
        // The new email and password get a token, and that token grants this device's token,
        // status 0.
        assertEquals(0, reply("/user/oauth2/v2/grant", new JSONObject().put("token", token).put("appCode", APP)
                .put("deviceToken", CurrentUser.sDeviceToken)).getInt("status"));
    }

    @Test
    public void aGuestBindsANewEmailAndKeepsItsPlayer() throws Exception {
        loginGuest();
        // sUid is kept so the guest's player can be compared after binding.
        String openId = CurrentUser.sUid;
        String email = newEmail();
        entry(openProfile(), 0);
        Fragment account = shown("account_management_fragment");
        tap(account, text(R.string.guestBindEmail_title));

        Fragment check = shown("guest_check_email_fragment");
        fill(check, email);
        tap(check, text(R.string.guestBindEmail_button_emailSend));
        fill(check, email, mailed(email));
        tap(check, text(R.string.guestBindEmail_button_ok));
        // A new address leads on to change_pass_fragment to set a password, unlike an address
        // already registered.
        Fragment pass = shown("change_pass_fragment");
        fill(pass, "Passw0rd2", "Passw0rd2");
        tap(pass, text(R.string.basicBindEmail_button_ok));

        waitFor(() -> gone("guest_check_email_fragment"));
        assertEquals(text(R.string.toast_bindSuccess), toast());
        assertEquals(1, CurrentUser.sLoginType);
        assertEquals(email, CurrentUser.sEmail);
        // The bound account keeps the guest's sUid.
        assertEquals(openId, CurrentUser.sUid);
        assertNotNull(find(account.getView(), TextView.class, v -> email.equals(v.getText().toString())));
    }

    @Test
    public void associatedAccountsBindAndUnbindTwitter() throws Exception {
        loginEmail();
        String id = "tw-" + UUID.randomUUID();
        entry(openProfile(), 0);
        tap(shown("account_management_fragment"), text(R.string.premiumAccountManagement_text_associatedAccount));
        Fragment associated = shown("associated_account_fragment");
        for (String name : new String[]{"Google", "Facebook", "Apple", "Twitter"}) {
            // All four channels are listed, bound or not.
            assertNotNull(name, find(associated.getView(), TextView.class, v -> name.equals(v.getText().toString())));
        }

        View twitter = (View) find(associated.getView(), TextView.class, v -> "Twitter".equals(v.getText().toString())).getParent();
        tap(find(twitter, TextView.class, v -> text(R.string.associatedAccount_button_bind).equals(v.getText().toString())));
        signIn(id);
        // The unbind button appearing means the bind finished, and the server then lists channel 5
        // alone.
        waitFor(() -> find(associated.getView(), TextView.class, v -> text(R.string.associatedAccount_button_unbind).equals(v.getText().toString())) != null);
        assertEquals("[{\"channelId\":5}]", boundChannels());

        View row = (View) find(associated.getView(), TextView.class, v -> "Twitter".equals(v.getText().toString())).getParent();
        Thread.sleep(1000); // ThirdLogin takes no second sign-in within a second
        tap(find(row, TextView.class, v -> text(R.string.associatedAccount_button_unbind).equals(v.getText().toString())));
        signIn(id);
        // Unbinding takes the same sign-in, and the server's list is then empty.
        waitFor(() -> find(associated.getView(), TextView.class, v -> text(R.string.associatedAccount_button_unbind).equals(v.getText().toString())) == null);
        assertEquals("[]", boundChannels());
    }

    @Test
    public void agreementsOpenInTheWebPage() throws Exception {
        loginEmail();
        entry(openProfile(), 2);
        tap(shown("terms_agreement_fragment"), text(R.string.accountCenterAgreement_privacy));
        Fragment page = shown("agreement_fragment");
        // The privacy page loads SDKConfig.sPrivacyUrl into its WebView, and the title matches the
        // tapped entry.
        assertEquals(SDKConfig.sPrivacyUrl, Shadows.shadowOf(find(page.getView(), WebView.class, v -> true)).getLastLoadedUrl());
        assertTrue(SDKConfig.sPrivacyUrl.endsWith("/privacy"));
        assertNotNull(find(page.getView(), TextView.class, v -> text(R.string.accountCenterAgreement_privacy).equals(v.getText().toString())));
    }

    @Test
    public void gameManagementListsDeletesAndClearsDevices() throws Exception {
        String email = loginEmail();
        // Two more devices are registered on the server before the device page is opened, so it
        // lists both models.
        otherDevice(email, "Pixel 7");
        otherDevice(email, "Tablet 2");
        entry(openProfile(), 3);
        tap(shown("game_manager_fragment"), text(R.string.gameManagement_text_deviceManagement));
        Fragment devices = shown("advanced_management_fragment");
        assertNotNull(find(devices.getView(), TextView.class, v -> "Pixel 7".equals(v.getText().toString())));
        assertNotNull(find(devices.getView(), TextView.class, v -> "Tablet 2".equals(v.getText().toString())));

        // The view with id 4629 deletes one device. After the tip is confirmed, SDKConst.mList and
        // the server list each hold one device.
        tap(devices.getView().findViewById(4629));
        confirmTip();
        waitFor(() -> SDKConst.mList.size() == 1);
        assertEquals(text(R.string.toast_deviceClearSuccess), toast());
        assertEquals(1, devicesOnServer());

        // Clear-all, once confirmed, empties both the local list and the server's.
        tap(devices, text(R.string.premiumDeviceManagement_button_clearAll));
        confirmTip();
        waitFor(() -> SDKConst.mList.isEmpty());
        assertEquals(0, devicesOnServer());
    }

    @Test
    public void deletingTheGameDataEndsInLogout() throws Exception {
        String email = loginEmail();
        // Sets this game's openIdTimes to 8 days ago: 8 × 24 × 3600 × 1000 = 691,200,000 ms.
        reply("/stub/user", new JSONObject().put("hgId", CurrentUser.sHgId)
                .put("openIdTimes", new JSONObject().put(APP, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)));
        entry(openProfile(), 3);
        tap(shown("game_manager_fragment"), text(R.string.accountCenter_button_cancelOpenid));
        Fragment delete = shown("delete_account_fragment");
        // The first clickable ImageView is tapped before Continue, which leads on to the email
        // check.
        tap(find(delete.getView(), ImageView.class, View::hasOnClickListeners));
        tap(delete, text(R.string.cancelOpenid_button_continue));
        verifyEmail(email);
        tap(shown("delete_account_protocol_fragment"), text(R.string.cancelOpenidWarn_button_confirm));

        Fragment result = shown("delete_account_result_fragment");
        // the notice highlights the cool-down and the date the data goes
        String notice = result.getArguments().getString("content");
        // deleteCommitTs is read from a grant made now, and it must match the date the notice
        // printed.
        long commit = reply("/user/oauth2/v2/grant", new JSONObject().put("token", CurrentUser.sToken).put("appCode", APP)
                .put("deviceToken", CurrentUser.sDeviceToken)).getJSONObject("data").getLong("deleteCommitTs");
        assertEquals("15 days", notice.substring(SDKConst.sNoticeTimeStart, SDKConst.sNoticeTimeEnd));
        assertEquals(Util.formatData(commit), notice.substring(SDKConst.sNoticeCommitTimeStart, SDKConst.sNoticeCommitTimeEnd));
        // OK reports 6 and sets the state to 2. The grant then answers 102 for this token.
        tap(result, text(R.string.cancelOpenidVerify_button_ok));
        assertEquals(List.of(6), results);
        assertEquals(2, SDKState.State);
        assertEquals(102, reply("/user/oauth2/v2/grant", new JSONObject().put("token", CurrentUser.sToken).put("appCode", APP)
                .put("deviceToken", CurrentUser.sDeviceToken)).getInt("status"));
    }

    // ---- the rules the jobs rest on

    /** The user's (hgId's) openId for the game is older than the config's unbindLimitedDays. */
    void oldOpenId() throws Exception {
        reply("/stub/user", new JSONObject().put("hgId", CurrentUser.sHgId)
                .put("openIdTimes", new JSONObject().put(APP, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)));
    }

    /** From the game-management page through the deletion warning to its confirmation. */
    void askToDelete(int gameManagementEntry) throws Exception {
        // The game-management entry is at position 3 for the accounts tested here and 2 for a
        // guest, whose grid has one entry fewer.
        entry(openProfile(), gameManagementEntry);
        tap(shown("game_manager_fragment"), text(R.string.accountCenter_button_cancelOpenid));
        Fragment delete = shown("delete_account_fragment");
        tap(find(delete.getView(), ImageView.class, View::hasOnClickListeners));
        tap(delete, text(R.string.cancelOpenid_button_continue));
    }

    void confirmDeletionAndLeave() throws Exception {
        tap(shown("delete_account_protocol_fragment"), text(R.string.cancelOpenidWarn_button_confirm));
        tap(shown("delete_account_result_fragment"), text(R.string.cancelOpenidVerify_button_ok));
        assertEquals(List.of(6), results);
        assertEquals(2, SDKState.State);
    }

    @Test
    public void aGuestDeletesItsGameDataWithoutAnyCheck() throws Exception {
        loginGuest();
        Fragment userCenter = openProfile();
        // a guest has no other sessions to clear: account, agreements, game management
        assertEquals(3, find(userCenter.getView(), GridView.class, v -> true).getAdapter().getCount());
        // The guest closes the centre first, which reports 6. results is cleared so the later
        // List.of(6) check counts only the deletion.
        tap(find(userCenter.getView(), android.widget.RelativeLayout.class, View::hasOnClickListeners));
        results.clear();
        askToDelete(2);
        confirmDeletionAndLeave();
        // After deletion, a guest grant with the same guest token answers 104.
        assertEquals(104, reply("/user/oauth2/v2/guest_grant", new JSONObject().put("guestToken", CurrentUser.sGuestToken)
                .put("appCode", APP)).getInt("status"));
    }

    @Test
    public void aThirdPartyAccountSignsInAgainToDeleteItsGameData() throws Exception {
        String id = loginThirdParty();
        oldOpenId();
        askToDelete(3);
        // Confirming the tip opens the provider page, and signing in as the same id lets the
        // deletion go on.
        confirmTip();
        signIn(id);
        confirmDeletionAndLeave();
        assertEquals(102, reply("/user/oauth2/v2/grant", new JSONObject().put("token", CurrentUser.sToken).put("appCode", APP))
                .getInt("status"));
    }

    @Test
    public void gameDataYoungerThanTheLimitIsNotDeleted() throws Exception {
        loginEmail();
        askToDelete(3);
        // Without oldOpenId, the tip shows the cancel text, no email check opens, and the grant
        // still answers 0.
        assertEquals(ResourceHelper.getGfSdkDeleteAccountCancelContent(activity), shown("tip_fragment").getArguments().getString("content"));
        assertTrue(gone("email_verify_fragment"));
        assertEquals(0, reply("/user/oauth2/v2/grant", new JSONObject().put("token", CurrentUser.sToken).put("appCode", APP)
                .put("deviceToken", CurrentUser.sDeviceToken)).getInt("status"));
    }

    @Test
    public void aThirdPartyAccountClearsSessionsOnlyWithItsOwnSignIn() throws Exception {
        String id = loginThirdParty();
        // A session made from the same Twitter id, which the clearing should end.
        String other = reply("/user/auth/v1/token_by_third_party_token", new JSONObject().put("channelId", 5)
                .put("channelToken", id)).getJSONObject("data").getString("token");
        entry(openProfile(), 1);
        Fragment clean = shown("clean_session_fragment");
        tap(clean, text(R.string.clearAllToken_button_ok));
        // A different id is refused with a toast, and the other session still answers 0.
        signIn("tw-someone-else");
        waitFor(() -> toasted("This is not the account's bound sign-in."));
        assertEquals(0, reply("/user/info/v1/basic?token=" + other, null).getInt("status"));

        // The second attempt signs in as the bound id, so the page closes and the other session
        // answers 3.
        Thread.sleep(1000); // ThirdLogin takes no second sign-in within a second
        tap(clean, text(R.string.clearAllToken_button_ok));
        signIn(id);
        waitFor(() -> gone("clean_session_fragment"));
        assertEquals(3, reply("/user/info/v1/basic?token=" + other, null).getInt("status"));
    }

    @Test
    public void aWrongEmailCodeClearsNothing() throws Exception {
        String email = loginEmail();
        String other = reply("/user/auth/v1/token_by_email_password", new JSONObject().put("email", email)
                .put("password", "Passw0rd")).getJSONObject("data").getString("token");
        entry(openProfile(), 1);
        tap(shown("clean_session_fragment"), text(R.string.clearAllToken_button_ok));
        Fragment verify = shown("email_verify_fragment");
        String code = mailed(email);
        // The code typed is chosen to differ from the mailed one: "111111" if the mailed code is
        // "000000", otherwise "000000".
        fill(verify, code.equals("000000") ? "111111" : "000000");
        tapId(verify, R.id.gf_sdk_email_verify_btn_ok);
        waitFor(() -> toasted("Incorrect verification code."));
        // The check page stays open after the error, and the other session still answers 0.
        assertFalse(gone("email_verify_fragment"));
        assertEquals(0, reply("/user/info/v1/basic?token=" + other, null).getInt("status"));
    }

    @Test
    public void aGuestBindsAnExistingEmailAndTheAccountTakesItsPlayer() throws Exception {
        String email = newEmail();
        // The address already has an account, so binding it takes the guest into that account.
        String hgId = reply("/stub/user", new JSONObject().put("email", email).put("password", "Passw0rd")
                .put("isLatestUserAgreement", true)).getJSONObject("data").getString("hgId");
        loginGuest();
        String openId = CurrentUser.sUid;
        entry(openProfile(), 0);
        Fragment account = shown("account_management_fragment");
        tap(account, text(R.string.guestBindEmail_title));
        Fragment check = shown("guest_check_email_fragment");
        fill(check, email);
        tap(check, text(R.string.guestBindEmail_button_emailSend));
        fill(check, email, mailed(email));
        tap(check, text(R.string.guestBindEmail_button_ok));

        waitFor(() -> gone("guest_check_email_fragment"));
        // No password page opens, and CurrentUser now carries the existing account's hgId with the
        // guest's sUid.
        assertTrue(gone("change_pass_fragment"));
        assertEquals(hgId, CurrentUser.sHgId);
        assertEquals(1, CurrentUser.sLoginType);
        assertEquals(openId, CurrentUser.sUid);
        // The old guest token's grant now answers 101.
        assertEquals(101, reply("/user/oauth2/v2/guest_grant", new JSONObject().put("guestToken", CurrentUser.sGuestToken)
                .put("appCode", APP)).getInt("status"));
    }

    @Test
    public void anotherAccountsEmailIsNotBound() throws Exception {
        String taken = newEmail();
        // The address belongs to another account before the third-party login.
        reply("/stub/user", new JSONObject().put("email", taken).put("password", "Passw0rd"));
        loginThirdParty();
        entry(openProfile(), 0);
        tap(shown("account_management_fragment"), text(R.string.basicBindEmail_title));
        Fragment bind = shown("bind_email_fragment");
        fill(bind, taken);
        tap(bind, text(R.string.basicBindEmail_button_emailSend));
        fill(bind, taken, mailed(taken), "Passw0rd1", "Passw0rd1");
        tap(bind, text(R.string.basicBindEmail_button_ok));
        // Binding is refused with a toast. The bind page stays, login type stays 5, and no email
        // is set.
        waitFor(() -> toasted("This email is already registered."));
        assertFalse(gone("bind_email_fragment"));
        assertEquals(5, CurrentUser.sLoginType);
        assertTrue(TextUtils.isEmpty(CurrentUser.sEmail));
    }
}
