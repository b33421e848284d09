/*
 * Wraps an optional GeeTest GT3 captcha library and checks for its classes by reflection, so the
 * host can run without it. init creates the GT3GeetestUtils instance. requestVerify builds a new
 * config and listener each time and starts the custom flow on the main thread. The listener
 * reports to a GT3VerifyCallBack: onSuccess with the dialog result, onClose when the dialog closes
 * without success, and onFailed when the library is missing or init left the utils null. The
 * isSuccess flag, shared between requestVerify and the listener, stops a close after success from
 * also counting as onClose.
 */
package com.u8.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;

import org.json.JSONException;
import org.json.JSONObject;

public class U8GT3Verify {
    /**
     * One eagerly created instance for all callers; its fields carry state from init and
     * requestVerify into the listener callbacks.
     */
    private static U8GT3Verify s_Instance = new U8GT3Verify();

    private GT3GeetestUtils gt3GeetestUtils = null;

    private GT3ConfigBean gt3ConfigBean = null;

    /**
     * Reset at each requestVerify and set in onDialogResult; onClosed reads it to decide whether
     * to report a close.
     */
    private boolean isSuccess = false;

    public static synchronized U8GT3Verify getInstance() {
        return s_Instance;
    }

    public boolean hasGT3GeetestUtilsClass() {
        boolean hasClass = false;
        try {
            // Class.forName throws ClassNotFoundException when the library is not packaged, which
            // turns into false here.
            Class.forName("com.geetest.sdk.GT3GeetestUtils");
            hasClass = true;
        } catch (ClassNotFoundException e) {
            hasClass = false;
        }
        return hasClass;
    }

    public void init(Context context) {
        // A null context or a missing library leaves gt3GeetestUtils null, and requestVerify then
        // reports onFailed from the main thread.
        if (context != null) {
            boolean hasClass = false;
            try {
                Class.forName("com.geetest.sdk.GT3GeetestUtils");
                hasClass = true;
            } catch (ClassNotFoundException e) {
                hasClass = false;
            }
            if (hasClass) {
                gt3GeetestUtils = new GT3GeetestUtils(context);
            }
        }
    }

    public void onConfigurationChanged() {
        if (hasGT3GeetestUtilsClass() == true && gt3GeetestUtils != null) {
            // Runs only once init has created the utils; otherwise a configuration change is
            // ignored.
            gt3GeetestUtils.changeDialogLayout();
        }
    }

    public void onDestroy() {
        if (hasGT3GeetestUtilsClass() == true) {
            if (gt3GeetestUtils != null) {
                gt3GeetestUtils.destory();
            }
        }
    }

    public void requestVerify(final String params, final GT3VerifyCallBack gt3VerifyCallBack) {
        // Cleared first so a success from an earlier request cannot hide this request's close.
        isSuccess = false;
        boolean hasClass = false;
        try {
            Class.forName("com.geetest.sdk.GT3ConfigBean");
            hasClass = true;
        } catch (ClassNotFoundException e) {
            hasClass = false;
        }
        // Without the config class the caller gets onFailed at once, and no config or listener is
        // built.
        if (hasClass == false) {
            gt3VerifyCallBack.onFailed();
            return;
        }
        try {
            gt3ConfigBean = new GT3ConfigBean();
            gt3ConfigBean.setPattern(1);
            gt3ConfigBean.setCanceledOnTouchOutside(false);
            gt3ConfigBean.setLang(null);
            gt3ConfigBean.setTimeout(10000);
            gt3ConfigBean.setWebviewTimeout(10000);
            gt3ConfigBean.setListener(new GT3Listener() {
                @Override
                public void onDialogResult(String result) {
                    // The success dialog is shown and isSuccess is set before onSuccess, so the
                    // close that follows is not reported as onClose.
                    if (gt3GeetestUtils != null && gt3VerifyCallBack != null) {
                        gt3GeetestUtils.showSuccessDialog();
                        isSuccess = true;
                        gt3VerifyCallBack.onSuccess(result);
                    }
                }

                @Override
                public void onStatistics(String result) {

                }

                @Override
                public void onClosed(int num) {
                    // The close code num is ignored: a close after success is silent, and any
                    // other close becomes onClose.
                    if (gt3VerifyCallBack != null) {
                        if (isSuccess == false) {
                            gt3VerifyCallBack.onClose();
                        }
                    }
                }

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFailed(GT3ErrorBean gt3ErrorBean) {

                }

                @Override
                public void onButtonClick() {
                    if (gt3GeetestUtils != null && gt3ConfigBean != null) {
                        JSONObject jsonObject = null;
                        try {
                            // params is parsed only here, at button time; if parsing fails,
                            // jsonObject stays null and null is passed to setApi1Json.
                            jsonObject = new JSONObject(params);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gt3ConfigBean.setApi1Json(jsonObject);
                        // Starts verification with the api1 JSON that was just set on the shared
                        // config.
                        gt3GeetestUtils.getGeetest();
                    }
                }

                @Override
                public void onReceiveCaptchaCode(int code) {

                }

                @Override
                public void onWindowFocusChanged(Dialog dialog, boolean hasFocus) {
                    if (dialog != null) {
                        // Hides the bars again with sticky immersive flags each time the captcha
                        // dialog's focus changes, then makes it focusable.
                        dialog.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }

                @Override
                public void actionBeforeDialogShow(Dialog dialog) {
                    if (dialog != null) {
                        // Sets FLAG_NOT_FOCUSABLE, the same flag SplashProtocolConfirmExitDialog.show
                        // sets before showing. It is cleared only after the bars are hidden again.
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }

                @Override
                public void actionAfterDialogShow(Dialog dialog) {
                    if (dialog != null) {
                        // Counterpart of actionBeforeDialogShow: once the dialog is visible, the
                        // bars are hidden with sticky immersive flags.
                        dialog.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }
            });

            // init and startCustomFlow are posted to the main thread, and gt3GeetestUtils is
            // checked when the posted task runs, not when requestVerify is called.
            U8SDK.getInstance().runOnMainThread(() -> {
                if (gt3GeetestUtils != null) {
                    gt3GeetestUtils.init(gt3ConfigBean);
                    gt3GeetestUtils.startCustomFlow();
                } else {
                    if (gt3VerifyCallBack != null) {
                        gt3VerifyCallBack.onFailed();
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the config is only printed, and no callback method is
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Results of requestVerify; onSuccess carries the result string passed to onDialogResult.
     */
    public interface GT3VerifyCallBack {
        void onSuccess(String result);

        void onFailed();

        void onClose();
    }
}
