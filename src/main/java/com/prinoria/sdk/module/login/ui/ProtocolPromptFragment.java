/*
 * Builds in code a dialog that asks the user to accept the registration agreement and the privacy
 * policy. It reports the outcome through the callback given to setFragmentResultCallback, with 0
 * for acceptance and 1 for closing. onCreateView reads the "auto", "update" and "background"
 * arguments, builds the view tree in setContentView, and subscribes to ExitProtocolEvent so an
 * outside event can dismiss the dialog. The OK button accepts only after check has toggled the
 * tick box on; with "auto" set it first calls LoginApi.updateAgreement and reports 0 only when
 * that returns error code 0. Back and cancel open the retention dialog, whose result 1 also closes
 * this one; a change to a different orientation or entering multi-window reports 1 and dismisses.
 */
package com.prinoria.sdk.module.login.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.event.ExitProtocolEvent;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.MovementMethod;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.ULog;
import com.prinoria.sdk.utils.Util;
import com.prinoria.sdk.utils.ui.WidgetUtils;
import com.quadavio.eventbus.Action;
import com.quadavio.eventbus.EventBus;

/**
 * The fragment is btnOk's click listener, and btnOk's clicks are handled in onNoDoubleClick by
 * matching the view id.
 */
public class ProtocolPromptFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ProtocolPromptFragment";

    /**
     * Receives every result this dialog reports; each use is null-checked, so results are dropped
     * if the caller never sets it.
     */
    private FragmentResultCallback mCallback;

    private Button btnTick;
    private Button btnOk;
    private RelativeLayout rlRoot;

    /**
     * Set from the "update" argument: it selects the update title, tip text and "termUpdate" page
     * name instead of the first-time ones.
     */
    private boolean isUpdate;
    /**
     * Set from the "auto" argument: when true, accepting must first succeed through
     * LoginApi.updateAgreement before result 0 is reported.
     */
    private boolean isAuto;
    private Boolean isBackGround;
    /**
     * Starts false, so OK refuses until the tick box has been toggled on; only check flips it.
     */
    private Boolean btnTicked = false;

    /**
     * View id given to btnOk in setContentView so onNoDoubleClick can tell the OK click apart from
     * other views.
     */
    final int mIdOk = 0x1011;

    public ProtocolPromptFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change that keeps the orientation equal to SDKConst.mOrientation, for
        // example a locale or size change, leaves the dialog open.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }
        //将关闭协议问卷弹窗的任务传给业务端
        if (mCallback != null) {
            // Result code 1 tells the caller the prompt closed without acceptance; the dialog is
            // then dismissed.
            mCallback.onFragmentResult(1, null);
        }
        //关闭对话框
        dismissAllowingStateLoss();

    }

    /**
     * Used by back press and the cancel button, this does not close the dialog directly; it opens
     * the retention dialog and waits for that dialog's answer.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        //显示挽留弹窗
        Util.showProtocolRetentionFragment(mContext, new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle resultData) {
                // Only code 1 from the retention dialog closes this prompt and forwards 1; any
                // other code leaves the prompt showing so the user can still accept.
                if (resultCode == 1) {
                    dismissAllowingStateLoss();

                    //将关闭协议问卷弹窗的任务传给业务端
                    if (mCallback != null) {
                        mCallback.onFragmentResult(1, null);
                    }

                }
            }
        });

    }

    @Override
    protected String onDialogPageName() {
        // Page name used for tracking: "termShow" for a first-time prompt, "termUpdate" when the
        // "update" argument is true.
        String pageName = "termShow";
        if (isUpdate) {
            pageName = "termUpdate";
        }
        return pageName;
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        // An exposure event is tracked each time the dialog page resumes, tagged with the current
        // page name and the previously tracked page.
        EventProperty.obtain("gf_ui_PassTerm_exposure")
                .page(onDialogPageName())
                .fromPage(EventPageTracker.getLastPage())
                .track();
    }

    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        // Returning true consumes the back press, so the dialog stays until the retention dialog
        // answers.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rlRoot = new RelativeLayout(mContext);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as false, so a bundle without "auto" or "update" gives a
            // first-time, non-auto prompt.
            isAuto = bundle.getBoolean("auto");
            isUpdate = bundle.getBoolean("update");
            isBackGround = bundle.getBoolean("background");
        }
        //非背景弹窗才设置外部遮罩背景
        if (!isBackGround) {
            // A foreground prompt gets the dimmed outside-background colour; a background one
            // keeps the root transparent.
            rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        }
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(rlRoot);
        // Registered on every view creation and removed in BaseFragment.onDestroyView.
        registerEvent();
        // The bare RelativeLayout is returned; setContentView has already added all children to
        // it.
        return rlRoot;
    }

    private void registerEvent() {
        ULog.d(TAG, "registerEvent()" + ":[" + this.getClass().getSimpleName() + "]register listen ExitFragmentEvent!");
        // The fragment is the subscriber, and any ExitProtocolEvent posted while it is registered
        // dismisses the dialog.
        EventBus.Companion.getDefault().register(this, ExitProtocolEvent.class, 1, new Action<ExitProtocolEvent>() {
            @Override
            public void call(ExitProtocolEvent exitProtocolEvent) {
                // Inside the Action, this refers to the anonymous Action, so the logged class name
                // is that of the Action, not the fragment.
                ULog.d(TAG, "registerEvent():[" + this.getClass().getSimpleName() + "]ExitFragmentEvent trigger!");
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Builds, top to bottom, a full-screen outer container holding a centred card, which holds a
     * title bar and, below it, the tip text, the tick-box row, and cancel and OK buttons placed
     * side by side. Sizes come from calPxByScreenWidth so they scale with the screen width.
     */
    private void setContentView(RelativeLayout rlRoot) {
        //外层容器
        RelativeLayout outContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams ol = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlRoot.addView(outContainer, ol);

        //内容容器
        RelativeLayout container = new RelativeLayout(mContext);
        // The card is 952 design units wide, converted through calPxByScreenWidth, and as tall as
        // its content.
        RelativeLayout.LayoutParams cl = new RelativeLayout.LayoutParams((int) calPxByScreenWidth(952), LayoutParams.WRAP_CONTENT);
        container.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        outContainer.addView(container, cl);
        // The rule is added after addView, but cl is the same object the view holds, so the
        // centring still applies at layout.
        cl.addRule(RelativeLayout.CENTER_IN_PARENT);

        //初始化顶栏
        int titleId = isUpdate ? R.string.loginAgreementUpdate_title : R.string.loginAgreement_title;
        RelativeLayout topLayout = WidgetUtils.createSimpleTopBar(mContext, getLocaleString(titleId), 2);
        topLayout.setId(R.id.gf_sdk_protocol_rl_top);
        // The title bar height is derived from the screen width; for example, a width of 1080
        // gives 1080 × 0.49 = 529.2, then × 0.17 = 89.96, truncated to 89 px.
        RelativeLayout.LayoutParams tl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((mScreenWidth * 0.49) * 0.17));
        container.addView(topLayout, tl);

        //除顶栏以外的布局
        RelativeLayout contentLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(clp);
        contentLayout.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        // BELOW relies on topLayout having received the id gf_sdk_protocol_rl_top above; without
        // that id the content would overlap the title bar.
        clp.addRule(RelativeLayout.BELOW, R.id.gf_sdk_protocol_rl_top);
        container.addView(contentLayout);
        //内容
        int tipId = R.id.gf_sdk_protocol_tv_protocol;
        TextView tv = new TextView(mContext);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvlp.setMargins((int) calPxByScreenWidth(56), (int) calPxByScreenWidth(36), (int) calPxByScreenWidth(56), 0);
        tv.setLayoutParams(tvlp);
        tv.setId(tipId);

        if (isUpdate) {
            tv.setText(getLocaleString(R.string.loginAgreementUpdate_agreeTip));
        } else {
            tv.setText(getLocaleString(R.string.loginAgreement_text_agreeTip));
        }
        tv.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        contentLayout.addView(tv);

        RelativeLayout agreeLayout = new RelativeLayout(mContext);
        int agreeId = R.id.gf_sdk_protocol_rl_protocol_agree;
        agreeLayout.setId(agreeId);
        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mlp.setMargins((int) calPxByScreenWidth(56), (int) calPxByScreenWidth(36), (int) calPxByScreenWidth(56), 0);
        mlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The tick-box row is placed under the tip text by its id, which must be set on tv before
        // layout.
        mlp.addRule(RelativeLayout.BELOW, tipId);
        agreeLayout.setBackgroundResource(getDrawableId("gf_sdk_protocol_check_bg"));
        agreeLayout.setLayoutParams(mlp);
        contentLayout.addView(agreeLayout);

        btnTick = new Button(mContext);
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams((int) calPxByScreenWidth(56), (int) calPxByScreenWidth(56));
        blp.setMargins((int) calPxByScreenWidth(8), (int) calPxByScreenWidth(4), 0, (int) calPxByScreenWidth(4));
        btnTick.setLayoutParams(blp);
        // The tick box starts with the unticked icon to match btnTicked being false.
        btnTick.setBackgroundResource(getDrawableId("gf_sdk_icon_untick"));
        btnTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the accepted state; the label string is only logged.
                check("check box");
            }
        });
        agreeLayout.addView(btnTick);

        final TextView tvAgreement = new TextView(mContext);
        RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alp.setMargins((int) calPxByScreenWidth(64), (int) calPxByScreenWidth(7), 0, (int) calPxByScreenWidth(7));
        alp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvAgreement.setLayoutParams(alp);

        // 设置《注册用户协议》和《用户隐私政策》高亮显示
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String agreeContent = getLocaleString(R.string.loginAgreement_text_agreeAgreement);
        spannableString.append(agreeContent);

        String agreeAgreement = getLocaleString(R.string.loginAgreement_text_agreeAgreement_highlighted1);
        // Finds the first occurrence of the first highlighted phrase in the localized sentence; if
        // the phrase is absent (-1), the sentence is shown without that link.
        int agreeIndex = agreeContent.indexOf(agreeAgreement);
        int agreeIndexEnd = agreeIndex + agreeAgreement.length() - 1;
        if (agreeIndex > -1) {
            // 点击注册用户协议点击回调
            ClickableSpan spanAgreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the registration agreement page from SDKConfig.sRegisterUrl, titled
                    // with the localized register-agreement string.
                    Util.showAgreementFragment(
                            mContext,
                            getLocaleString(R.string.accountCenterAgreement_register),
                            SDKConfig.sRegisterUrl);
                }

                // Without calling super, ClickableSpan's default link colour is not applied, so
                // the ForegroundColorSpan colour shows, with an underline; a transparent highlight
                // hides the tap highlight.
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(true);
                    tvAgreement.setHighlightColor(Color.TRANSPARENT);
                }
            };
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_protocol_high_light_text_color"));
            spannableString.setSpan(
                    foregroundColorSpan,
                    agreeIndex,
                    agreeIndexEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(
                    spanAgreement,
                    agreeIndex,
                    agreeIndexEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        String privacy = getLocaleString(R.string.loginAgreement_text_agreeAgreement_highlighted2);
        // Same search for the privacy-policy phrase; the two phrases are located independently in
        // the same localized sentence.
        int privacyIndex = agreeContent.indexOf(privacy);
        int privacyIndexEnd = privacyIndex + privacy.length() - 1;

        if (privacyIndex > -1) {
            // 点击用户隐私政策点击回调
            ClickableSpan spanPrivacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the privacy policy page from SDKConfig.sPrivacyUrl.
                    Util.showAgreementFragment(
                            mContext,
                            getLocaleString(R.string.accountCenterAgreement_privacy),
                            SDKConfig.sPrivacyUrl);
                }

                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(true);
                    tvAgreement.setHighlightColor(Color.TRANSPARENT);
                }
            };
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_protocol_high_light_text_color"));
            spannableString.setSpan(
                    foregroundColorSpan,
                    privacyIndex,
                    privacyIndexEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(
                    spanPrivacy,
                    privacyIndex,
                    privacyIndexEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        tvAgreement.setText(spannableString);
        tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
        tvAgreement.setTextColor(getColorFromResUtils("gf_sdk_protocol_text_color"));
        MovementMethod movementMethod = new MovementMethod();
        // A movement method lets a TextView pass taps to ClickableSpans; without one, the
        // highlighted phrases would not respond to clicks.
        tvAgreement.setMovementMethod(movementMethod);
        agreeLayout.addView(tvAgreement);

        Button btnNo = new Button(mContext);
        btnNo.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams bnlp = new RelativeLayout.LayoutParams((int) calPxByScreenWidth(404), (int) calPxByScreenWidth(90));
        bnlp.setMargins((int) calPxByScreenWidth(56), (int) calPxByScreenWidth(56), 0, 0);
        // Cancel sits below the tick-box row at the left margin, and OK aligns to the right edge
        // in the same row.
        bnlp.addRule(RelativeLayout.BELOW, agreeId);
        btnNo.setLayoutParams(bnlp);
        btnNo.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_assist_button_bg"));

        btnNo.setText(getLocaleString(R.string.loginAgreementUpdate_button_cancel));
        btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnNo.setTextColor(getColorFromResUtils("gf_sdk_button_secondary_text_color"));
        btnNo.setAllCaps(false);
        btnNo.setPadding(0, 0, 0, 0);
        contentLayout.addView(btnNo);

        btnOk = new Button(mContext);
        btnOk.setAllCaps(false);
        btnOk.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams bylp = new RelativeLayout.LayoutParams((int) calPxByScreenWidth(404), (int) calPxByScreenWidth(90));
        bylp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bylp.addRule(RelativeLayout.BELOW, agreeId);
        bylp.setMargins(0, (int) calPxByScreenWidth(56), (int) calPxByScreenWidth(56), (int) calPxByScreenWidth(36));
        btnOk.setLayoutParams(bylp);
        btnOk.getPaint().setFakeBoldText(false);
        // OK starts with the dark background and the "ban" text colour, matching the unticked
        // state; check switches both styles as the box toggles.
        btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok_dark"));
        btnOk.setText(getLocaleString(R.string.loginAgreementUpdate_button_ok));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
        btnOk.setPadding(0, 0, 0, 0);

        contentLayout.addView(btnOk);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the retention dialog rather than closing the prompt
                // directly.
                handlerDialogDismiss("btnNo");
            }
        });

        btnOk.setOnClickListener(this);
        // The id is set after the listener, and both are in place before any click can arrive.
        btnOk.setId(mIdOk);
    }

    @Override
    public void onNoDoubleClick(View view) {
        super.onNoDoubleClick(view);
        if (view.getId() == mIdOk) {
            if (btnTicked) {
                // 勾选协议后，自动更新协议的时候，需要调用更新协议的接口
                if (isAuto) {
                    // On error code 0 it tracks the agreement event and reports 0. On failure it
                    // shows the server message, or the network-error text if that message is
                    // empty, and the prompt stays open for a retry.
                    LoginApi.getInstance().updateAgreement(mContext, new GFSDKCallback() {
                        @Override
                        public void onResult(int errorCode, String errorMsg) {
                            if (errorCode == 0) {
                                // 上报同意协议埋点
                                EventProperty.obtain("gf_c_PassTerm_end")
                                        .page(onDialogPageName())
                                        .fromPage(EventPageTracker.getLastPage())
                                        .loginModelAndLoginTypeAndThirdPartyType()
                                        .track();
                                //将协议问卷处理结果告诉业务端
                                if (mCallback != null) {
                                    mCallback.onFragmentResult(0, null);
                                }
                            } else if (!TextUtils.isEmpty(errorMsg)) {
                                Util.ToastMessage(mContext, errorMsg);
                            } else {
                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                            }
                        }
                    });
                } else {
                    // 上报同意协议埋点
                    EventProperty.obtain("gf_c_PassTerm_end")
                            .page(onDialogPageName())
                            .fromPage(EventPageTracker.getLastPage())
                            .loginModelAndLoginTypeAndThirdPartyType()
                            .track();
                    //将协议问卷处理结果告诉业务端
                    if (mCallback != null) {
                        // Without "auto", acceptance is reported at once with no network call; the
                        // dialog itself is not dismissed here.
                        mCallback.onFragmentResult(0, null);
                    }
                }
            } else {
                // btnTicked stays false, so the next tap on the tick box still ticks it normally
                // and restores the regular tick icon.
                btnTick.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_icon_tick_r"));
                Util.ToastMessage(mContext, getLocaleString(R.string.toast_agreeAgreement));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // true表示选中，false反之
    private void check(final String from) {
        log("check protocol from:" + from);
        if (btnTicked) {
            btnTicked = false;
            btnTick.setBackgroundResource(getDrawableId("gf_sdk_icon_untick"));
            btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
            btnOk.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_btn_ok_dark"));
        } else {
            btnTicked = true;
            btnTick.setBackgroundResource(getDrawableId("gf_sdk_icon_tick"));
            btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
            btnOk.setBackground(ResourceUtils.getInstance().getDrawable(mContext, "gf_sdk_btn_ok"));
        }
    }

    /**
     * 多窗口模式回调
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the prompt with result 1; leaving it does
        // nothing.
        if (isInMultiWindowMode) {
            //将关闭弹窗任务通知给业务端
            if (mCallback != null) {
                mCallback.onFragmentResult(1, null);
            }
            dismissAllowingStateLoss();
        }
    }

    public void setFragmentResultCallback(FragmentResultCallback callback) {
        // Should be called before the dialog can produce results; results reported while it is
        // null are silently dropped.
        this.mCallback = callback;
    }
}
