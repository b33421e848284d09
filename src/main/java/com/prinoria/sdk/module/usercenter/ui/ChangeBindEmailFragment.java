/*
 * Builds, entirely in code, a centered dialog for replacing the current user's bound email. It
 * shows CurrentUser.sEmail, takes a new address and a numeric code, and submits both through
 * UserCenterApi.ChangeEmail. The send-code area calls LoginApi.getEmailCode and, when the reply
 * status is 0, starts a 60-second CountDownTimer that blocks further sends until onFinish clears
 * it. The confirm button checks both fields in order, then shows loading and calls ChangeEmail
 * with mCallback. On code 0, mCallback reports success through the callback from setCallback and
 * dismisses; on code 5 it opens an email verification dialog and repeats the same request with the
 * stored mEmail and mCode. An orientation change, entering multi-window mode, back press and the
 * back arrow all dismiss the dialog.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment whose view tree is built by onCreateView and setContentView; mContext,
 * mScreenWidth and the sizing helpers are inherited from BaseFragment. Both clickable controls
 * register the fragment itself as their listener, and onNoDoubleClick tells them apart by view id.
 */
public class ChangeBindEmailFragment extends BaseFragment {

    /**
     * View ids set on the confirm button and on the send-code container; onNoDoubleClick switches
     * on them, and the divider's LEFT_OF rule also refers to SDK_ID_TV_SEND_CODE.
     */
    private static final int SDK_ID_BTN_OK = 4097;
    private static final int SDK_ID_TV_SEND_CODE = 4098;

    /**
     * Trimmed field values read on each confirm click, before validation; the retry after
     * verification in mCallback resends these instead of reading the inputs again.
     */
    private String mEmail;
    private String mCode;
    /**
     * Receives onFragmentResult(0, null) when the change succeeds; it may stay null, and then
     * success only dismisses the dialog.
     */
    private FragmentResultCallback mResultCallback;

    private EditText edEmail;
    private EditText edEmailVerifyCode;
    private ImageView imClean;
    private TextView tvSendCode;
    private Button btnOk;

    /**
     * Non-null only while a send-code countdown runs, and it doubles as the guard that ignores
     * send taps; onFinish clears it to allow a resend, and onDestroyView cancels it.
     */
    private CountDownTimer mCountdownTimer;

    /**
     * Common exit for the back arrow and back press; from only labels the log line.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        dismissAllowingStateLoss();
    }

    /**
     * Adds the whole dialog to viewGroup: a full-size transparent layer, a panel 0.41 of the
     * screen width centered in it, a title bar with a back arrow, then the current email, its tip
     * and the input block. Example with mScreenWidth 1080: the panel is (int)442.8 = 442 px wide.
     * The method ends by wiring the focus and text listeners, which read edEmail,
     * edEmailVerifyCode, imClean and btnOk, so those views are created first.
     */
    private void setContentView(RelativeLayout viewGroup) {
        // 透明全屏布局
        RelativeLayout root = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        viewGroup.addView(root, layoutParams);

        // 包含标题、内容的整体布局
        RelativeLayout frameLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(0.41 * mScreenWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(lp);
        // lp is already attached to frameLayout; adding the rule to the same object still takes
        // effect.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg"));
        root.addView(frameLayout);

        //绘制标题布局
        RelativeLayout topLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155f));
        // contentLayout is placed BELOW this id, so the content sits under the title bar.
        topLayout.setId(R.id.gf_sdk_tips_rl_top);
        topLayout.setLayoutParams(rl2);
        frameLayout.addView(topLayout);

        //绘制标题
        TextView titleText = new TextView(mContext);
        titleText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams rlTitleText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlTitleText.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlTitleText.setMargins(0, 0, 0, calPxByScreenWidth(6f));
        titleText.setLayoutParams(rlTitleText);
        titleText.setText(getLocaleString(R.string.changeEmail_title));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14f));
        titleText.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        topLayout.addView(titleText);
        topLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));

        //绘制标题左侧的 back
        RelativeLayout backBtnRelative = new RelativeLayout(mContext);
        backBtnRelative.setGravity(Gravity.CENTER);
        // The back tap area is 0.06 of the screen width and the full bar height; the arrow inside
        // is 0.03 square. On a 1080 px screen that is 64 px and 32 px.
        RelativeLayout.LayoutParams layoutBackBtn = new RelativeLayout.LayoutParams((int)(0.06 * mScreenWidth),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBackBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnRelative.setLayoutParams(layoutBackBtn);
        topLayout.addView(backBtnRelative, layoutBackBtn);
        // back 箭头
        ImageView leftImage = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutLeftImage = new RelativeLayout.LayoutParams((int)(0.03 * mScreenWidth), (int)(0.03 * mScreenWidth));
        leftImage.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        layoutLeftImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutLeftImage.setMargins(0, 0, 0, calPxByScreenWidth(6f));
        backBtnRelative.addView(leftImage, layoutLeftImage);
        // back 按钮事件
        backBtnRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top left arrow back");
            }
        });

        //绘制内容布局
        RelativeLayout contentLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl4.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        contentLayout.setLayoutParams(rl4);
        contentLayout.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        frameLayout.addView(contentLayout);

        // 邮箱更改
        RelativeLayout emailTitleLayout = new RelativeLayout(mContext);
        // Ids 4882 and 78113 are plain view ids: vg_input is positioned BELOW 4882 and the tip
        // BELOW 78113, so changing either id means changing its matching rule.
        emailTitleLayout.setId(4882);
        RelativeLayout.LayoutParams layoutEmailTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutEmailTitle.setMargins(0, calPxByScreenWidth(22f), 0, 0);
        layoutEmailTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emailTitleLayout.setLayoutParams(layoutEmailTitle);
        contentLayout.addView(emailTitleLayout);
        {
            // 当前绑定邮箱
            TextView emailTitle = new TextView(mContext);
            emailTitle.setId(78113);
            RelativeLayout.LayoutParams layoutEmailTitle1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutEmailTitle1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            emailTitle.setLayoutParams(layoutEmailTitle1);
            emailTitle.setGravity(Gravity.CENTER_VERTICAL);
            // Shows the address bound now, read from the static CurrentUser.sEmail when the view
            // is built; a successful change dismisses the dialog instead of updating this text.
            emailTitle.setText(CurrentUser.sEmail);
            emailTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_important_text_color"));
            emailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14f));
            emailTitle.getPaint().setFakeBoldText(true);
            emailTitleLayout.addView(emailTitle);

            // 邮箱验证提示
            TextView emailTip = new TextView(mContext);
            RelativeLayout.LayoutParams tipText1LP = new RelativeLayout.LayoutParams(calPxByScreenWidth(678), RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipText1LP.setMargins(0, calPxByScreenWidth(8f), 0, 0);
            tipText1LP.addRule(RelativeLayout.BELOW, 78113);
            tipText1LP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            emailTip.setGravity(Gravity.CENTER);
            emailTip.setLayoutParams(tipText1LP);
            emailTip.setText(getLocaleString(R.string.changeEmail_text_emailVerifyTip));
            emailTip.setTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
            emailTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33f));
            emailTitleLayout.addView(emailTip);
        }

        // 真正的内容输入框容器
        RelativeLayout vg_input = new RelativeLayout(mContext);
        vg_input.setId(R.id.gf_sdk_usercenter_vg_input);
        RelativeLayout.LayoutParams layoutVgInput = new RelativeLayout.LayoutParams(calPxByScreenWidth(678f),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutVgInput.addRule(RelativeLayout.BELOW, 4882);
        layoutVgInput.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutVgInput.setMargins(0, calPxByScreenWidth(56f), 0, 0);
        contentLayout.addView(vg_input, layoutVgInput);
        {
            // 输入邮箱号邮箱
            {
                RelativeLayout rl_mail = new RelativeLayout(mContext);
                rl_mail.setId(R.id.gf_sdk_usercenter_rl_mail);
                vg_input.addView(rl_mail, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90f)));
                // 输入框
                {
                    edEmail = new EditText(mContext);
                    edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                    // Left padding is 4% and right padding 10% of the panel width; the right side
                    // leaves room for imClean. At 1080 px these are (int)17.7 = 17 px and
                    // (int)44.28 = 44 px.
                    edEmail.setPadding((int)(0.41*mScreenWidth*0.04), 0, (int)(0.41*mScreenWidth*0.1), 0);
                    edEmail.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
                    edEmail.setHint(getLocaleString(R.string.changeEmail_hint_email));
                    edEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
                    edEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    edEmail.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
                    // setTextCursorDrawable(int) exists only from API 29, so older devices keep
                    // the default cursor.
                    if (Build.VERSION.SDK_INT >= 29){
                        edEmail.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
                    }
                    RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    rl_mail.addView(edEmail, LP);
                }
                // 清空按钮
                {
                    imClean = new ImageView(mContext);
                    RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(calPxByScreenWidth(56f), calPxByScreenWidth(56f));
                    LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    LP.addRule(RelativeLayout.CENTER_VERTICAL);
                    LP.setMargins(0, 0, calPxByScreenWidth(28f), 0);
                    imClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_clean"));
                    // Starts hidden; the focus and text listeners below decide when it appears.
                    imClean.setVisibility(View.INVISIBLE);
                    rl_mail.addView(imClean, LP);
                    imClean.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing fires the email TextWatcher, which hides this icon again
                            // and switches the confirm button to the greyed style.
                            edEmail.setText("");
                        }
                    });
                }
            }

            // 邮箱验证码
            {
                RelativeLayout rl_pwd = new RelativeLayout(mContext);
                rl_pwd.setId(R.id.gf_sdk_usercenter_rl_verify_code);
                RelativeLayout.LayoutParams layoutRlPwd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90f));
                layoutRlPwd.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_mail);
                layoutRlPwd.setMargins(0, calPxByScreenWidth(30f), 0, 0);
                vg_input.addView(rl_pwd, layoutRlPwd);

                {
                    edEmailVerifyCode = new EditText(mContext);
                    edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                    // Right padding is 27% of the panel width, which keeps typed digits clear of
                    // the divider and of the 23%-wide send-code area; at 1080 px that is 119 px
                    // against 101 px.
                    edEmailVerifyCode.setPadding((int)(0.41 * mScreenWidth * 0.04), 0, (int)(0.41*mScreenWidth * 0.27), 0);
                    edEmailVerifyCode.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
                    edEmailVerifyCode.setHint(getLocaleString(R.string.changeEmail_hint_emailCode));
                    edEmailVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
                    // A digit keyboard plus a 6-character cap limit what can be typed;
                    // Util.isVerifyCode still checks the code on confirm.
                    edEmailVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    edEmailVerifyCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    edEmailVerifyCode.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
                    if (Build.VERSION.SDK_INT >= 29){
                        edEmailVerifyCode.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
                    }
                    RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    rl_pwd.addView(edEmailVerifyCode, LP);
                }
                {
                    // 分割线
                    TextView divideText = new TextView(mContext);
                    divideText.setBackgroundColor(getColorFromResUtils("gf_sdk_divider_color"));
                    // The divider is about 0.3% by 3.5% of the panel, e.g. 1 by 15 px at a 1080 px
                    // screen width. It sits LEFT_OF the send-code container, and RelativeLayout
                    // resolves that rule even though the container is added afterward.
                    RelativeLayout.LayoutParams layoutDivide = new RelativeLayout.LayoutParams((int)(0.41 * mScreenWidth * 0.003), (int)(0.41 * mScreenWidth * 0.035));
                    layoutDivide.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutDivide.addRule(RelativeLayout.LEFT_OF, SDK_ID_TV_SEND_CODE);
                    rl_pwd.addView(divideText, layoutDivide);
                }
                {
                    // 发送验证码 TextView
                    RelativeLayout rl = new RelativeLayout(mContext);
                    rl.setId(SDK_ID_TV_SEND_CODE);
                    // The click listener is on the container, not on tvSendCode, so the whole
                    // 23%-wide area is the touch target.
                    rl.setOnClickListener(this);
                    RelativeLayout.LayoutParams layoutRl = new RelativeLayout.LayoutParams((int)(0.41 * mScreenWidth * 0.23), RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutRl.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rl_pwd.addView(rl, layoutRl);

                    tvSendCode = new TextView(mContext);
                    RelativeLayout.LayoutParams layoutSendCode = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutSendCode.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tvSendCode.setText(getLocaleString(R.string.changeEmail_button_emailSend));
                    // The pressed state is listed first so its color is chosen while pressed; the
                    // other entry covers the remaining states. onFinish sets the same list again
                    // when the countdown ends.
                    tvSendCode.setTextColor(new ColorStateList(
                            new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{0}},
                            new int[]{getColorFromResUtils("gf_sdk_count_down_text_press_color"), getColorFromResUtils("gf_sdk_count_down_text_color")}));

                    tvSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
                    rl.addView(tvSendCode, layoutSendCode);
                }
            }

            // 确定按钮
            {
                btnOk = new Button(mContext);
                btnOk.setId(SDK_ID_BTN_OK);
                btnOk.setPadding(0, 0, 0, 0);
                RelativeLayout.LayoutParams layoutBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        calPxByScreenWidth(90f));
                layoutBtn.setMargins(0, calPxByScreenWidth(36f), 0, calPxByScreenWidth(93f));
                layoutBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutBtn.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_verify_code);
                // Starts in the greyed style; the text watchers switch it to the primary style
                // only while both fields are non-empty. Only the look changes: the button stays
                // clickable and onNoDoubleClick does the real checks.
                btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
                btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
                btnOk.setText(getLocaleString(R.string.changeEmail_button_ok));
                btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
                btnOk.setOnClickListener(this);
                vg_input.addView(btnOk, layoutBtn);
            }
        }

        // Calls hideUI on every focus change, then shows the clear icon only for a focused,
        // non-empty email field.
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideUI();
                boolean visible = !TextUtils.isEmpty(edEmail.getText()) && hasFocus;
                imClean.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });

        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit resets the background, removing the red frame left by a failed confirm
                // or send.
                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here the clear icon follows only whether the text is empty, regardless of focus.
                imClean.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.INVISIBLE);
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmailVerifyCode.getText())) {
                    btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
                    btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_login_button"));
                } else {
                    btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
                    btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edEmailVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same reset for the code field's error frame.
                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(edEmail.getText()) && !TextUtils.isEmpty(s)) {
                    btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
                    btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_login_button"));
                } else {
                    btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
                    btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shared result handler for ChangeEmail, used by the confirm click and by the retry after
     * verification. Loading is dismissed first on every path, because both callers show it before
     * the request.
     */
    GFSDKCallback mCallback = new GFSDKCallback() {
        @Override
        public void onResult(final int errorCode, final String msg) {
            LoadingUtils.getInstance().dismissLoading();
            // Success reports 0 with no data to the caller's callback, if one is set, then closes
            // the dialog.
            if (errorCode == 0) {
                if (mResultCallback != null) {
                    mResultCallback.onFragmentResult(0, null);
                }
                dismissAllowingStateLoss();
            } else if (errorCode == 5) {
                /** 邮箱验证 */
                SDKConst.SEND_EMAIL_TYPE = 4;
                // Code 5 sets the shared static SEND_EMAIL_TYPE to 4 and opens the verification
                // dialog with argument 1. If that dialog returns 0, loading is shown and
                // ChangeEmail is repeated with the stored mEmail and mCode and this same callback,
                // so another code 5 opens the verification step again.
                Util.showEmailVerifyFragment(mContext, 1, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int i, Bundle bundle) {
                        LoadingUtils.getInstance().dismissLoading();
                        if (i == 0) {
                            LoadingUtils.getInstance().showLoading(mContext);
                            UserCenterApi.getInstance().ChangeEmail(mContext, mEmail, mCode, mCallback);
                        }
                    }
                });
            } else {
                // Any other code shows the server message if one is present, otherwise the generic
                // network error text.
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    @Override
    public String getLogTag() {
        return "ChangeBindEmailFragment";
    }

    @Override
    protected boolean onBackPressed() {
        // Back press dismisses the dialog the same way as the top-left arrow.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismisses only when the new orientation differs from SDKConst.mOrientation, and first
        // closes the user-center callback if one is registered; other configuration changes keep
        // the dialog.
        if (SDKConst.mOrientation != newConfig.orientation) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the super call is not used; root is built here with the outside
        // background and software layer type, and setContentView fills it.
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout root = new RelativeLayout(mContext);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        root.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentView(root);
        return root;
    }

    @Override
    protected String onDialogPageName() {
        // Same page name as the one recorded in the send-code click event.
        return "emailBindChange";
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick and onFinish from writing to tvSendCode after the view is gone;
        // resetting the field to null lets a recreated view send again.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the registered user-center callback and the
        // dialog; leaving it does nothing.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case SDK_ID_BTN_OK: {
                // Returns early if a click arrives before setContentView has created the fields.
                if (edEmail == null || edEmailVerifyCode == null) {
                    return;
                }

                mEmail = edEmail.getText().toString().trim();
                mCode = edEmailVerifyCode.getText().toString().trim();

                // Both frames are reset before validation, so only a field that fails this time is
                // marked. Checks run in the order email empty, email format, code empty, code
                // format, and the first failure frames its field red and shows a toast.
                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                if (!TextUtils.isEmpty(mEmail)) {
                    if (Util.isEmail(mEmail)) {
                        if (!TextUtils.isEmpty(mCode)) {
                            if (Util.isVerifyCode(mCode)) {
                                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                                LoadingUtils.getInstance().showLoading(mContext);
                                // Loading stays up until mCallback dismisses it.
                                UserCenterApi.getInstance().ChangeEmail(mContext, mEmail, mCode, mCallback);
                            } else {
                                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailCodeInvalid));
                            }
                        } else {
                            edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                            // An empty field uses that field's hint text as the toast message.
                            Util.ToastMessage(mContext, getLocaleString(R.string.changeEmail_hint_emailCode));
                        }
                    } else {
                        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                        Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
                    }
                } else {
                    edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                    Util.ToastMessage(mContext, getLocaleString(R.string.changeEmail_hint_email));
                }
                break;
            }
            case SDK_ID_TV_SEND_CODE: {
                // Taps during a running countdown are ignored.
                if (mCountdownTimer != null) {
                    break;
                }

                String tmpEmail = edEmail.getText().toString().trim();
                // The send path checks only the email format, with no separate empty-field branch,
                // and frames the email field red on failure.
                if (!Util.isEmail(tmpEmail)) {
                    edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
                    break;
                }

                LoadingUtils.getInstance().showLoading(mContext);
                // Sets the same shared static type value as the code-5 path before requesting a
                // code, and records a click event for the emailBindChange page.
                SDKConst.SEND_EMAIL_TYPE = 4;
                EventProperty.obtain("gf_c_clickEmailCode").page("emailBindChange").fromPage(EventPageTracker.getLastPage()).sendType().track();
                // Requests a code for the typed address with type 1; the reply code decides how
                // msg is read.
                LoginApi.getInstance().getEmailCode(mContext, tmpEmail, 1, new GFSDKCallback() {
                    @Override
                    public void onResult(int code, final String msg) {
                        LoadingUtils.getInstance().dismissLoading();
                        if (code == 0) {
                            // On code 0, msg itself is the response JSON; a status other than 0
                            // means the server refused, and its msg is shown.
                            Util.ResponseData responseData = Util.getResponseFromJson(msg);
                            if (responseData != null) {
                                if (responseData.getStatus() == 0) {
                                    // Checked again because the first guard ran before the
                                    // request; a reply that arrives while a countdown runs does
                                    // not start a second timer.
                                    if (mCountdownTimer != null) {
                                        return;
                                    }
                                    // 60,000 ms in total with a tick every 1,000 ms.
                                    mCountdownTimer = new CountDownTimer(1*60*1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Whole seconds left, truncated: 59,400 ms shows 59.
                                            String value = ResourceHelper.getGfSdkLoginFewS(mContext, R.string.changeEmail_button_emailSent, String.valueOf((int) (millisUntilFinished / 1000)));
                                            SpannableStringBuilder spannableString = new SpannableStringBuilder();
                                            spannableString.append(value);
                                            ForegroundColorSpan gray = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
                                            ForegroundColorSpan red = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_count_down_text_color"));
                                            // With 10 or more seconds left, the first two
                                            // characters get the countdown color and the rest
                                            // grey; below that, only the first character does.
                                            // Example: at 45 the span [0,2) is colored, at 7 the
                                            // span [0,1).
                                            if (millisUntilFinished/1000 >= 10) {
                                                spannableString.setSpan(red, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                                spannableString.setSpan(gray, 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                            } else  {
                                                spannableString.setSpan(red, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                                spannableString.setSpan(gray, 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                            }
                                            tvSendCode.setText(spannableString);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Clearing the field first lets the next tap send
                                            // again; the text now reads as resend.
                                            mCountdownTimer = null;
                                            tvSendCode.setText(getLocaleString(R.string.changeEmail_button_emailResend));
                                            tvSendCode.setTextColor(new ColorStateList(
                                                    new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{0}},
                                                    new int[]{getColorFromResUtils("gf_sdk_count_down_text_press_color"), getColorFromResUtils("gf_sdk_count_down_text_color")}));
                                        }
                                    };

                                    mCountdownTimer.start();
                                } else {
                                    if (!TextUtils.isEmpty(responseData.getMsg())) {
                                        Util.ToastMessage(mContext, responseData.getMsg());
                                    } else {
                                        Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                    }
                                }
                            } else {
                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                            }
                        } else if (code == 100000) {
                            // Code 100000 shows the generic network error.
                            Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                        } else {
                            // For any other code, msg is parsed as JSON whose body string holds
                            // the response, and that response's msg is shown. A parse failure, a
                            // null response or an empty msg falls back to the generic network
                            // error.
                            String message = "";
                            try {
                                JSONObject obj = new JSONObject(msg);
                                String body = obj.optString("body");
                                Util.ResponseData responseData = Util.getResponseFromJson(body);
                                if (responseData != null) {
                                    message = responseData.getMsg();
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
                });
                break;
            }
        }
    }

    /**
     * Set before a successful change in order to receive its result; passing null drops the
     * notification.
     */
    public void setCallback(FragmentResultCallback result) {
        mResultCallback = result;
    }
}
