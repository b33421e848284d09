/*
 * Static helpers shared across the SDK. Most dialog openers build a Bundle of arguments, create a
 * fragment, attach a callback and pass it to the private show, which adds it by tag to the
 * Activity's FragmentManager and does nothing for any other kind of Context. Server replies are
 * parsed into ResponseData. Input checks are regular expressions, and screen sizes scale design
 * units by the display's long or short side. isFastClick keeps the time of the last allowed click
 * in a static field that every caller shares.
 */
package com.prinoria.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.ViewGroup;

import com.prinoria.sdk.base.ui.IntegrityTokenDialog;
import com.prinoria.sdk.base.ui.TipFragment;
import com.prinoria.sdk.base.ui.ToastFragment;
import com.prinoria.sdk.base.ui.WelcomeLayoutView;
import com.prinoria.sdk.callback.DialogLifeCycleListener;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GLDialogCallBack;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.login.ui.DeleteRoleTipsFragment;
import com.prinoria.sdk.module.login.ui.EmailVerifyFragment;
import com.prinoria.sdk.module.login.ui.GuestTokenErrorFragment;
import com.prinoria.sdk.module.login.ui.ProtocolRetentionFragment;
import com.prinoria.sdk.module.pay.ui.PaySuccessTipsFragment;
import com.prinoria.sdk.module.usercenter.bean.ThirdParty;
import com.prinoria.sdk.module.usercenter.ui.AgreementFragment;
import com.prinoria.sdk.module.usercenter.ui.AssociatedAccountFragment;
import com.prinoria.sdk.module.usercenter.ui.ChangeBindEmailFragment;
import com.prinoria.sdk.module.usercenter.ui.DeleteAccountFragment;
import com.prinoria.sdk.module.usercenter.ui.DeleteAccountProtocolFragment;
import com.prinoria.sdk.module.usercenter.ui.DeleteAccountResultFragment;
import com.prinoria.sdk.statistic.EventPageTracker;

import org.json.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Shared helpers of the account SDK: server replies, the openers of its dialog pages, input
 * checks, screen sizes and kept preferences.
 */
public class Util {
    /**
     * The minimum gap in milliseconds that isFastClick needs between two allowed clicks.
     */
    private static final long FAST_CLICK_DELAY_TIME = 1000;
    /**
     * The welcome view is removed this many milliseconds after it is added.
     */
    private static final long WELCOME_SHOW_TIME = 3000;
    /**
     * Exactly six ASCII digits: "012345" passes, "12345" and "1234567" fail.
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{6}$");
    /**
     * 6 to 20 printable ASCII characters from '!' to '~', which leaves out the space: "abc123"
     * passes, "abc 123" fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
    private static long sLastClickTime = 0;

    /**
     * A server reply {status, msg, data}; data is handed on as JSON text ("" when absent).
     */
    public static class ResponseData {
        private final int mStatus;
        private final String mMsg;
        private final String mData;

        /**
         * Package-private, so outside code gets instances only from getResponseFromJson.
         */
        ResponseData(int status, String msg, String data) {
            mStatus = status;
            mMsg = msg;
            mData = data;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getMsg() {
            return mMsg;
        }

        /**
         * "" when data was absent or JSON null. An object or array comes back as its JSON text, so
         * {"status":0,"data":{"a":1}} gives {"a":1}.
         */
        public String getData() {
            return mData;
        }
    }

    /**
     * Null when the text is no JSON object with a status.
     */
    public static ResponseData getResponseFromJson(String json) {
        // Null and "" return null without any parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // opt gives null for a missing key and JSONObject.NULL for an explicit null; both
            // become "" below.
            Object data = object.opt("data");
            // getInt throws when status is missing or not a number, which ends in the null return.
            // A missing msg becomes "".
            return new ResponseData(object.getInt("status"), object.optString("msg"),
                    data == null || data == JSONObject.NULL ? "" : data.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Values kept across starts, in the account SDK's own preferences file.
     */
    public static class PreferencesTools {
        private static final String FILE_NAME = "gfsdk_preferences";

        /**
         * MODE_PRIVATE keeps the file readable only by this app.
         */
        private static SharedPreferences get(Context context) {
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        /**
         * apply saves in the background, but reads right after it already see the new value.
         */
        public static void addString(Context context, String key, String value) {
            get(context).edit().putString(key, value).apply();
        }

        public static String getString(Context context, String key) {
            // A missing key reads as "".
            return get(context).getString(key, "");
        }

        public static void remove(Context context, String key) {
            get(context).edit().remove(key).apply();
        }

        public static void addBool(Context context, String key, boolean value) {
            get(context).edit().putBoolean(key, value).apply();
        }

        public static boolean getBoolean(Context context, String key, boolean defValue) {
            return get(context).getBoolean(key, defValue);
        }
    }

    /**
     * Non-Activity contexts are dropped without notice. commitAllowingStateLoss lets the add go
     * through even after the Activity has saved its state, where commit would throw.
     */
    private static void show(Context context, Fragment fragment, String tag) {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    /**
     * A null or empty message shows nothing.
     */
    public static void ToastMessage(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastFragment fragment = new ToastFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        show(context, fragment, "toast_fragment");
    }

    /**
     * The Bundle keys here are the ones TipFragment reads, so renaming one on either side breaks
     * the dialog.
     */
    private static void showTipFragment(Context context, String title, String content, int icon, boolean isDouble,
                                        boolean isClear, FragmentResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putInt("icon", icon);
        bundle.putBoolean("double", isDouble);
        bundle.putBoolean("clear", isClear);
        TipFragment fragment = new TipFragment();
        fragment.setArguments(bundle);
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "tip_fragment");
    }

    public static void showTips(Context context, String title, String content, int icon, boolean isDouble,
                                boolean isClear, FragmentResultCallback callback) {
        showTipFragment(context, title, content, icon, isDouble, isClear, callback);
    }

    /**
     * Gives the same result as showTips with the same arguments, as do the three variants below.
     */
    public static void showPayCheckFailedTips(Context context, String title, String content, int icon, boolean isDouble,
                                              boolean isClear, FragmentResultCallback callback) {
        showTipFragment(context, title, content, icon, isDouble, isClear, callback);
    }

    public static void showPayQueryFailedTips(Context context, String title, String content, int icon, boolean isDouble,
                                              boolean isClear, FragmentResultCallback callback) {
        showTipFragment(context, title, content, icon, isDouble, isClear, callback);
    }

    public static void showDeviceDeletionCheckTips(Context context, String title, String content, int icon, boolean isDouble,
                                                   boolean isClear, FragmentResultCallback callback) {
        showTipFragment(context, title, content, icon, isDouble, isClear, callback);
    }

    public static void showBanAccountTips(Context context, String title, String content, int icon, boolean isDouble,
                                          boolean isClear, FragmentResultCallback callback) {
        showTipFragment(context, title, content, icon, isDouble, isClear, callback);
    }

    /**
     * Always uses icon 0 and clear false; only the title, content and one-or-two-button choice
     * vary.
     */
    public static void showDeleteAccountTips(Context context, String title, String content, boolean isDouble,
                                             FragmentResultCallback callback) {
        showTipFragment(context, title, content, 0, isDouble, false, callback);
    }

    public static void showCleanTips(Context context, String title, String content, boolean isDouble, boolean isClear,
                                     FragmentResultCallback callback) {
        showTipFragment(context, title, content, 0, isDouble, isClear, callback);
    }

    /**
     * The caller provides the whole argument Bundle, and the results come through GLDialogCallBack
     * and the lifecycle listener instead of a FragmentResultCallback.
     */
    public static void showTipsWithArguments(Context context, Bundle arguments, GLDialogCallBack dialogCallBack,
                                             DialogLifeCycleListener lifeCycleListener) {
        TipFragment fragment = new TipFragment();
        fragment.setArguments(arguments);
        fragment.setDialogCallBack(dialogCallBack);
        fragment.setDialogLifeCycleListener(lifeCycleListener);
        show(context, fragment, "tip_fragment");
    }

    public static void showDeleteRoleTips(Context context, String title, String content, boolean isDouble,
                                          FragmentResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        // Takes a snapshot of the top page in EventPageTracker at call time; it is "" when no page
        // is on the stack.
        bundle.putString("current_page", EventPageTracker.getCurrentPage());
        DeleteRoleTipsFragment fragment = new DeleteRoleTipsFragment();
        fragment.setArguments(bundle);
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "delete_role_tips_fragment");
    }

    public static void showIntegrityTokenTips(Context context, int status, FragmentResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        IntegrityTokenDialog dialog = new IntegrityTokenDialog();
        dialog.setArguments(bundle);
        dialog.setFragmentResultCallback(callback);
        show(context, dialog, "integrity_token_dialog");
    }

    public static void showHasPaidTips(Context context, FragmentResultCallback callback) {
        PaySuccessTipsFragment fragment = new PaySuccessTipsFragment();
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "pay_success_tips_fragment");
    }

    /**
     * Lays the view over the Activity's content root and removes it after WELCOME_SHOW_TIME. It
     * does nothing when the Context is not an Activity or has no content view.
     */
    public static void showWelcomeView(Context context, String name) {
        if (!(context instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // A null name is shown as "".
        WelcomeLayoutView view = new WelcomeLayoutView(context, name == null ? "" : name);
        content.addView(view);
        // The removal runs through the view's own message queue, 3000 ms after this call.
        view.postDelayed(() -> content.removeView(view), WELCOME_SHOW_TIME);
    }

    public static void showEmailVerifyFragment(Context context, int type, FragmentResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        EmailVerifyFragment fragment = new EmailVerifyFragment();
        fragment.setArguments(bundle);
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "email_verify_fragment");
    }

    public static void ProtocolPromptFragment(Context context, boolean isAuto, boolean isUpdate, boolean isBackGround,
                                              FragmentResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("auto", isAuto);
        bundle.putBoolean("update", isUpdate);
        bundle.putBoolean("background", isBackGround);
        // The fragment type is named in full because it is not among the imports.
        com.prinoria.sdk.module.login.ui.ProtocolPromptFragment fragment = new com.prinoria.sdk.module.login.ui.ProtocolPromptFragment();
        fragment.setArguments(bundle);
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "protocol_prompt_fragment");
    }

    public static void GuestTokenErrorFragment(Context context, FragmentResultCallback callback) {
        GuestTokenErrorFragment fragment = new GuestTokenErrorFragment();
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "guest_token_error_fragment");
    }

    public static void showProtocolRetentionFragment(Context context, FragmentResultCallback callback) {
        ProtocolRetentionFragment fragment = new ProtocolRetentionFragment();
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "protocol_retention_fragment");
    }

    public static void showDeleteAccountProtocolTips(Context context, FragmentResultCallback callback) {
        DeleteAccountProtocolFragment fragment = new DeleteAccountProtocolFragment();
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "delete_account_protocol_fragment");
    }

    public static void showDeleteAccountResultDialog(Context context, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        DeleteAccountResultFragment fragment = new DeleteAccountResultFragment();
        fragment.setArguments(bundle);
        show(context, fragment, "delete_account_result_fragment");
    }

    public static void showDeleteAccountFragment(Context context, FragmentResultCallback callback) {
        DeleteAccountFragment fragment = new DeleteAccountFragment();
        fragment.setFragmentResultCallback(callback);
        show(context, fragment, "delete_account_fragment");
    }

    public static void showBindEmail(Context context, FragmentResultCallback callback) {
        ChangeBindEmailFragment fragment = new ChangeBindEmailFragment();
        // This fragment takes its callback through setCallback rather than
        // setFragmentResultCallback.
        fragment.setCallback(callback);
        show(context, fragment, "change_bind_email_fragment");
    }

    public static void showAssociatedAccountFragment(Context context, List<ThirdParty> list, FragmentResultCallback callback) {
        // Hands the work to the fragment's own static show, so the Activity check in the private
        // show here does not apply.
        AssociatedAccountFragment.show(context, list, callback);
    }

    public static void showAgreementFragment(Context context, String title, String url) {
        AgreementFragment.show(context, title, url);
    }

    public static boolean isEmail(String email) {
        // Null or empty is false before the platform's email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPassWord(String password) {
        // Null is false instead of reaching the matcher.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isVerifyCode(String code) {
        return code != null && VERIFY_CODE.matcher(code).matches();
    }

    /**
     * No account kept on this device yet: the login starts on the email page.
     */
    public static boolean isFirstLogin() {
        // Reads how many users UserInfo has cached; any count above zero means this is not the
        // first login.
        return UserInfo.getInstance().getCacheUserSize() == 0;
    }

    /**
     * True when the click may go ahead: more than a second after the last one allowed.
     */
    public static boolean isFastClick() {
        // Traced: last allowed click at 5000 ms. A click at 5800 gives a gap of 800, below 1000,
        // so it returns false and keeps 5000. A click at 6000 gives exactly 1000, which is allowed
        // and becomes the new last click.
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < FAST_CLICK_DELAY_TIME) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    /**
     * A server time in seconds as the current language writes a date and time.
     */
    public static String formatData(long ts) {
        // Seconds become milliseconds before formatting: ts 60 becomes 60000.
        return DateUtils.formatDate(ts * 1000L, true);
    }

    /**
     * Pixels for a size on a 1920-wide design, scaled to the screen's long side.
     */
    public static int calPxByScreenWidth(Context context, float width) {
        // Traced: width 960 on a 2400x1080 display uses the long side 2400, so 960/1920*2400 =
        // 1200 px, cut down to a whole number.
        return (int) ((width / 1920.0f) * getWidth(context, 1));
    }

    /**
     * Pixels for a text size on a 320 design, scaled to the screen's short side.
     */
    public static int sp2Pixel(Context context, float sp) {
        // Traced: sp 16 on a 2400x1080 display uses the short side 1080, so 16/320*1080 = 54 px.
        return (int) ((sp / 320.0f) * getHeight(context, 1));
    }

    public static int getWidth(Context context, double percent) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the larger side gives the same result in portrait and landscape; percent 0.5 on
        // 2400 gives 1200, with any fraction dropped.
        return (int) (Math.max(dm.heightPixels, dm.widthPixels) * percent);
    }

    public static int getHeight(Context context, double percent) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The smaller side, so a 1080x2400 display gives 1080 in either orientation.
        return (int) (Math.min(dm.heightPixels, dm.widthPixels) * percent);
    }
}
