/*
 * Builds the account-deletion confirmation dialog entirely in code and sends the deletion request
 * when the user confirms. On confirm, CurrentUser.sLoginType picks one of three paths:
 * deleteGuestGameData for type 6, deleteGameData with the shared mGFSDKCallback for type 1, or
 * deleteGameData with an inline callback for every other type. In all these callbacks, codes 0 and
 * 200106 show the result dialog and close, and unrecognised codes show a toast and keep the dialog
 * open. In the type 1 and inline callbacks, code 104 shows a tips dialog and closes, while code 5
 * starts email verification or a third-party login. Cancel and back close the dialog and report
 * code 1 to the callback given to setFragmentResultCallback. Leaving SDKConst.mOrientation or
 * entering multi-window closes both the user-center callback and this dialog.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.third.ThirdLogin;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

/**
 * @Package: com.prinoria.sdk.module.usercenter.ui
 * 类描述：注销账号协议确认弹窗
 */
public class DeleteAccountProtocolFragment extends BaseFragment {


    /**
     * Full-screen root created in onCreateView; setContentView builds the whole dialog tree inside
     * it.
     */
    private RelativeLayout rlRoot;
    /**
     * Set through setFragmentResultCallback and used only by handlerDialogDismiss, so it hears
     * about cancel and back (code 1) but never about a deletion result.
     */
    private FragmentResultCallback mCallback;

    /***
     * 第三方登录验证回调
     */
    GFSDKCallback validateCallback = new GFSDKCallback() {
        @Override
        public void onResult(int retCode, String message) {
            // Passed to ThirdLogin.onThirdLogin in the code-5 branch for login types 2 to 5. It
            // only hides the loading indicator, so a verification result neither resubmits the
            // deletion nor closes this dialog.
            LoadingUtils.getInstance().dismissLoading();
        }
    };
    /**
     * 注销账号回调
     */
    GFSDKCallback mGFSDKCallback = new GFSDKCallback() {
        @Override
        public void onResult(int retCode, String message) {
            // Shared by the type-1 path and the email-verification retry below. Hiding the loading
            // indicator first means no branch leaves it showing.
            LoadingUtils.getInstance().dismissLoading();
            if (retCode == 0) {
                // Turns literal backslash-n sequences in the server text into real line breaks, so
                // "a\\nb" is shown on two lines; codes 0 and 200106 are handled identically.
                String tip = message.replace("\\n", "\n");

                Util.showDeleteAccountResultDialog(mContext, tip);
                // Allowing state loss lets the dialog close even after the host has saved its
                // state, where a plain dismiss would throw IllegalStateException.
                dismissAllowingStateLoss();
            } else if (retCode == 200106) {
                String tip = message.replace("\\n", "\n");

                Util.showDeleteAccountResultDialog(mContext, tip);
                dismissAllowingStateLoss();
            } else if (retCode == 104) {
                // The tips dialog's result callback is empty, so how the user closes it has no
                // effect here; this dialog closes right after showing it.
                Util.showTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title), ResourceHelper.getGfSdkDeleteAccountCancelContent(mContext), 1, false, true, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int code, Bundle bundle) {

                    }
                });
                dismissAllowingStateLoss();
            } else if (retCode == 5) {
                // The global SEND_EMAIL_TYPE is set before the verification fragment opens. Unlike
                // the other branches, this one keeps the dialog open while verification runs.
                SDKConst.SEND_EMAIL_TYPE = 3;
                Util.showEmailVerifyFragment(mContext, 2, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int code, Bundle bundle) {
                        LoadingUtils.getInstance().dismissLoading();
                        // Only a verification code of 0 resubmits deleteGameData through this same
                        // callback, so another code 5 reopens verification; any other code just
                        // leaves the dialog open for retry or cancel.
                        if (code == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            UserCenterApi.getInstance().deleteGameData(mContext, mGFSDKCallback);
                        }
                    }
                });
            } else {
                // Shows the server message when present, otherwise the localized network-error
                // text; the dialog stays open so the user can try again.
                if (!TextUtils.isEmpty(message)) {
                    Util.ToastMessage(mContext, message);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    @Override
    public String getLogTag() {
        // Log tag returned for this fragment; it is not the class name.
        return "CancelAccountTipsFragment";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A change of orientation closes the user-center callback and this dialog.
        if (newConfig.orientation != SDKConst.mOrientation) {
            // Null-checked because no user-center callback may be registered when the orientation
            // changes.
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is built in code instead of being inflated; its colour fills the area outside
        // the dialog box.
        rlRoot = new RelativeLayout(mContext);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        RelativeLayout.LayoutParams rl_Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rl_Params);
        // Forces software rendering for the whole dialog tree.
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentView(rlRoot);
        return rlRoot;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window closes the dialog; leaving it does nothing here.
        if (isInMultiWindowMode) {
            // 进入分屏模式时的处理逻辑
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * 设置弹窗布局
     *
     * @param rootView
     */
    private void setContentView(RelativeLayout rootView) {

        // Full-size container that holds the centred dialog body.
        RelativeLayout bgRelativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams bg_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(bgRelativeLayout, bg_params);

        //弹窗主体
        RelativeLayout mainLayout = new RelativeLayout(mContext);
        // The dialog is 49% of mScreenWidth wide, so a 2000 px screen gives a 980 px box; its
        // height wraps the content.
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                (int) ((mScreenWidth) * 0.49), RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        bgRelativeLayout.addView(mainLayout);

        RelativeLayout topLayout = new RelativeLayout(mContext);
        // This id lets contentLayout be placed BELOW the top band through its layout rule.
        topLayout.setId(R.id.gf_sdk_tips_rl_top);
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155));
        topLayout.setLayoutParams(topLayoutParams);
        mainLayout.addView(topLayout);

        TextView titleTv = new TextView(mContext);
        RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        title_params.setMargins(0, 0, 0, calPxByScreenWidth(6));
        titleTv.setLayoutParams(title_params);
        titleTv.setText(getLocaleString(R.string.cancelOpenidWarn_title));
        titleTv.getPaint().setFakeBoldText(true);
        titleTv.setAllCaps(true);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        titleTv.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        topLayout.addView(titleTv);

        // The logo background is applied to the top band behind the title added above.
        topLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));

        RelativeLayout contentLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        contentLayout.setLayoutParams(contentLayoutParams);
        // Holds the scrolling text and both buttons, stacked under the top band.
        contentLayout.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        mainLayout.addView(contentLayout);

        ScrollView verifyScrollView = new ScrollView(mContext);
        // The hard-coded id 4884 is the anchor for both buttons' BELOW rules, so all three values
        // must change together.
        verifyScrollView.setId(4884);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.23));
        // The 56-unit left margin matches the cancel button's left margin and the confirm button's
        // right margin, so the text and buttons line up.
        scrollViewParams.setMargins(calPxByScreenWidth(56), 0, calPxByScreenWidth(30), 0);
        contentLayout.addView(verifyScrollView, scrollViewParams);

        RelativeLayout contentLayout2 = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams contentLayout2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        verifyScrollView.addView(contentLayout2, contentLayout2Params);

        TextView tipsContent = new TextView(mContext);
        // Top and right padding keep the text away from the fading edge and the scrollbar.
        tipsContent.setPadding(0, calPxByScreenWidth(36), calPxByScreenWidth(26), 0);
        tipsContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tipsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        tipsContent.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        // Extra line spacing is 0.2% of screen width, e.g. 4 px on a 2000 px screen, with a
        // multiplier of 1.
        tipsContent.setLineSpacing((int) (mScreenWidth * 0.002), 1);
        tipsContent.setText(getLocaleString(R.string.cancelOpenidWarn_text_tip));
        contentLayout2.addView(tipsContent, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Fading edges show that more text lies above or below the visible part.
        verifyScrollView.setVerticalFadingEdgeEnabled(true);
        verifyScrollView.setFadingEdgeLength(calPxByScreenWidth(36));

        // setVerticalScrollbarThumbDrawable exists only from API 29, so older versions keep the
        // default scrollbar thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android 10 或更高版本
            GradientDrawable drawable = new GradientDrawable() {
                @Override
                public void setBounds(int left, int top, int right, int bottom) {
                    // Radius and colour are reapplied on every bounds change; the eight values are
                    // x and y radii for the four corners, 10 px each.
                    super.setBounds(left, top, right, bottom);
                    float cornerRadius = 10;
                    this.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                    this.setColor(Color.parseColor("#BDBDBD"));
                }
            };
            verifyScrollView.setVerticalScrollbarThumbDrawable(drawable);
        }


        Button cancel_button = new Button(mContext);
        // Nothing in this layout refers to id 4885; the confirm button gets no id.
        cancel_button.setId(4885);
        // Both buttons share the same size and top and bottom margins; cancel sits at the left and
        // confirm is aligned to the right edge.
        RelativeLayout.LayoutParams cancel_params = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), calPxByScreenWidth(90));
        cancel_params.addRule(RelativeLayout.BELOW, 4884);
        cancel_params.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(36), 0, calPxByScreenWidth(36));
        cancel_button.setLayoutParams(cancel_params);
        cancel_button.setAllCaps(false);
        cancel_button.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_assist_button_bg"));
        cancel_button.setText(getLocaleString(R.string.cancelOpenidWarn_button_cancel));
        cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        cancel_button.setTextColor(getColorFromResUtils("gf_sdk_button_secondary_text_color"));
        cancel_button.setPadding(0, 0, 0, 0);
        contentLayout.addView(cancel_button);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through the same close path as back, reporting code 1.
                handlerDialogDismiss("btnNo");
            }
        });

        Button confirm_button = new Button(mContext);
        RelativeLayout.LayoutParams confirm_params = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), calPxByScreenWidth(90));
        confirm_params.setMargins(0, calPxByScreenWidth(36), calPxByScreenWidth(56), calPxByScreenWidth(36));
        confirm_params.addRule(RelativeLayout.BELOW, 4884);
        confirm_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirm_button.setLayoutParams(confirm_params);
        confirm_button.setAllCaps(false);
        confirm_button.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok"));
        confirm_button.setText(getLocaleString(R.string.cancelOpenidWarn_button_confirm));
        confirm_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        confirm_button.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
        confirm_button.setPadding(0, 0, 0, 0);
        contentLayout.addView(confirm_button);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The global isCancelAccount flag is cleared before any request is sent.
                SDKConst.isCancelAccount = false;
                // Login type is read when the button is clicked, not when the dialog is built.
                int type = CurrentUser.sLoginType;
                // The loading indicator is shown before the branch; each branch's callback hides
                // it first.
                LoadingUtils.getInstance().showLoading(mContext);
                if (type == 6) {
                    // Guest path: this callback handles only 0, 200106 and the toast fallback, so
                    // codes 104 and 5 end up as a toast.
                    UserCenterApi.getInstance().deleteGuestGameData(mContext, new GFSDKCallback() {
                        @Override
                        public void onResult(int retCode, String msg) {
                            LoadingUtils.getInstance().dismissLoading();
                            if (retCode == 0) {
                                String tip = msg.replace("\\n", "\n");

                                Util.showDeleteAccountResultDialog(mContext, tip);
                                dismissAllowingStateLoss();
                            } else if (retCode == 200106) {
                                String tip = msg.replace("\\n", "\n");

                                Util.showDeleteAccountResultDialog(mContext, tip);
                                dismissAllowingStateLoss();
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    Util.ToastMessage(mContext, msg);
                                } else {
                                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                }
                            }
                        }
                    });
                } else if (type == 1) {

                    // Type 1 uses the shared callback, so code 5 leads to email verification.
                    UserCenterApi.getInstance().deleteGameData(mContext, mGFSDKCallback);
                } else {
                    // Every other type uses this inline callback, which matches the shared one
                    // except for code 5.
                    UserCenterApi.getInstance().deleteGameData(mContext, new GFSDKCallback() {
                        @Override
                        public void onResult(int retCode, String message) {
                            LoadingUtils.getInstance().dismissLoading();
                            if (retCode == 0) {
                                String tip = message.replace("\\n", "\n");

                                Util.showDeleteAccountResultDialog(mContext, tip);
                                dismissAllowingStateLoss();
                            } else if (retCode == 200106) {
                                String tip = message.replace("\\n", "\n");

                                Util.showDeleteAccountResultDialog(mContext, tip);
                                dismissAllowingStateLoss();
                            } else if (retCode == 104) {
                                Util.showTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title), ResourceHelper.getGfSdkDeleteAccountCancelContent(mContext), 1, false, true, new FragmentResultCallback() {
                                    @Override
                                    public void onFragmentResult(int code, Bundle bundle) {

                                    }
                                });
                                dismissAllowingStateLoss();
                            } else if (retCode == 5) {
                                // Event data for the third-party check, carrying this dialog's
                                // page name and the last tracked page.
                                EventProperty eventProperty = EventProperty.obtain("")
                                        .page("accountDetetionSubmitProtocol")
                                        .fromPage(EventPageTracker.getLastPage())
                                        .loginModelAndLoginTypeAndThirdPartyType();
                                int currentType = CurrentUser.sLoginType;
                                // Login types 2 to 5 each pass their own type as the third
                                // argument, with 3 as the second. Any other type does nothing
                                // here, leaving the dialog open with loading already hidden.
                                if (currentType == 2) {
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 2, eventProperty, validateCallback);
                                } else if (currentType == 3) {
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 3, eventProperty, validateCallback);
                                } else if (currentType == 4) {
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 4, eventProperty, validateCallback);
                                } else if (currentType == 5) {
                                    ThirdLogin.getInstance().onThirdLogin(mContext, 3, 5, eventProperty, validateCallback);
                                }
                            } else {

                                // Same fallback as the other callbacks: server text if non-empty,
                                // otherwise the network-error text.
                                if (!TextUtils.isEmpty(message)) {
                                    Util.ToastMessage(mContext, message);
                                } else {
                                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected String onDialogPageName() {
        // Same page name string that the code-5 event property uses.
        return "accountDetetionSubmitProtocol";
    }

    /**
     * Must be called before the user cancels or presses back for the close to be reported.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }


    /**
     * 关闭界面
     */
    private void handlerDialogDismiss(String from) {
        // Logs which control closed the dialog, then requests dismissal before notifying the
        // callback.
        log("handlerDialogDismiss from=" + from);
        dismissAllowingStateLoss();

        // Reports code 1 with a null bundle; nothing is reported when no callback was set.
        if (mCallback != null) mCallback.onFragmentResult(1, null);
    }

    @Override
    protected boolean onBackPressed() {
        // Back goes through the same path as the cancel button, and true is returned after the
        // dialog closes.
        handlerDialogDismiss("onBackPressed");
        return true;
    }
}
