/*
 * A modal email-verification dialog whose layout is built entirely in code. Creating the view
 * immediately requests an email code, and each success from that request starts a 60-second
 * countdown before the code can be resent. The user types into a transparent numeric field laid
 * over six digit boxes, and a text watcher copies each character into its box and moves the
 * highlight to the next one. The confirm click checks the length, then sends the code to
 * LoginApi.getDeviceToken when the "type" argument is 5 or to UserCenterApi.validateEmail when it
 * is 2. The outcome goes to the FragmentResultCallback as 0 on success or 1 when the dialog is
 * left without verifying.
 */
package com.prinoria.sdk.module.login.ui;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.base.ui.CustomEditTextView;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;
import com.prinoria.sdk.utils.geetest.GT4VerifyManager;

/**
 * Dialog page built without XML. Its views are created in onCreateView, so every view field below
 * is null until then, and the request callbacks assume the view hierarchy already exists.
 */
public class EmailVerifyFragment extends BaseFragment {

    /**
     * Text inside llResendCodeCountdown, rewritten on every countdown tick with the remaining
     * seconds from getResendCodeCountdownText.
     */
    private TextView tvResendCodeCountdownNum;

    /**
     * Non-null only while a resend countdown is running. onFinish and onDestroyView reset it to
     * null, and a success result that arrives while it is non-null does not start a second timer.
     */
    private CountDownTimer mCountdownTimer;

    /**
     * Countdown row. It sits in the same position as tvResendCodeReady, and the two swap
     * visibility when a countdown starts and when it finishes.
     */
    private LinearLayout llResendCodeCountdown;

    /**
     * One display box per code digit, codeLengthConst of them. Their text always mirrors
     * edVerifyCode and is never typed into directly.
     */
    private TextView tvVerifyCode[];

    /**
     * Number of digit boxes, and the input length that enables the confirm style and passes the
     * confirm check. The input field's LengthFilter uses the literal 6, so both values must change
     * together.
     */
    int codeLengthConst = 6;

    /**
     * The real input. Its text is transparent and it sits on top of the boxes, so the user sees
     * the digits only through tvVerifyCode.
     */
    private CustomEditTextView edVerifyCode;

    /**
     * Confirm button. Its colours switch between the disabled and primary look in
     * afterTextChanged, but clicks are accepted in either look.
     */
    private TextView btnVerifyCodeComplete;

    /**
     * Clickable resend text. Its id is the one onNoDoubleClick checks to trigger a new code
     * request.
     */
    private TextView tvResendCodeReady;

    /**
     * Latest full text of edVerifyCode, refreshed on every edit by afterTextChanged.
     */
    private String mCode;

    /**
     * Receives 0 after a successful verification and 1 when the dialog closes without one. It is
     * assigned through setFragmentResultCallback and may be null.
     */
    private FragmentResultCallback mCallback;

    private int SDK_ID_BTN_VERIFY_CODE_COMPLETE_ID = 0x1001;

    private int SDK_ID_BTN_RESEND_CODE_ID = 0x1002;

    /**
     * Full-screen root returned from onCreateView. It holds the dimmed outside background and the
     * centred content panel.
     */
    private RelativeLayout rlRoot;

    private boolean isBorderRed;

    /**
     * 2-校验邮箱
     * 5-获取设备令牌
     */
    private int mType;

    /**
     * Page name for this dialog. It is the same string used as the page in the tracked events
     * below.
     */
    @Override
    protected String onDialogPageName() {
        return "emailCheck";
    }

    /**
     * Records an exposure event each time the page resumes, tagged with the page it was reached
     * from.
     */
    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        // 参数：邮箱验证页面曝光事件
        EventProperty.obtain("gf_c_EmailVerify_exposure")
                .page("emailCheck")
                .fromPage(EventPageTracker.getLastPage())
                .loginModelAndLoginTypeAndThirdPartyType()
                .currentPrinoRiaId()
                .track();
    }

    private boolean isUserCenter = false;

    /**
     * The layout is sized once from mScreenWidth and is never rebuilt. A real orientation change
     * therefore reports cancel and closes the dialog instead of relaying out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //当方向改变之前的横竖屏幕是一致的，说明屏幕没有翻转
        if (newConfig.orientation == SDKConst.mOrientation)
            return;
        //当旋转屏幕时，关闭之前打开的Fragment
        if (mCallback != null)
            mCallback.onFragmentResult(1, null);
        dismissAllowingStateLoss();
    }

    /**
     * Only entering multi-window mode closes the dialog, with result 1. Leaving multi-window mode
     * changes nothing.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (mCallback != null)
                mCallback.onFragmentResult(1, null);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Routes the back press through handlerDialogDismiss so it reports the same cancel result as
     * the back arrow.
     */
    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    /**
     * Shared cancel path for the back press and the top-left arrow. It logs which one triggered
     * it, dismisses the dialog, then reports 1.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        dismissAllowingStateLoss();
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
    }


    /**
     * Reads the arguments, builds the dimmed root and the content panel, then requests the first
     * email code, so a code request is sent every time the view is created.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        GT4VerifyManager.getInstance().init(mContext);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when "type" is missing, and 0 matches neither branch of the confirm
            // handler, so confirm then sends nothing.
            mType = bundle.getInt("type");
            isUserCenter = bundle.getBoolean("user_center", false);
        }
        //外层Dialog根布局
        rlRoot = new RelativeLayout(mContext);
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        isBorderRed = false;

        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);

        RelativeLayout rlContent = new RelativeLayout(mContext);
        // Panel width is 41% of the screen width and its height is 95% of that width. For example,
        // 2400 px gives 984 × 934 px after the int cast of 934.8.
        RelativeLayout.LayoutParams rlParamsContent = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.95));
        rlParamsContent.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRoot.addView(rlContent, rlParamsContent);
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // The views must be built before getEmailCode, because mGFSDKCallback shows and hides
        // tvResendCodeReady and llResendCodeCountdown when the response arrives.
        setContentView(rlContent);
        getEmailCode();
        return rlRoot;
    }

    /**
     * Builds the panel top to bottom: title bar, email address, tip, digit boxes with the input
     * overlay, confirm button and resend row. It also wires the focus and text listeners that keep
     * the boxes in sync.
     */
    private void setContentView(RelativeLayout rlContent) {
        RelativeLayout rlBg = new RelativeLayout(mContext);
        rlContent.addView(rlBg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout rlBgLogo = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.95));
        rlBgLogo.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        rlBg.addView(rlBgLogo, rlParams1);
        // The rule is added after addView, but it still applies at layout because this params
        // object is the one attached to rlBgLogo.
        rlParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

        //title
        setTopView(rlBgLogo);

        RelativeLayout rlCommonContainer = new RelativeLayout(mContext);
        rlCommonContainer.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        RelativeLayout.LayoutParams rlCommonContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlCommonContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Positions the content below the title bar. This depends on setTopView having given
        // rlTopLogo that id as a sibling in rlBgLogo.
        rlCommonContainerParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_verify_rl_top);
        rlCommonContainer.setLayoutParams(rlCommonContainerParams);
        rlBgLogo.addView(rlCommonContainer);

        //邮箱地址
        TextView tvEmail = new TextView(mContext);
        tvEmail.setId(R.id.gf_sdk_email_verify_tv_email);
        tvEmail.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvEmail.setMaxLines(1);
        tvEmail.setEllipsize(TextUtils.TruncateAt.END);
        tvEmail.setText(CurrentUser.sEmail);
        tvEmail.setTextColor(getColorFromResUtils("gf_sdk_dialog_important_text_color"));
        tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14.0F));
        tvEmail.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams rlParamsEmail = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsEmail.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParamsEmail.setMargins(0, calPxByScreenWidth(48.0F), 0, 0);
        rlCommonContainer.addView(tvEmail, rlParamsEmail);

        //tv
        final TextView tvTips = new TextView(mContext);
        tvTips.setId(R.id.gf_sdk_email_verify_tv_tips);
        tvTips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvTips.setText(getLocaleString(R.string.emailVerify_text_emailVerifyTip));
        tvTips.setTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33F));
        RelativeLayout.LayoutParams rlParamsTips = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsTips.setMargins(calPxByScreenWidth(80.0F), calPxByScreenWidth(16.0F), calPxByScreenWidth(80.0F), 0);
        rlParamsTips.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParamsTips.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_verify_tv_email);
        rlCommonContainer.addView(tvTips, rlParamsTips);

        //验证码
        RelativeLayout rlVerifyCode = new RelativeLayout(mContext);
        rlVerifyCode.setId(R.id.gf_sdk_email_verify_rl_verify_code);
        // The row is 630 units wide because six boxes 80 units wide at a 110-unit stride end at 5
        // × 110 + 80 = 630.
        RelativeLayout.LayoutParams rlParamsVerifyCode = new RelativeLayout.LayoutParams(calPxByScreenWidth(630.0F), calPxByScreenWidth(114.0F));
        rlParamsVerifyCode.setMargins(0, calPxByScreenWidth(48.0F), 0, 0);
        rlParamsVerifyCode.addRule(RelativeLayout.BELOW, tvTips.getId());
        rlParamsVerifyCode.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlVerifyCode.setLayoutParams(rlParamsVerifyCode);
        rlCommonContainer.addView(rlVerifyCode);

        tvVerifyCode = new TextView[codeLengthConst];

        for (int i = 0; i < codeLengthConst; i++) {
            tvVerifyCode[i] = new TextView(mContext);
            RelativeLayout.LayoutParams rlParamsChild = new RelativeLayout.LayoutParams(calPxByScreenWidth(80.0F), RelativeLayout.LayoutParams.MATCH_PARENT);
            // Box i starts i × 110 units from the left edge. For example, box 3 starts at 330 and
            // its centre is at 330 + 40 = 370.
            rlParamsChild.setMargins(i * calPxByScreenWidth(110.0F), 0, 0, 0);
            tvVerifyCode[i].setLayoutParams(rlParamsChild);

            tvVerifyCode[i].setBackgroundResource(getDrawableId("gf_sdk_verify_code_bg_default"));
            tvVerifyCode[i].setGravity(Gravity.CENTER);

            tvVerifyCode[i].setTextColor(getColorFromResUtils("gf_sdk_dialog_important_text_color"));
            tvVerifyCode[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(24.0F));

            rlVerifyCode.addView(tvVerifyCode[i]);
        }

        //验证码输入框
        edVerifyCode = new CustomEditTextView(mContext);
        // Starts as a full-row overlay inset 40 units on each side, which is half a box width.
        // afterTextChanged later replaces these margins so the cursor follows the next empty box.
        final RelativeLayout.LayoutParams rlpVerifyCode = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlpVerifyCode.setMargins(calPxByScreenWidth(40.0F), 0, calPxByScreenWidth(40.0F), 0);
        edVerifyCode.setLayoutParams(rlpVerifyCode);

        edVerifyCode.setBackgroundColor(Color.TRANSPARENT);
        edVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);

        edVerifyCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        // Transparent text keeps the typed digits invisible, and disabling long-click and
        // selection stops a selection toolbar from appearing over the boxes.
        edVerifyCode.setTextColor(Color.TRANSPARENT);
        edVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(24.0F));
        edVerifyCode.setLongClickable(false);
        edVerifyCode.setTextIsSelectable(false);
        // setTextCursorDrawable with a resource id exists only from API 29. Older versions keep
        // the platform's default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            edVerifyCode.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_input_cursor"));
        }
        // Added after the boxes, so in this RelativeLayout it is drawn above them and receives the
        // touches that open the keyboard.
        rlVerifyCode.addView(edVerifyCode);

        //按钮
        btnVerifyCodeComplete = new TextView(mContext);
        btnVerifyCodeComplete.setId(R.id.gf_sdk_email_verify_btn_ok);
        RelativeLayout.LayoutParams rlParamsBtn = new RelativeLayout.LayoutParams(calPxByScreenWidth(629.0F), calPxByScreenWidth(90.0F));
        rlParamsBtn.setMargins(0, calPxByScreenWidth(52.0F), 0, 0);

        rlParamsBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParamsBtn.addRule(RelativeLayout.BELOW, rlVerifyCode.getId());
        btnVerifyCodeComplete.setLayoutParams(rlParamsBtn);
        btnVerifyCodeComplete.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_btn_login_dark"));
        btnVerifyCodeComplete.setText(getLocaleString(R.string.emailVerify_button_ok));
        btnVerifyCodeComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        btnVerifyCodeComplete.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
        btnVerifyCodeComplete.setGravity(Gravity.CENTER);
        btnVerifyCodeComplete.setVisibility(View.VISIBLE);
        // The fragment is the listener, and onNoDoubleClick branches on this view's id.
        btnVerifyCodeComplete.setOnClickListener(this);
        rlCommonContainer.addView(btnVerifyCodeComplete);

        llResendCodeCountdown = new LinearLayout(mContext);
        RelativeLayout.LayoutParams rlParamsResendCodeCountdown = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsResendCodeCountdown.setMargins(0, calPxByScreenWidth(16.0F), 0, 0);
        rlParamsResendCodeCountdown.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_verify_btn_ok);
        rlParamsResendCodeCountdown.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llResendCodeCountdown.setLayoutParams(rlParamsResendCodeCountdown);
        // Hidden until a code request succeeds.
        llResendCodeCountdown.setVisibility(View.GONE);
        rlCommonContainer.addView(llResendCodeCountdown);

        //发送验证码倒计时按钮
        tvResendCodeCountdownNum = new TextView(mContext);
        RelativeLayout.LayoutParams rlParamsResendCodeCountdownNunm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvResendCodeCountdownNum.setLayoutParams(rlParamsResendCodeCountdownNunm);
        tvResendCodeCountdownNum.setTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        tvResendCodeCountdownNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33F));
        llResendCodeCountdown.addView(tvResendCodeCountdownNum);

        tvResendCodeReady = new TextView(mContext);
        tvResendCodeReady.setId(R.id.gf_sdk_email_verify_tv_send_code);
        RelativeLayout.LayoutParams rlParamsResendCode = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsResendCode.setMargins(0, calPxByScreenWidth(16.0F), 0, 0);
        // Same anchor and margin as the countdown row, so the resend text and the countdown
        // replace each other in the same spot.
        rlParamsResendCode.addRule(RelativeLayout.BELOW, R.id.gf_sdk_email_verify_btn_ok);
        rlParamsResendCode.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvResendCodeReady.setLayoutParams(rlParamsResendCode);
        tvResendCodeReady.setGravity(Gravity.CENTER);
        tvResendCodeReady.setText(getLocaleString(R.string.emailVerify_button_emailSend));

        //点击变色的
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // pressed
                        new int[]{0}  // default
                },
                new int[]{
                        getColorFromResUtils("gf_sdk_count_down_text_press_color"),
                        getColorFromResUtils("gf_sdk_count_down_text_color")
                }
        );
        // The pressed colour is used while pressed. The {0} entry matches any state and serves as
        // the fallback, so it must stay after the pressed entry.
        tvResendCodeReady.setTextColor(colorStateList);
        tvResendCodeReady.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(9.33F));

        tvResendCodeReady.setVisibility(View.VISIBLE);
        tvResendCodeReady.setOnClickListener(this);
        rlCommonContainer.addView(tvResendCodeReady);

        // On gaining focus, highlights the box where the next digit will go: box 0 when nothing
        // has been entered, otherwise the box after the last filled one.
        edVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //如果输入框没有输入任何验证码，第一个验证码框边框变橙色 （表示让你从第一个验证码框开始进行输入）
                    if (TextUtils.isEmpty(edVerifyCode.getText().toString().trim())) {
                        tvVerifyCode[0].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_focus"));
                    } else {
                        //判断最后一个输入的验证码框是第几个
                        int textLength = -1;
                        for (int i = 0; i < codeLengthConst; i++) {
                            if (!TextUtils.isEmpty(tvVerifyCode[i].getText().toString())) {
                                textLength++;
                            }
                        }
                        //最后一个输入的验证码框的后一个验证码边框变橙色，其他不变
                        for (int i = 0; i < codeLengthConst; i++) {
                            if (i == textLength + 1) {
                                tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_focus"));
                            } else {
                                tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_default"));
                            }
                        }
                    }
                }
            }
        });

        // Keeps the six boxes, their highlight, the confirm style and the overlay position in step
        // with each edit.
        edVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Resets every box before the edit, which also clears the error backgrounds set by
                // a failed confirm as soon as the user types again.
                Drawable drawable1 = ResourceUtils.getInstance().getDrawable(mContext,"gf_sdk_verify_code_bg_default");
                for (int i = 0; i < codeLengthConst; i++) {
                    tvVerifyCode[i].setBackground(drawable1);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCode = edVerifyCode.getText().toString();
                // Boxes past the entered length are cleared, so deleting a digit empties its box
                // as well.
                int inputCodeLength = mCode.length();
                for (int i = 0; i < codeLengthConst; i++) {
                    if (i < mCode.length()) {
                        tvVerifyCode[i].setVisibility(View.VISIBLE);
                        tvVerifyCode[i].setText(String.valueOf(mCode.charAt(i)));

                        if (i + 1 < codeLengthConst) {
                            tvVerifyCode[i + 1].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_focus"));
                        }
                    } else {
                        tvVerifyCode[i].setVisibility(View.VISIBLE);
                        tvVerifyCode[i].setText("");
                    }
                }

                //遍历验证码集合，找到输入框中输入的验证码框是第几个
                int textLength = -1;
                for (int i = 0; i < codeLengthConst; i++) {
                    if (!TextUtils.isEmpty(tvVerifyCode[i].getText().toString())) {
                        textLength++;
                    }
                }
                //让最后一个输入的验证码框的后一个变橙色，其他恢复默认
                for (int i = 0; i < codeLengthConst; i++) {
                    if (i == textLength + 1) {
                        tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_focus"));
                    } else {
                        tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_default"));
                    }
                }

                // Only changes the look of the button. The confirm handler checks the length again
                // on its own.
                if (mCode.length() == codeLengthConst) {//当输入位数达到6位时，按钮变色
                    btnVerifyCodeComplete.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
                    btnVerifyCodeComplete.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_login_button"));
                } else {
                    btnVerifyCodeComplete.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
                    btnVerifyCodeComplete.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_btn_login_dark"));
                }

                TextPaint paint = edVerifyCode.getPaint();
                //  计算初始偏移值
                int base = inputCodeLength * calPxByScreenWidth(110.0F) + calPxByScreenWidth(40.0F);
                //  计算输入框中字符的实际宽度
                float length = paint.measureText(mCode);
                int levelLeft = (int) (base - length);
                rlpVerifyCode.setMargins(levelLeft, 0, 0, 0);
                edVerifyCode.setLayoutParams(rlpVerifyCode);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the countdown so its ticks no longer touch views from a destroyed hierarchy. Nulling
     * it lets the next success start a fresh timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    /**
     * Builds the title bar, whose id the content container uses for its BELOW rule, with a centred
     * title and a back arrow that reports cancel.
     */
    private void setTopView(RelativeLayout rlBgLogo) {
        RelativeLayout rlTopLogo = new RelativeLayout(mContext);
        rlTopLogo.setId(R.id.gf_sdk_email_verify_rl_top);
        RelativeLayout.LayoutParams rlParamsRlTopLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155.0F));
        rlTopLogo.setLayoutParams(rlParamsRlTopLogo);
        rlBgLogo.addView(rlTopLogo);
        rlTopLogo.setBackgroundResource(getDrawableId("gf_sdk_tip_logo_small"));

        RelativeLayout rlLeftArrow = new RelativeLayout(mContext);
        rlLeftArrow.setGravity(Gravity.CENTER);
        // The tap area is 6% of the screen width and the icon inside it is 3%, giving the arrow a
        // larger touch target than its image.
        RelativeLayout.LayoutParams rlParamsCloseContainer = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParamsCloseContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLeftArrow.setLayoutParams(rlParamsCloseContainer);
        rlTopLogo.addView(rlLeftArrow, rlParamsCloseContainer);

        ImageView ivLeftArrow = new ImageView(mContext);
        RelativeLayout.LayoutParams rlParamsClose = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        ivLeftArrow.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_btn_back"));
        rlParamsClose.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlLeftArrow.addView(ivLeftArrow, rlParamsClose);
        rlLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top left arrow back");
            }
        });

        TextView tvTitle = new TextView(mContext);
        RelativeLayout.LayoutParams rlParamsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlParamsTitle.setMargins(0,0,0,calPxByScreenWidth(6.0F));
        tvTitle.setLayoutParams(rlParamsTitle);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(getLocaleString(R.string.emailVerify_title));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14.0F));
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        rlTopLogo.addView(tvTitle);

        RelativeLayout rlClose = new RelativeLayout(mContext);
        rlClose.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlParamsClose2 = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParamsClose2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlClose.setLayoutParams(rlParamsClose2);

        ImageView ivClose = new ImageView(mContext);
        RelativeLayout.LayoutParams rlParamsCloseIcon = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        rlParamsCloseIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_btn_close"));
        rlClose.addView(ivClose, rlParamsCloseIcon);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onFragmentResult(1, null);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Handles the two clickable ids. Resend shows loading, tracks the click and requests a new
     * code. Confirm checks the entered length and then submits the code according to mType.
     */
    @Override
    public void onNoDoubleClick(View v) {
        int id = v.getId();
        if (id == R.id.gf_sdk_email_verify_tv_send_code) { //重发验证码
            //显示加载动画
            LoadingUtils.getInstance().showLoading(mContext);
            // 参数：点击重发邮件验证码事件
            EventProperty.obtain("gf_c_clickEmailCode")
                    .page("emailCheck")
                    .fromPage(EventPageTracker.getLastPage())
                    .sendType()
                    .track();
            // Makes the same request as getEmailCode and shares mGFSDKCallback with it, so a
            // resend also hides the resend text and starts the countdown on success.
            LoginApi.getInstance().getDeviceEmailCode(mContext, 2, mGFSDKCallback);
        } else if (id == R.id.gf_sdk_email_verify_btn_ok) {//确定按钮
            //校验验证码是否正确
            GT4VerifyManager.getInstance().init(mContext);
            if (edVerifyCode != null) {
                // Empty input and short input both mark all six boxes with the error background
                // but show different toasts. The next edit clears the error through
                // beforeTextChanged.
                if (TextUtils.isEmpty(edVerifyCode.getText())) {
                    for (int i = 0; i < codeLengthConst; i++) {
                        tvVerifyCode[i].setVisibility(View.VISIBLE);
                        tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_error"));
                    }
                    //未输入邮箱验证码
                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_inputEmailCode));

                } else if (edVerifyCode.getText().length() < codeLengthConst) {
                    for (int i = 0; i < codeLengthConst; i++) {
                        tvVerifyCode[i].setVisibility(View.VISIBLE);
                        tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_error"));
                    }
                    //邮箱验证码格式错误
                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailCodeInvalid));
                } else {
                    //type 2-校验邮箱  5-获取设备令牌
                    if (mType == 5) {
                        LoadingUtils.getInstance().showLoading(mContext);
                        // Every branch hides the loading first. Code 0 reports 0 and closes the
                        // dialog. Code 104 marks all boxes with the error background and shows the
                        // server message or a fallback invalid-code text. Any other code shows the
                        // server message or the network error text.
                        LoginApi.getInstance().getDeviceToken(mContext, edVerifyCode.getText().toString(), new GFSDKCallback() {
                            @Override
                            public void onResult(int code, String msg) {
                                LoadingUtils.getInstance().dismissLoading();
                                if (code == 0) {
                                    if (mCallback != null) {
                                        mCallback.onFragmentResult(0, null);
                                    }
                                    dismissAllowingStateLoss();
                                } else if (code == 104) {
                                    for (int i = 0; i < codeLengthConst; i++) {
                                        tvVerifyCode[i].setVisibility(View.VISIBLE);
                                        tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_error"));
                                    }
                                    //邮箱验证码错误
                                    if (!TextUtils.isEmpty(msg)) {
                                        Util.ToastMessage(mContext, msg);
                                    } else {
                                        Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailCodeInvalid));
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        Util.ToastMessage(mContext, msg);
                                    } else {
                                        Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                    }
                                }
                            }
                        });

                    } else if (mType == 2) {
                        LoadingUtils.getInstance().showLoading(mContext);
                        // Handles the response exactly like the device-token branch above, with
                        // the same 0 and 104 handling and the same fallbacks.
                        UserCenterApi.getInstance().validateEmail(mContext, edVerifyCode.getText().toString(), new GFSDKCallback() {
                            @Override
                            public void onResult(int code, String msg) {
                                LoadingUtils.getInstance().dismissLoading();
                                if (code == 0) {
                                    if (mCallback != null) {
                                        mCallback.onFragmentResult(0, null);
                                    }
                                    dismissAllowingStateLoss();
                                } else if (code == 104){
                                    for (int i = 0; i < codeLengthConst; i++) {
                                        tvVerifyCode[i].setVisibility(View.VISIBLE);
                                        tvVerifyCode[i].setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_verify_code_bg_error"));
                                    }
                                    //邮箱验证码错误
                                    if (!TextUtils.isEmpty(msg)) {
                                        Util.ToastMessage(mContext, msg);
                                    } else {
                                        Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailCodeInvalid));
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        Util.ToastMessage(mContext, msg);
                                    } else {
                                        Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * 邮箱验证码
     */
    private void getEmailCode() {
        // Shows loading before the request, and mGFSDKCallback hides it whatever the result.
        LoadingUtils.getInstance().showLoading(mContext);
        LoginApi.getInstance().getDeviceEmailCode(mContext, 2, mGFSDKCallback);
    }


    /**
     * sdk 回调
     */
    GFSDKCallback mGFSDKCallback = new GFSDKCallback() {
        @Override
        public void onResult(int code, String msg) {
            // Result handler shared by the first code request and every resend. It always hides
            // the loading before acting on the code.
            LoadingUtils.getInstance().dismissLoading();
            // Code 200001 is handled like a completed verification: it reports 0 and closes the
            // dialog without any code being entered.
            if (code == 200001) {
                mCallback.onFragmentResult(0, null);
                dismissAllowingStateLoss();
            } else if (code == 0) {//成功
                // A sent code swaps the resend text for the countdown row. This swap happens even
                // when a countdown is already running.
                tvResendCodeReady.setVisibility(View.GONE);
                llResendCodeCountdown.setVisibility(View.VISIBLE);

                // A countdown that is already running is kept, so a repeated success does not
                // reset the 60 seconds.
                if (mCountdownTimer != null) {
                    return;
                }

                // Counts down 60 seconds with a tick roughly every second. onFinish restores the
                // resend text and clears the field so the next success can start a new timer.
                mCountdownTimer = new CountDownTimer(60000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvResendCodeCountdownNum.setText(getResendCodeCountdownText(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        tvResendCodeReady.setVisibility(View.VISIBLE);
                        llResendCodeCountdown.setVisibility(View.GONE);
                        mCountdownTimer = null;
                    }
                };
                mCountdownTimer.start();

            } else if (code >= 101 && code <= 107) {
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    Util.ToastMessage(mContext, msg);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }

        }
    };

    /**
     * 发送验证码倒计时
     *
     * @param millisUntilFinished 剩余毫秒数
     * @return {@linkplain SpannableStringBuilder}
     */
    private SpannableStringBuilder getResendCodeCountdownText(long millisUntilFinished) {
        // Integer division drops the partial second. For example, 45999 ms remaining shows as
        // "45".
        String timeText = String.valueOf(millisUntilFinished / 1000);
        String format = getLocaleString(R.string.emailVerify_button_emailSent).replace("{variable1}", timeText);
        // The first occurrence of the number in the filled template is the part that gets
        // coloured. If the template text contains those digits earlier, the span lands on them
        // instead.
        int start = format.indexOf(timeText);
        int end = start + timeText.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(format);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_count_down_text_color")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 设置邮箱验证回调
     *
     * @param callback 结果回调
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        // Replaces any earlier callback. Results that arrive before this is called are dropped on
        // the null-checked paths.
        mCallback = callback;
    }

    @Override
    public String getLogTag() {
        return "EmailVerifyFragment";
    }

}
