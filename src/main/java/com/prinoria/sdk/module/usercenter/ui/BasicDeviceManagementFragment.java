/*
 * Builds, entirely in code, a dialog-style device-management page with a title bar and back
 * control, an info tip, a clear-all button and a bind-email link. The clear-all button asks for
 * confirmation through Util.showTips, shows a loading indicator and calls
 * UserCenterApi.cleanSession, whose result arrives in mGFSDKCallback and becomes a toast. The
 * bind-email link opens BindEmailFragment; when that reports 0, an
 * AdvancedDeviceManagementFragment is added and this page is dismissed, and the advanced page's
 * result is forwarded to mCallback as 0. A back press or the back control reports 1 to mCallback,
 * while an orientation change or entering multi-window mode closes the user center through its
 * callback instead.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
/**
 * device management ui
 */
public class BasicDeviceManagementFragment extends BaseFragment {
    /**
     * Receives 1 when the user leaves through back, and 0 when the advanced page reports any
     * result; it may stay null, so each use is null-checked.
     */
    private FragmentResultCallback mCallback;

    /**
     * Turns the cleanSession result into a toast. For code 0, msg is parsed into ResponseData:
     * status 0 shows the localized success text, any other status shows the server's msg, and
     * unparsable input shows the generic network error. For code 100000, the network-check text is
     * shown with msg filled in. For any other code, msg is read as a JSON envelope whose "body"
     * holds the real response.
     */
    GFSDKCallback mGFSDKCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            String toastMsg = "";
            LogHelper.Log("msg++++++++++++++++"+  msg);
            // The loading indicator is shown just before cleanSession, so it is hidden here first,
            // ahead of every branch.
            LoadingUtils.getInstance().dismissLoading();
            if (code == 0) {
                Util.ResponseData data = Util.getResponseFromJson(msg);
                if (data != null) {
                    int status = data.getStatus();
                    if (status == 0) { // success
                        toastMsg = getLocaleString(R.string.toast_operationSuccess);
                        Util.ToastMessage(mContext, toastMsg);
                    } else if (status == 103) {
                        toastMsg = data.getMsg();
                        Util.ToastMessage(mContext, toastMsg);
                    } else {
                        toastMsg=data.getMsg();
                        Util.ToastMessage(mContext, toastMsg);
                    }
                } else {
                    toastMsg = ResourceHelper.getGfSdkNetworkError(mContext);
                    Util.ToastMessage(mContext, toastMsg);
                }
            }else if (code==100000){
                if (!TextUtils.isEmpty(msg)){
                    // For example, msg "timeout" replaces the {variable1} placeholder in the
                    // template with "timeout"; an empty msg falls back to the generic network
                    // error instead.
                    toastMsg=getLocaleString(R.string.toast_checkNetworkError).replace("{variable1}", msg);
                    Util.ToastMessage(mContext, toastMsg);
                }else{
                    toastMsg = ResourceHelper.getGfSdkNetworkError(mContext);
                    Util.ToastMessage(mContext, toastMsg);
                }
            }else {
                // If msg is not a JSON object, the JSONException is swallowed and toastMsg stays
                // "", so the fallback below shows the network error.
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String body = jsonObject.optString("body");
                    Util.ResponseData responseData = Util.getResponseFromJson(body);
                    if (responseData != null) {
                        toastMsg = responseData.getMsg();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This covers a parse failure, a missing or unparsable "body", and a server
                // message that is itself empty.
                if (!TextUtils.isEmpty(toastMsg)) {
                    Util.ToastMessage(mContext, toastMsg);

                } else {
                    toastMsg = ResourceHelper.getGfSdkNetworkError(mContext);
                    Util.ToastMessage(mContext, toastMsg);
                }
            }
        }
    };

    @Override
    public String getLogTag() {
        return "BasicDeviceManagementFragment";
    }

    @Override
    protected boolean onBackPressed() {
        // Back presses take the same path as the top-left back control, so the caller sees result
        // code 1 either way.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    /**
     * mCallback is notified with code 1 and null data before dismissal; from is used only in the
     * log line. dismissAllowingStateLoss lets the dismissal go through even after the activity has
     * saved its state.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than the one stored in SDKConst.mOrientation closes the whole user
        // center and dismisses this page without notifying mCallback.
        if (newConfig.orientation != SDKConst.mOrientation) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the page; leaving it does nothing.
        if(isInMultiWindowMode){
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The full-screen root gets the dim outside-dialog colour, and setContentView adds the
        // centred card on top of it.
        RelativeLayout background = new RelativeLayout(mContext);
        background.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        RelativeLayout.LayoutParams curParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(curParam);
        setContentView(background);
        return background;
    }

    @Override
    protected String onDialogPageName() {
        return "deviceManagement";
    }

    /**
     * Every size derives from mScreenWidth. For example, with mScreenWidth 2000 the card is 820 by
     * 787 px (2000*0.41*0.96 = 787.2, truncated), the title bar is 164 px tall, and the tip area
     * is 656 px wide with a 262 px top margin and 82 px side margins.
     */
    private void setContentView(final RelativeLayout backgroud) {
        RelativeLayout contentLayout = new RelativeLayout(mContext);
        backgroud.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout mContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mContainerLL = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.96));
        mContainer.setLayoutParams(mContainerLL);
        // The rule is added after setLayoutParams, but it still applies because mContainer holds
        // this same params object.
        mContainerLL.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContainer.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg"));
        contentLayout.addView(mContainer);

        // 标题栏
        RelativeLayout title = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.41 * 0.2));
        title.setLayoutParams(ll);
        mContainer.addView(title);
        title.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));

        //左上角返回
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setGravity(Gravity.CENTER);
        // The tappable back area is 0.06 of the screen width, twice the 0.03 icon inside it (120
        // px against 60 px at width 2000), which gives a larger touch target.
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        rll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.setLayoutParams(rll);
        title.addView(rl, rll);

        ImageView mImgBack = new ImageView(mContext);
        RelativeLayout.LayoutParams mImgBackLL = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        mImgBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        mImgBackLL.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(mImgBack, mImgBackLL);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top left back");
            }
        });

        TextView mTitleText = new TextView(mContext);
        RelativeLayout.LayoutParams mTitleTextLL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setText(getLocaleString(R.string.premiumDeviceManagement_title));
        mTitleText.getPaint().setFakeBoldText(true);
        mTitleText.setAllCaps(true);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        mTitleTextLL.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.addView(mTitleText, mTitleTextLL);

        RelativeLayout tipContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams sll = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
        sll.setMargins((int) (mScreenWidth * 0.41 * 0.1), (int) (mScreenWidth * 0.41 * 0.32), (int) (mScreenWidth * 0.41 * 0.1), 0);
        sll.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContainer.addView(tipContainer, sll);

        ImageView mImgTip = new ImageView(mContext);
        // The icon has no vertical rule, so it sits at the top of tipContainer. The tip text below
        // clears it only because its top margin (0.41*0.15) exceeds the icon height (0.41*0.13):
        // 123 px against 106 px at width 2000.
        RelativeLayout.LayoutParams mImgTipLL = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.13), (int) (mScreenWidth * 0.41 * 0.13));
        mImgTip.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tips_info"));
        mImgTipLL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipContainer.addView(mImgTip, mImgTipLL);

        //Tips
        TextView mTvTip = new TextView(mContext);
        // The fixed ids 4882 and 4883 serve only as RelativeLayout.BELOW anchors inside
        // tipContainer, placing the button under the tip text and the bind-email link under the
        // button.
        mTvTip.setId(4882);
        mTvTip.setTextColor(Color.parseColor("#9B9B9B"));
        mTvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(8));
        mTvTip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams mTvTipLL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTvTipLL.setMargins(0, (int) (mScreenWidth * 0.41 * 0.15), 0, 0);
        tipContainer.addView(mTvTip, mTvTipLL);
        mTvTip.setText(getLocaleString(R.string.basicAccountUpgrade_text_bindEmailTip));

        Button button = new Button(mContext);
        button.setId(4883);
        button.setText(getLocaleString(R.string.premiumDeviceManagement_button_clearAll));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9));
        // At width 2000 the button is 656 by 98 px, with a 49 px top margin and a 16 px bottom
        // margin.
        RelativeLayout.LayoutParams confirmLL = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.8), (int) (mScreenWidth * 0.41 * 0.12));
        button.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok"));
        button.setPadding(0, 0, 0, 0);
        confirmLL.addRule(RelativeLayout.BELOW, 4882);
        confirmLL.setMargins(0, (int) (mScreenWidth * 0.41 * 0.06), 0, (int) (mScreenWidth * 0.41 * 0.02));
        button.setAllCaps(false);
        button.getPaint().setFakeBoldText(true);
        tipContainer.addView(button, confirmLL);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requestCode 0 from the confirmation dialog starts the clear; any other code
                // leaves everything unchanged.
                Util.showTips(mContext, getLocaleString(R.string.clearSpecifiedDevice_title), getLocaleString(R.string.clearAllToken_text_clearAllTip), 2, true, true, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle data) {
                        if (requestCode == 0){
                            // 点击OK逻辑
                            LoadingUtils.getInstance().showLoading(mContext);
                            // The loading indicator stays up until mGFSDKCallback dismisses it
                            // when the result arrives.
                            UserCenterApi.getInstance().cleanSession(mContext, mGFSDKCallback);
                        }
                    }
                });

            }
        });

        TextView mTvBindEmail = new TextView(mContext);
        mTvBindEmail.setTextColor(Color.parseColor("#CBFF40"));
        mTvBindEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(8));
        mTvBindEmail.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams mTvBindEmailLL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTvBindEmailLL.addRule(RelativeLayout.BELOW, 4883);
        mTvBindEmailLL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipContainer.addView(mTvBindEmail, mTvBindEmailLL);
        mTvBindEmail.setText(getLocaleString(R.string.basicAccountManagement_text_bindEmail));
        mTvBindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BindEmailFragment is added on top without dismissing this page, so the basic
                // page stays beneath it while the user binds an email.
                BindEmailFragment bindEmailFragment = new BindEmailFragment();
                bindEmailFragment.setFragmentResultCallback(new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle data) {
                        if (requestCode == 0) {
                            // email bound: open the advanced device management page
                            AdvancedDeviceManagementFragment advancedDeviceManagementFragment = new AdvancedDeviceManagementFragment();
                            // The advanced page's requestCode and data are ignored; mCallback
                            // always receives 0 with null data.
                            advancedDeviceManagementFragment.setFragmentResultCallback(new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int requestCode, Bundle data) {
                                    if (mCallback != null) {
                                        mCallback.onFragmentResult(0, null);
                                    }
                                }
                            });
                            // mContext must be an Activity for this cast to succeed; the
                            // transaction uses the platform android.app FragmentManager and
                            // commits even after state has been saved.
                            android.app.FragmentTransaction fragmentTransaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                            fragmentTransaction.add(advancedDeviceManagementFragment, "advanced_device_fragment");
                            fragmentTransaction.commitAllowingStateLoss();
                            // This page dismisses itself only once the advanced page has been
                            // scheduled, so a failed email binding leaves the basic page open.
                            BasicDeviceManagementFragment.this.dismissAllowingStateLoss();
                        }
                    }
                });
                android.app.FragmentTransaction fragmentTransaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                fragmentTransaction.add(bindEmailFragment, "bind_email_fragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Must be called before the user acts for results to reach the caller; calling it again
     * replaces the previous callback.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        this.mCallback = callback;
    }
}
