/*
 * Shows a confirmation dialog for clearing the account's sessions, then sends the clear request
 * and handles the server's reply. onCreateView builds the whole view tree in code through
 * setContentView, sizing it from mScreenWidth. The confirm button shows a loading indicator and
 * calls UserCenterApi.cleanSession with mGFSDKCallback, which parses the result, saves any
 * returned device token, or starts identity re-verification and retries the request.
 * validateCallback and the email-verification result both feed back into cleanSession, so the
 * loading indicator stays up until a final outcome is reached. The dialog also closes itself, and
 * the user center, on entering multi-window mode or on a change away from the SDK's orientation.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.bean.DeviceToken;
import com.prinoria.sdk.module.login.bean.UserInfo;
import com.prinoria.sdk.module.login.third.ThirdLogin;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanSessionFragment extends BaseFragment {
    @Override
    protected String onDialogPageName() {
        return "cacheClear";
    }

    @Override
    public String getLogTag() {
        return "CleanSessionFragment";
    }

    /**
     * Logs which path closed the dialog, so a log shows whether the back key or the cancel button
     * dismissed it. The state-loss variant lets the dismiss go through even after the host has
     * saved its state.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        dismissAllowingStateLoss();
    }

    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the dialog. The user center callback is closed
        // first, when one is registered, so the dialog is not left behind over a closed user
        // center.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An orientation equal to SDKConst.mOrientation is treated as no change and keeps the
        // dialog open. Any other orientation closes both the user center and this dialog instead
        // of rebuilding the screen-width-based layout.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root fills the whole window with the dimmed outside background, and setContentView
        // places the centred dialog inside it before the view is returned.
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentView(layout);
        return layout;
    }

    private void setContentView(RelativeLayout rl_content) {
        RelativeLayout bg = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_content.addView(bg, layoutParams);
        RelativeLayout content = new RelativeLayout(mContext);
        // The dialog is 49% of the screen width. For example, a 1080 px wide screen gives
        // (int)(1080 * 0.49) = 529 px. Every other width below is a further fraction of that same
        // 1080 * 0.49 = 529.2 value.
        RelativeLayout.LayoutParams contentLayOutParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.49), RelativeLayout.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(contentLayOutParams);
        contentLayOutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        content.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        bg.addView(content);
        {
            // 头部布局
            RelativeLayout topView = new RelativeLayout(mContext);
            // The title bar height is 17% of the dialog width: 529.2 * 0.17 = 89.96, which
            // truncates to 89 px on a 1080 px screen.
            RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.49 * 0.17));
            topView.setLayoutParams(lp_top);
            content.addView(topView);
            {
                // title
                TextView tv_title1 = new TextView(mContext);
                // This id has to be set before lp_content's BELOW rule reads topView.getId();
                // without it the content area would not sit under the title bar.
                topView.setId(R.id.gf_sdk_usercenter_rl_top);
                tv_title1.getPaint().setFakeBoldText(true);
                RelativeLayout.LayoutParams lp_tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp_tv.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp_tv.setMargins(0, 0, 0, calPxByScreenWidth(6.0f));
                tv_title1.setLayoutParams(lp_tv);
                tv_title1.setText(getLocaleString(R.string.clearAllToken_title));
                // Text sizes are given in raw pixels, so sp2Pixel's result is used as-is without a
                // second scaling.
                tv_title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14.0f));
                tv_title1.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
                topView.addView(tv_title1);


                topView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));
            }

            // content layout
            RelativeLayout contentView = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lp_content = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_content.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp_content.addRule(RelativeLayout.BELOW, topView.getId());
            contentView.setLayoutParams(lp_content);
            contentView.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
            content.addView(contentView);
            {
                // 图片
                ImageView img_icon = new ImageView(mContext);
                RelativeLayout.LayoutParams lp_icon = new RelativeLayout.LayoutParams(calPxByScreenWidth(114.0f), calPxByScreenWidth(114.0f));
                lp_icon.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp_icon.setMargins(0, calPxByScreenWidth(36.0f), 0, 0);
                int drawableId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tips_question");
                // The icon gets a fixed id so that lp_tip can place the tip text BELOW it.
                img_icon.setId(0x1302);
                img_icon.setBackgroundResource(drawableId);
                contentView.addView(img_icon, lp_icon);
                // 文本提示
                TextView tv_tip = new TextView(mContext);
                // Line spacing is 1% of the dialog width, truncated to an int: 529.2 * 0.01 =
                // 5.29, so 5 px on a 1080 px screen.
                tv_tip.setLineSpacing((int) (mScreenWidth * 0.49 * 0.01), 1.0f);
                String s = getLocaleString(R.string.clearAllToken_text_clearAllTip);
                tv_tip.setText(s);
                // The tip text is 89% of the dialog width: 529.2 * 0.89 = 470.99, so 470 px.
                RelativeLayout.LayoutParams lp_tip = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.49 * 0.89), RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp_tip.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp_tip.addRule(RelativeLayout.BELOW, img_icon.getId());
                lp_tip.setMargins(0, calPxByScreenWidth(36.0f), 0, 0);
                tv_tip.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
                tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
                tv_tip.setPadding(0, 0, 0, 0);
                contentView.addView(tv_tip, lp_tip);
                // The id is assigned after addView but before the two buttons' BELOW rules read
                // tv_tip.getId(), which is what puts both buttons under the tip.
                tv_tip.setId(0x1201);

                // 否定
                Button btn_no = new Button(mContext);
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlerDialogDismiss("btnNo");
                    }
                });
                // Each button is 42% of the dialog width with a 6% outer margin. On a 1080 px
                // screen that is 222 px buttons and 31 px margins: 2 * 222 + 2 * 31 = 506 of 529
                // px, leaving about 23 px between them. With no alignment rule, this button sits
                // at the left edge.
                RelativeLayout.LayoutParams lp_no = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.49 * 0.42), calPxByScreenWidth(90.0f));
                lp_no.setMargins((int) (mScreenWidth * 0.49 * 0.06), calPxByScreenWidth(56.0f), 0, calPxByScreenWidth(36.0f));
                lp_no.addRule(RelativeLayout.BELOW, tv_tip.getId());
                btn_no.setLayoutParams(lp_no);
                int id_btn_no = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_assist_button_bg");
                btn_no.setBackgroundResource(id_btn_no);
                btn_no.setText(getLocaleString(R.string.clearAllToken_button_cancel));
                btn_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
                btn_no.setTextColor(getColorFromResUtils("gf_sdk_button_secondary_text_color"));
                btn_no.setPadding(0, 0, 0, 0);
                btn_no.setAllCaps(false);
                contentView.addView(btn_no);


                // 确定
                Button btn_ok = new Button(mContext);
                RelativeLayout.LayoutParams lp_ok = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.49 * 0.42), calPxByScreenWidth(90.0f));
                lp_ok.addRule(RelativeLayout.BELOW, tv_tip.getId());
                // ALIGN_PARENT_RIGHT together with the right margin mirrors the cancel button's
                // left placement.
                lp_ok.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp_ok.setMargins(0, calPxByScreenWidth(56.0f), (int) (mScreenWidth * 0.49 * 0.06), calPxByScreenWidth(36.0f));
                btn_ok.setLayoutParams(lp_ok);
                int id_btn_ok = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok");
                btn_ok.setBackgroundResource(id_btn_ok);
                btn_ok.setText(getLocaleString(R.string.clearAllToken_button_ok));
                btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
                btn_ok.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
                btn_ok.setPadding(0, 0, 0, 0);
                btn_ok.setAllCaps(false);
                contentView.addView(btn_ok);

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading indicator shown here is dismissed inside mGFSDKCallback or
                        // validateCallback, depending on how the request ends.
                        LoadingUtils.getInstance().showLoading(mContext);
                        UserCenterApi.getInstance().cleanSession(mContext, mGFSDKCallback);
                    }
                });

            }

        }
    }

    /**
     * Receives the cleanSession result. A code of 0 means a response arrived and msg holds its
     * JSON; 100000 is handled as a network error carrying a message; any other code is read as
     * JSON wrapping the server body. Because the re-verification paths send their retries back
     * here, this callback can run several times for one tap.
     */
    GFSDKCallback mGFSDKCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            // The response body may carry a device token, so only the result code is logged
            LogHelper.Log("msg++++++++++++++++code=" + code);
            String message = "";
            if (code == 0) {
                Util.ResponseData res = Util.getResponseFromJson(msg);
                // A null parse of a code-0 response is reported as a generic network error.
                if (res != null) {
                    try {
                        int resultCode = res.getStatus();
                        // Status 0 means the sessions were cleared. If the data holds a non-empty
                        // deviceToken, it replaces CurrentUser.sDeviceToken, the current user is
                        // saved again, and a DeviceToken pairing that token with CurrentUser.sHgId
                        // is stored. Success is shown and the dialog closes even when no token is
                        // returned.
                        if (resultCode == 0) {
                            if (!TextUtils.isEmpty(res.getData())) {
                                JSONObject data = new JSONObject(res.getData());
                                String token = data.optString("deviceToken");
                                if (!TextUtils.isEmpty(token)) {
                                    CurrentUser.sDeviceToken = token;
                                    UserInfo.getInstance().addCurrentUser(mContext);
                                    DeviceToken deviceToken = new DeviceToken();
                                    deviceToken.setUid(CurrentUser.sHgId);
                                    deviceToken.setDeviceToken(CurrentUser.sDeviceToken);
                                    UserInfo.getInstance().addDeviceToken(mContext, deviceToken);
                                }
                            }
                            LoadingUtils.getInstance().dismissLoading();
                            Util.ToastMessage(mContext, getLocaleString(R.string.toast_operationSuccess));
                            dismissAllowingStateLoss();
                        } else if (resultCode == 5) {
                            // Identity must be re-verified through the account's login method before clearing
                            EventProperty eventProperty = EventProperty.obtain("").page("cacheClear").fromPage(EventPageTracker.getLastPage())
                                    .loginModelAndLoginTypeAndThirdPartyType();
                            switch (CurrentUser.sLoginType) {
                                case 1:
                                    // SEND_EMAIL_TYPE is set before the email verification
                                    // fragment is shown. A result target of 0 retries the clear
                                    // with this same callback; any other target only removes the
                                    // loading indicator.
                                    SDKConst.SEND_EMAIL_TYPE = 3;
                                    Util.showEmailVerifyFragment(mContext, 2, new FragmentResultCallback() {
                                            @Override
                                            public void onFragmentResult(int target, Bundle args) {
                                                if (target == 0) {
                                                    UserCenterApi.getInstance().cleanSession(mContext, mGFSDKCallback);
                                                } else {
                                                    LoadingUtils.getInstance().dismissLoading();
                                                }
                                            }
                                        }
                                    );
                                    break;
                                case 2:
                                    // Verification results go to validateCallback, which retries
                                    // the clear on success.
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 2, eventProperty, validateCallback);
                                    break;
                                case 3:
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 3, eventProperty, validateCallback);
                                    break;
                                case 4:
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 4, eventProperty, validateCallback);
                                    break;
                                case 5:
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 5, eventProperty, validateCallback);
                                    break;
                            }
                        } else if (resultCode == 103) {
                            LoadingUtils.getInstance().dismissLoading();
                            Util.ToastMessage(mContext, res.getMsg());
                        } else {
                            LoadingUtils.getInstance().dismissLoading();
                            Util.ToastMessage(mContext, res.getMsg());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoadingUtils.getInstance().dismissLoading();
                        Util.ToastMessage(mContext, ResourceHelper.getGfSdkHttpErrorCode(mContext, "", String.valueOf(200)));
                    }

                } else {
                    LoadingUtils.getInstance().dismissLoading();
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            } else if (code == 100000) {
                LoadingUtils.getInstance().dismissLoading();
                // A non-empty msg replaces the {variable1} placeholder in the check-network text.
                // For example, msg "timeout" puts "timeout" where {variable1} was. An empty msg
                // falls back to the generic network error.
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_checkNetworkError).replace("{variable1}", msg));
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            } else {
                LoadingUtils.getInstance().dismissLoading();
                // The error JSON's "body" field is parsed as a server response and its msg is
                // used. A parse failure or a missing response leaves message empty, which selects
                // the generic network error below.
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String httpMsg = jsonObject.optString("body");
                    Util.ResponseData res = Util.getResponseFromJson(httpMsg);
                    if (res != null) {
                        message = res.getMsg();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(message)) {
                    Util.ToastMessage(mContext, message);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };
    /**
     * Receives the outcome of third-party re-verification started for status 5. On success it
     * closes this dialog and repeats cleanSession, whose result still arrives at mGFSDKCallback.
     * On failure it removes the loading indicator and shows msg, or the generic network error when
     * msg is empty.
     */
    GFSDKCallback validateCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            if (code == 0) {
                // verified, retry clearing the sessions
                dismissAllowingStateLoss();
                UserCenterApi.getInstance().cleanSession(mContext, mGFSDKCallback);
            } else {
                LoadingUtils.getInstance().dismissLoading();
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };


}
