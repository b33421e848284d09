/*
 * Builds and runs the account-deletion confirmation dialog: a centred card with a tip, an
 * agreement checkbox row and cancel/continue buttons, all created in code. The continue button
 * works only after the checkbox is ticked. It then either goes straight to the deletion protocol
 * tips or asks the server whether unbinding is allowed, and branches on the reply and on
 * CurrentUser.sLoginType into email verification, a third-party re-login or an info tip. The
 * outcome goes to mCallback: 0 only after a successful third-party validation, and 1 from every
 * other path that notifies it. While a follow-up step is open the dialog is hidden, and show()
 * brings it back when that step is cancelled or fails.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.init.bean.Agreement;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.login.third.ThirdLogin;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.MovementMethod;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.SpannableUtils;
import com.prinoria.sdk.utils.Util;
import com.prinoria.sdk.utils.spannable.SpannableModel;

import java.util.ArrayList;

public class DeleteAccountFragment extends BaseFragment {
    private RelativeLayout rlRoot;
    /**
     * Whether the agreement box is ticked; it starts false on each new instance, and check() is
     * the only place that changes it.
     */
    private boolean checked = false;
    /**
     * Kept as a field so check() can restyle it between the enabled and the dark, disabled-looking
     * style.
     */
    private Button btnOk;
    private ImageView btnTick;
    /**
     * Receives the final result; may stay null, so every notification is guarded by a null check.
     */
    private FragmentResultCallback mCallback;

    @Override
    public String getLogTag() {
        return "DeleteAccountFragment";
    }

    @Override
    protected String onDialogPageName() {
        // Also used as the page name in the event property built for third-party validation.
        return "accountDetetionSubmitConfirm";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view tree is built by setContentView before the root is returned, so the
        // fields btnOk and btnTick exist once this method returns.
        super.onCreateView(inflater, container, savedInstanceState);
        rlRoot = new RelativeLayout(mContext);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentView(rlRoot);
        return rlRoot;
    }

    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change away from the orientation stored in SDKConst.mOrientation closes anything;
        // a change that leaves it equal keeps the dialog open.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }
        // Closes the user-center flow too, not just this dialog, so nothing is left half-open in
        // the new orientation.
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the dialog; leaving it does nothing here.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the hierarchy root > full-size content > centred card > top title bar and middle
     * section; the middle section holds the tip, the checkbox row and the two buttons.
     */
    private void setContentView(RelativeLayout root) {
        RelativeLayout contentLayout = new RelativeLayout(mContext);
        root.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout rlDialogWrapper = new RelativeLayout(mContext);
        // The card is 49% of the screen width, e.g. 2000 px wide gives (int) 980 px; its height
        // wraps the content.
        RelativeLayout.LayoutParams dialogWrapperLp = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.49), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlDialogWrapper.setLayoutParams(dialogWrapperLp);
        dialogWrapperLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlDialogWrapper.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        contentLayout.addView(rlDialogWrapper);

        RelativeLayout topImg = new RelativeLayout(mContext);
        // The id is needed because the middle section is placed BELOW this bar.
        topImg.setId(R.id.gf_sdk_tips_rl_top);
        topImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155)));
        rlDialogWrapper.addView(topImg);

        TextView tvTitle = new TextView(mContext);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLp.setMargins(0, 0, 0, calPxByScreenWidth(6));
        tvTitle.setLayoutParams(titleLp);
        tvTitle.setText(getLocaleString(R.string.cancelOpenid_title));
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setAllCaps(true);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14f));
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        topImg.addView(tvTitle);
        topImg.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));

        RelativeLayout rlMiddle = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mid.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mid.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        rlMiddle.setLayoutParams(mid);
        rlMiddle.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        rlDialogWrapper.addView(rlMiddle);

        TextView tvDescribeContent = new TextView(mContext);
        // The extra line spacing is 0.41% of the screen width, truncated to int: 2000 px gives
        // 8.2, so 8 px, with multiplier 1.
        tvDescribeContent.setLineSpacing((int) (mScreenWidth * 0.41 * 0.01), 1);
        // The same cool-down day count is put into the full tip and the highlighted phrase, so the
        // phrase still reads as it appears inside the tip text.
        final String unbindCoolDownDays = String.valueOf(SDKConfig.sUnBindCoolDownDays);
        String text = getLocaleString(R.string.cancelOpenid_text_cancelOpenidTip).replace("{variable1}", unbindCoolDownDays);
        String text1 = getLocaleString(R.string.cancelOpenid_text_cancelOpenidTip_highlighted1).replace("{variable1}", unbindCoolDownDays);

        int dialogHighColor = getColorFromResUtils("gf_sdk_dialog_high_light_text_color");
        ArrayList<SpannableModel> descriptionModels = new ArrayList<>();
        // A null click handler makes this span colour-only, unlike the clickable agreement spans.
        descriptionModels.add(new SpannableModel(text1, dialogHighColor, null));

        CharSequence textSpan = SpannableUtils.INSTANCE.buildSpannableString(text, descriptionModels);
        tvDescribeContent.setText(textSpan);

        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLp.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(36), calPxByScreenWidth(56), 0);
        tvDescribeContent.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        tvDescribeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        tvDescribeContent.setPadding(0, 0, 0, 0);
        rlMiddle.addView(tvDescribeContent, contentLp);
        // The ids 0x1201, 0x1202 and 0x1203 act only as anchors for the BELOW and RIGHT_OF rules
        // below; RelativeLayout resolves them at layout time, so setting an id after addView still
        // works.
        tvDescribeContent.setId(0x1201);

        //带复选框的协议布局
        RelativeLayout rlProtocol = new RelativeLayout(mContext);
        rlProtocol.setId(0x1203);
        RelativeLayout.LayoutParams rlProtocolLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlProtocolLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlProtocolLp.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(36), calPxByScreenWidth(56), 0);
        // Puts the checkbox row under the tip text; the buttons are in turn anchored under this
        // row.
        rlProtocolLp.addRule(RelativeLayout.BELOW, 0x1201);
        rlMiddle.addView(rlProtocol, rlProtocolLp);
        rlProtocol.setBackgroundResource(getDrawableId("gf_sdk_protocol_check_bg"));

        btnTick = new ImageView(mContext);
        RelativeLayout.LayoutParams checkLp = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        // ALIGN_PARENT_TOP keeps the checkbox at the top of the row when the agreement text wraps
        // to several lines.
        checkLp.setMargins(calPxByScreenWidth(8), calPxByScreenWidth(4), 0, calPxByScreenWidth(4));
        checkLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btnTick.setLayoutParams(checkLp);
        btnTick.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_icon_untick"));
        btnTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the checkbox toggles the state; tapping the agreement text opens agreements
                // instead.
                check("check box");
            }
        });
        rlProtocol.addView(btnTick);
        btnTick.setId(0x1202);


        TextView tvProtocol = new TextView(mContext);
        tvProtocol.setPadding(0, 0, 0, 0);
        // TextView.setLineHeight exists only from API 28, so older devices keep the default line
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tvProtocol.setLineHeight(calPxByScreenWidth(50));
        }
        RelativeLayout.LayoutParams protocolLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvProtocol.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        protocolLp.addRule(RelativeLayout.RIGHT_OF, 0x1202);
        protocolLp.addRule(RelativeLayout.CENTER_VERTICAL);
        protocolLp.setMargins(calPxByScreenWidth(8), calPxByScreenWidth(7), 0, calPxByScreenWidth(7));
        // The text is set before size and colour, which affect the whole view and not the spans,
        // so the order does not matter for the result.
        setProtocolSpanText(tvProtocol);
        tvProtocol.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        tvProtocol.setTextColor(getColorFromResUtils("gf_sdk_protocol_text_color"));
        // Clickable spans react to taps only when the TextView has a movement method that
        // dispatches them to the spans; this installs the SDK's own.
        tvProtocol.setMovementMethod(new MovementMethod());
        rlProtocol.addView(tvProtocol, protocolLp);

        Button btnNo = new Button(mContext);
        RelativeLayout.LayoutParams btnNoLp = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), calPxByScreenWidth(90));
        btnNoLp.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(56), 0, calPxByScreenWidth(36));
        // Both buttons sit under the checkbox row at the same size; this one stays on the left by
        // default, while the continue button is pinned right.
        btnNoLp.addRule(RelativeLayout.BELOW, 0x1203);
        btnNo.setLayoutParams(btnNoLp);
        btnNo.setAllCaps(false);
        btnNo.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_assist_button_bg"));
        String btnNoTxt = getLocaleString(R.string.cancelOpenid_button_cancel);
        btnNo.setText(btnNoTxt);
        btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnNo.setTextColor(getColorFromResUtils("gf_sdk_button_secondary_text_color"));
        rlMiddle.addView(btnNo);
        btnNo.setPadding(0, 0, 0, 0);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("btnNo");
            }
        });

        btnOk = new Button(mContext);
        RelativeLayout.LayoutParams btnYesLp = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), calPxByScreenWidth(90));
        btnYesLp.setMargins(0, calPxByScreenWidth(56), calPxByScreenWidth(56), calPxByScreenWidth(36));
        btnYesLp.addRule(RelativeLayout.BELOW, 0x1203);
        btnYesLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnOk.setLayoutParams(btnYesLp);
        btnOk.setAllCaps(false);
        btnOk.setPadding(0, 0, 0, 0);
        // Starts in the dark style with the "ban" text colour to match the unticked checkbox;
        // check() switches it.
        btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok_dark"));
        btnOk.setText(getLocaleString(R.string.cancelOpenid_button_continue));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
        rlMiddle.addView(btnOk);
        btnOk.setOnClickListener(v -> {
            //未勾选协议
            if (!checked) {
                // If continue is pressed while unchecked, the tick icon turns to its red variant
                // as a warning and a toast asks for agreement; checked stays false.
                btnTick.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_icon_tick_r"));
                Util.ToastMessage(mContext, getLocaleString(R.string.toast_agreeAgreement));
                return;
            }

            // For this login type the server check is skipped and the deletion protocol tips open
            // directly; their result comes back through mFragmentResultCallback.
            if (CurrentUser.sLoginType == 6) {
                hide();
                Util.showDeleteAccountProtocolTips(mContext, mFragmentResultCallback);
                return;
            }

            // The loading indicator is dismissed first in the reply, before any branch, so no
            // outcome leaves it visible.
            LoadingUtils.getInstance().showLoading(mContext);
            UserCenterApi.getInstance().CanUnbindGrant(mContext, (code, msg) -> {
                LoadingUtils.getInstance().dismissLoading();
                if (code == 0) {
                    switch (CurrentUser.sLoginType) {
                        case 1:
                            hide();
                            SDKConst.SEND_EMAIL_TYPE = 7;
                            // After verification, 0 leads on to the protocol tips, closes this
                            // dialog and reports 1; any other result re-shows this dialog so the
                            // user can try again.
                            Util.showEmailVerifyFragment(mContext, 2, (resultCode, bundle) -> {
                                if (resultCode == 0) {
                                    Util.showDeleteAccountProtocolTips(mContext, mFragmentResultCallback);
                                    dismissAllowingStateLoss();
                                    if (mCallback != null) {
                                        mCallback.onFragmentResult(1, null);
                                    }
                                } else {
                                    show();
                                }
                            });
                            break;
                        case 6:
                            dismissAllowingStateLoss();
                            Util.showDeleteAccountProtocolTips(mContext, mFragmentResultCallback);
                            break;
                        default:
                            // Every login type not matched above goes to the third-party
                            // confirmation tip.
                            hide();
                            showThirdAccountConfirmTips();
                            break;
                    }
                    return;
                }

                // Code 104 gets its own tip; acknowledging it closes this dialog and reports 1.
                if (code == 104) {
                    hide();
                    Util.showTips(mContext,
                            getLocaleString(R.string.cancelOpenidVerify_title),
                            ResourceHelper.getGfSdkDeleteAccountCancelContent(mContext),
                            1,
                            false,
                            false,
                            new FragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int resultCode, Bundle bundle) {
                                    dismissAllowingStateLoss();
                                    if (mCallback != null) {
                                        mCallback.onFragmentResult(1, null);
                                    }
                                }
                            }
                    );
                    return;
                }

                // Any other code shows the server message, or a generic network error when the
                // message is empty.
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            });
        });
    }

    /**
     * Toggles the agreement state and restyles the checkbox and continue button together, so the
     * two visuals never disagree; the new value is stored only after the views are updated.
     */
    private void check(String from) {
        log("check from:" + from);
        final boolean newChecked = !checked;
        if (newChecked) {
            btnTick.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_icon_tick"));
            btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
            btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok"));
        } else {
            btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
            btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok_dark"));
            btnTick.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_icon_untick"));
        }
        checked = newChecked;
    }

    /**
     * Shared by back press and the cancel button; both close the dialog and report 1.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        this.dismissAllowingStateLoss();
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
    }

    /**
     * Builds the agreement sentence from SDKConfig.sAgreementList: each agreement whose name
     * exists for the current language becomes an underlined, clickable span. The names are joined
     * with "&" and put in place of {variable1}; e.g. names "Terms" and "Privacy" give
     * "Terms&Privacy". Agreements with no name for that language are left out of both the text and
     * the spans. If none qualify, {variable1} becomes empty.
     */
    private void setProtocolSpanText(final TextView tvProtocol) {
        final String text = getLocaleString(R.string.cancelOpenid_text_agreeAgreement);
        final int cancelOpenidHighLightColor = getColorFromResUtils("gf_sdk_protocol_high_light_text_color");
        final String currentLanguage = LocaleManager.getInstance().getCurLanguage();
        final ArrayList<SpannableModel> protocolModels = new ArrayList<>();
        final StringBuilder protocolName = new StringBuilder();
        for (int i = 0; i < SDKConfig.sAgreementList.size(); i++) {
            Agreement agreement = SDKConfig.sAgreementList.get(i);
            final String currentLanguageItem = agreement.getName().get(currentLanguage);
            if (!TextUtils.isEmpty(currentLanguageItem)) {
                protocolModels.add(new SpannableModel(currentLanguageItem, cancelOpenidHighLightColor, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The language is read again at tap time, so a language change after the
                        // dialog was built is reflected in the opened URL; an empty URL makes the
                        // tap do nothing.
                        if (!TextUtils.isEmpty(agreement.getUrl())) {
                            Util.showAgreementFragment(mContext, currentLanguageItem, agreement.getUrl()
                                    .replace("{language}", LocaleManager.getInstance().getCurLanguage()));
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                        // A transparent highlight colour stops the tapped link from keeping a
                        // coloured selection background.
                        tvProtocol.setHighlightColor(Color.TRANSPARENT);
                    }
                }));
                // The "&" goes only between names, never before the first.
                if (protocolName.length() > 0) {
                    protocolName.append("&");
                }
                protocolName.append(currentLanguageItem);
            }
        }
        tvProtocol.setText(SpannableUtils.INSTANCE.buildSpannableString(text.replace("{variable1}", protocolName), protocolModels));
    }

    /**
     * Asks the user to confirm a third-party re-verification. On confirm, SDKConst.isCancelAccount
     * is set and ThirdLogin runs with the current login type; its outcome arrives in
     * validateCallback. Declining re-shows this dialog.
     */
    private void showThirdAccountConfirmTips() {
        Util.showTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title), getLocaleString(R.string.cancelOpenidVerify_text_thirdPartyVerifyTip),
                1, true, false, new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle bundle) {
                if (resultCode == 0) {
                    // The event property records this page, the last tracked page and the login
                    // model/type details for the third-party login call.
                    EventProperty property = EventProperty.obtain("")
                            .page(onDialogPageName())
                            .fromPage(EventPageTracker.getLastPage())
                            .loginModelAndLoginTypeAndThirdPartyType();
                    SDKConst.isCancelAccount = true;
                    switch (CurrentUser.sLoginType) {
                        case 2:
                            // Types 2 to 5 each pass their own number as the second argument; the
                            // first argument is 3 in every case.
                            ThirdLogin.getInstance().onThirdLogin(mContext, 3, 2, property, validateCallback);
                            break;
                        case 3:
                            ThirdLogin.getInstance().onThirdLogin(mContext, 3, 3, property, validateCallback);
                            break;
                        case 4:
                            ThirdLogin.getInstance().onThirdLogin(mContext, 3, 4, property, validateCallback);
                            break;
                        case 5:
                            ThirdLogin.getInstance().onThirdLogin(mContext, 3, 5, property, validateCallback);
                            break;
                        default:
                            break;
                    }
                } else {
                    show();
                }
            }
        });
    }

    //三方验证结果回调
    private final GFSDKCallback validateCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            log("validateCallback code:" + code);
            if (code == 0) {
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onFragmentResult(0, null);
                }
            } else {
                show();
            }
        }
    };

    //协议回调
    FragmentResultCallback mFragmentResultCallback = new FragmentResultCallback() {
        @Override
        public void onFragmentResult(int resultCode, Bundle bundle) {
            log("mFragmentResultCallback code:" + resultCode);
            dismissAllowingStateLoss();
            if (mCallback != null) {
                mCallback.onFragmentResult(1, null);
            }
        }
    };

    /**
     * Must be set before the dialog can report; without it results are dropped by the null checks.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }
}
