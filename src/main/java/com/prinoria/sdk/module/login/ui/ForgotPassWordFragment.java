/*
 * Shows a full-screen dimmed layer with a centred card for resetting a password by email: an email
 * field, a six-digit numeric code field with a send-code cell, a new password, its confirmation
 * and a submit button, all built in code rather than inflated. onCreateView makes the outer
 * layers, and setContentView builds the card and wires every listener. Clicks on the send-code
 * cell and the submit button both arrive in onNoDoubleClick. There they either request an email
 * code and start a 60-second countdown on tvSendCode, or run forgotPassword's field checks and
 * then call LoginApi.forgetPass. mCountdownTimer is the shared state that blocks repeat code
 * requests until the countdown finishes or the view is destroyed. An orientation change away from
 * SDKConst.mOrientation, or entering multi-window mode, reports code 1 to the login callback and
 * closes the page.
 */
package com.prinoria.sdk.module.login.ui;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.LoginManager;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is one fragment with no separate view model, so every widget reference below is
 * filled in by setContentView and stays null until onCreateView has run.
 */
public class ForgotPassWordFragment extends BaseFragment {
    /**
     * Outermost full-screen layer returned from onCreateView; it carries the dimmed outside
     * background and holds the centred card.
     */
    private RelativeLayout rlRoot;

    private EditText edEmail;
    /**
     * Clear-text icon over the right end of edEmail; the focus and text listeners make it visible
     * only while the email field has focus and is non-empty.
     */
    private ImageView imClean;
    private EditText edEmailVerifyCode;
    private EditText edPass;
    private EditText edPassConfirm;//确认密码
    /**
     * Plain TextView used as the submit button; setRegisterBtnUsed only swaps its colours and
     * background, and clicks still reach forgotPassword, which validates every field itself.
     */
    private TextView btnOk;
    /**
     * True while edPass shows its text in plain form; it starts false to match the password input
     * type, and each tap on the eye cell flips it.
     */
    private boolean isVisible = false;
    /**
     * Same flag as isVisible, but for edPassConfirm and its own eye cell.
     */
    private boolean isConfirmVisible = false;
    /**
     * Mirrors the last value passed to setRegisterBtnUsed, true only while all four fields held
     * text at the last edit.
     */
    private boolean isOk = false;
    private TextView tvSendCode;
    /**
     * Non-null only while the resend countdown runs; onNoDoubleClick ignores send-code taps while
     * it is set, and onFinish and onDestroyView reset it to null.
     */
    private CountDownTimer mCountdownTimer;
    /**
     * Click ids compared in onNoDoubleClick; this one is given to the RelativeLayout around
     * tvSendCode, so the whole cell is the tap target, not just the label.
     */
    private static final int SDK_ID_TV_SEND_CODE = R.id.gf_sdk_forget_pass_tv_send_verify_code;
    private static final int SDK_ID_BTN_OK = R.id.gf_sdk_forget_pass_btn_ok;

    @Override
    public String getLogTag() {
        return "ForgotPassWordFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      
        // The base class is called for its setup, but the view it returns is ignored; rlRoot is
        // built here and returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        rlRoot = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(layoutParams);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // The card is 41% of the screen width wide and 98% of that as tall; for a 2000 px wide
        // screen that is 820 x 803 px (2000 * 0.41 * 0.98 = 803.6, cut to 803 by the int cast).
        RelativeLayout.LayoutParams layoutParamsTmp = new RelativeLayout.LayoutParams((int)(0.41*mScreenWidth) , (int)(mScreenWidth * 0.41*0.98));
        layoutParamsTmp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Software layer type turns off hardware acceleration for this view tree.
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        rlRoot.addView(relativeLayout, layoutParamsTmp);
        // setContentView builds the real card inside this centred box; it must run before any
        // listener or onNoDoubleClick can touch edEmail, tvSendCode or btnOk.
        setContentView(relativeLayout);
        return rlRoot;
    }
    /**
     * Runs on every configuration change, but acts only when the new orientation differs from
     * SDKConst.mOrientation. It then reports result 1 with an empty message to the login callback,
     * if one is set, and closes the page.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }
        if (LoginManager.getInstance().getLoginCallback() != null) {
            LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
        }
        dismissAllowingStateLoss();
    }
    /**
     * Back closes the page through handlerDialogDismiss and returns true.
     */
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed");
        return true;
    }
    @Override
    public void onNoDoubleClick(View v) {
        // Both clickable ids are handled in this one method; any other view id that reaches it
        // does nothing.
        int id = v.getId();
        if (id == SDK_ID_BTN_OK) {
            // The click event is tracked before any validation, so it is counted even when
            // forgotPassword then stops on a bad field.
            EventProperty eventProperty = EventProperty
                    .obtain("gf_c_ForgotPassword_click")
                    .page("forgotPassword")
                    .fromPage(EventPageTracker.getLastPage());
            eventProperty.track();
            forgotPassword();
        } else if (id == SDK_ID_TV_SEND_CODE) {
            // A running countdown means a code was sent less than 60 seconds ago, so further taps
            // are dropped without a toast.
            if (mCountdownTimer != null) return;
            String email = edEmail.getText().toString().trim();
            // An invalid address marks the email field red and shows a toast, and nothing is sent;
            // the red background clears on the next edit through the text watcher.
            if (!Util.isEmail(email)) {
                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                Util.ToastMessage(mContext,getLocaleString(R.string.toast_emailInvalid));
            } else {
                // The shared static send type is set to 2 before the event is built and the code
                // is requested, so both see the new value.
                SDKConst.SEND_EMAIL_TYPE = 2;
                EventProperty event = EventProperty.obtain("gf_c_clickEmailCode")
                        .page("forgotPassword")
                        .fromPage(EventPageTracker.getLastPage())
                        .sendType();
                EventLogManager.getInstance().track(event);

                // The loading overlay shown here is dismissed as the first step of every branch of
                // the callback.
                LoadingUtils.getInstance().showLoading(mContext);
                // The code is requested for the trimmed address with type 7. The callback then
                // splits on the error value: 0 parses message as the response, 100000 shows the
                // generic network error, and any other value looks for a server message inside the
                // JSON field "body".
                LoginApi.getInstance().getEmailCode(mContext, edEmail.getText().toString().trim(), 7, new GFSDKCallback() {
                    @Override
                    public void onResult(int error, String message) {
                        LoadingUtils.getInstance().dismissLoading();
                        if (error == 0) {
                            // On success the whole message is the response JSON; a null parse
                            // result counts as a network error.
                            Util.ResponseData responseData = Util.getResponseFromJson(message);
                            if (responseData != null) {
                                if (responseData.getStatus() == 0) {//成功
                                    // Re-checked because two taps made before the first response
                                    // returns both pass the guard above; only the first success
                                    // starts a timer.
                                    if (mCountdownTimer == null) {
                                        // Counts down 60000 ms in 1000 ms ticks, repainting
                                        // tvSendCode once per tick with the seconds left.
                                        mCountdownTimer = new CountDownTimer(60000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                // The seconds left are put into the localized "email
                                                // sent" text as a string; millisUntilFinished / 1000
                                                // cuts the fraction, so 45800 ms shows 45.
                                                String hint = ResourceHelper.getGfSdkLoginFewS(ForgotPassWordFragment.this.mContext, R.string.forgotPassword_button_emailSent, String.valueOf((int) (millisUntilFinished / 1000)));
                                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                                builder.append(hint);
                                                ForegroundColorSpan fcs_yellow = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
                                                ForegroundColorSpan fcs_blue_bright = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_count_down_text_color"));
                                                // The span ranges assume the seconds value starts
                                                // the string: at 45 seconds characters 0 to 1 get
                                                // the countdown colour, at 7 seconds only character
                                                // 0 does, and the rest uses the secondary text
                                                // colour.
                                                if ((millisUntilFinished / 1000) >= 10) {
                                                    builder.setSpan(fcs_blue_bright, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                    builder.setSpan(fcs_yellow, 2, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                } else {
                                                    builder.setSpan(fcs_blue_bright, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                    builder.setSpan(fcs_yellow, 1, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                }
                                                tvSendCode.setText(builder);
                                            }

                                            // Clearing mCountdownTimer first lets the next tap
                                            // request a code again. The label becomes the resend
                                            // text, and its pressed and normal colour list is
                                            // restored, because the plain setText drops the
                                            // per-character spans.
                                            public void onFinish() {
                                                ForgotPassWordFragment.this.mCountdownTimer = null;
                                                tvSendCode.setText(getLocaleString(R.string.forgotPassword_button_emailResend));
                                                ColorStateList csl = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {0}},
                                                        new int[]{getColorFromResUtils("gf_sdk_count_down_text_press_color"), getColorFromResUtils("gf_sdk_count_down_text_color")});
                                                tvSendCode.setTextColor(csl);
                                            }
                                        };
                                        mCountdownTimer.start();
                                    }
                                } else {
                                    // A non-zero status shows the server's msg when it has one,
                                    // else the generic network error.
                                    if (!TextUtils.isEmpty(responseData.getMsg())) {
                                        Util.ToastMessage(mContext, responseData.getMsg());
                                    } else {
                                        Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                    }
                                }
                            } else {
                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                            }
                        } else if (error == 100000) {
                            Util.ToastMessage(ForgotPassWordFragment.this.mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                        } else {
                            // The message is read as a JSON object whose "body" string is parsed
                            // again as a response. If the JSON cannot be parsed, or no msg is
                            // found, msg stays empty and the generic network-error toast is shown.
                            String msg = "";
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                String body = jsonObject.optString("body");
                                Util.ResponseData responseData = Util.getResponseFromJson(body);
                                if (responseData != null) {
                                    msg = responseData.getMsg();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                Util.ToastMessage(ForgotPassWordFragment.this.mContext, msg);
                            } else {
                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                            }
                        }
                    }
                });
            }
        }
    }
    @Override
    protected String onDialogPageName() {
        // Same page name as the "forgotPassword" value put on every event in this class.
        return "forgotPassword";
    }
    /**
     * Logs the page exposure event each time the base class reports the page as resumed, after the
     * base handling.
     */
    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        EventProperty eventPageView = EventProperty
                .obtain("gf_ui_ForgotPassword_exposure")
                .page("forgotPassword")
                .fromPage(EventPageTracker.getLastPage());
        EventLogManager.getInstance().track(eventPageView);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The timer is cancelled before the view goes away so that onTick and onFinish no longer write
     * to tvSendCode; resetting it to null lets a later view start fresh.
     */
    @Override
    public void onDestroyView() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * 设置窗口视图
     */
    public void setContentView(RelativeLayout rootView) {
        // Builds the card inside rootView from top to bottom: a title bar with a back arrow, then
        // a content area holding the email, code, password and confirm rows and the OK button. The
        // rows are stacked with BELOW rules that name the ids set with setId, so each id must be
        // unique within rlInside.
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(relativeLayout, layoutParams);
        // The container gets the same 41% by 41% * 0.98 size as the box built in onCreateView.
        RelativeLayout.LayoutParams layoutParamsContainer = new RelativeLayout.LayoutParams((int)(0.41*mScreenWidth), (int)(mScreenWidth * 0.41*0.98));
        RelativeLayout rlContainer = new RelativeLayout(mContext);
        rlContainer.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        relativeLayout.addView(rlContainer, layoutParamsContainer);
        // The centring rule is added after addView, which still works because the container keeps
        // this same params object and reads it at layout time.
        layoutParamsContainer.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout relativeLayoutTop = new RelativeLayout(mContext);
        // This id is what the content area's BELOW rule points to, so the title bar and the
        // content do not overlap.
        relativeLayoutTop.setId(R.id.gf_sdk_forget_pass_rl_top);
        // The title bar is 20% of the card width tall; for a 2000 px screen that is 2000 * 0.41 *
        // 0.2 = 164 px.
        RelativeLayout.LayoutParams layoutParamsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(mScreenWidth * 0.41 * 0.2));
        relativeLayoutTop.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));
        relativeLayoutTop.setLayoutParams(layoutParamsTop);
        rlContainer.addView(relativeLayoutTop);

        TextView tvTitle = new TextView(mContext);
        RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsTitle.setMargins(0, 0, 0, calPxByScreenWidth(6));
        tvTitle.setLayoutParams(layoutParamsTitle);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(getLocaleString(R.string.forgotPassword_title));
        // Text sizes are given in px from sp2Pixel, so the TextView does not scale them a second
        // time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        relativeLayoutTop.addView(tvTitle);

        RelativeLayout rlBack = new RelativeLayout(mContext);
        rlBack.setGravity(Gravity.CENTER);
        // The back tap area is 6% of the screen width wide and the full bar height, wider than the
        // 3% icon it centres, so it is easier to hit.
        RelativeLayout.LayoutParams layoutParamsBack = new RelativeLayout.LayoutParams((int)(mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlBack.setLayoutParams(layoutParamsBack);
        relativeLayoutTop.addView(rlBack, layoutParamsBack);
        ImageView ivBack = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutParamsIvBack = new RelativeLayout.LayoutParams((int)(0.03*mScreenWidth),(int)(0.03*mScreenWidth));
        ivBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        layoutParamsIvBack.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsIvBack.setMargins(0,0,0,calPxByScreenWidth(6));
        rlBack.addView(ivBack, layoutParamsIvBack);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top left arrow back");
            }
        });
        RelativeLayout relativeLayoutContent = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParamsContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsContent.addRule(RelativeLayout.BELOW, R.id.gf_sdk_forget_pass_rl_top);
        relativeLayoutContent.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        rlContainer.addView(relativeLayoutContent, layoutParamsContent);

        RelativeLayout rlInside = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParamsInside = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Side margins are 10% of the card width; for a 2000 px screen 820 * 0.1 gives 82 px on
        // each side.
        layoutParamsInside.setMargins((int)(mScreenWidth * 0.41*0.1),calPxByScreenWidth(22),(int)(mScreenWidth * 0.41*0.1),0);
        relativeLayoutContent.addView(rlInside,layoutParamsInside);


        final RelativeLayout relativeLayoutEmail = new RelativeLayout(mContext);
        relativeLayoutEmail.setId(R.id.gf_sdk_forget_pass_rl_email);
        RelativeLayout.LayoutParams layoutParamsEmail = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
        rlInside.addView(relativeLayoutEmail, layoutParamsEmail);

        edEmail = new EditText(mContext);
        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        // The right padding of 10% of the card width keeps typed text from running under the clear
        // icon laid over that end.
        edEmail.setPadding((int)(mScreenWidth * 0.41*0.04), 0,(int)(mScreenWidth * 0.41*0.10), 0 );
        edEmail.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edEmail.setHint(getLocaleString(R.string.forgotPassword_hint_email));
        edEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        edEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT);
        edEmail.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));

        // setTextCursorDrawable with a resource id exists only from API level 29, so older devices
        // keep the default cursor.
        if (Build.VERSION.SDK_INT >= 29) {
              edEmail.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }
        RelativeLayout.LayoutParams layoutParamsEdt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutEmail.addView(edEmail, layoutParamsEdt);

        imClean = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutParamsImg = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        layoutParamsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsImg.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsImg.setMargins(0, 0, calPxByScreenWidth(28),0);
        imClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_clean"));
        // Starts hidden because the field starts empty and unfocused.
        imClean.setVisibility(View.INVISIBLE);
        relativeLayoutEmail.addView(imClean, layoutParamsImg);
        imClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the email TextWatcher, which hides this icon again and
                // sets the submit button back to its disabled look.
                edEmail.setText("");
            }
        });

      //邮箱验证码
        RelativeLayout relativeLayoutEmailCode = new RelativeLayout(mContext);
        relativeLayoutEmailCode.setId(R.id.gf_sdk_forget_pass_rl_verify_code);
        // The code, password and confirm rows are each 11% of the card width tall, for example 90
        // px on a 2000 px screen; the email row and the OK button use calPxByScreenWidth(90)
        // instead.
        RelativeLayout.LayoutParams layoutParamsRegister = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(mScreenWidth * 0.41*0.11));
        layoutParamsRegister.addRule(RelativeLayout.BELOW,R.id.gf_sdk_forget_pass_rl_email);
        layoutParamsRegister.setMargins(0, calPxByScreenWidth(30), 0,0);
        rlInside.addView(relativeLayoutEmailCode, layoutParamsRegister);



        edEmailVerifyCode = new EditText(mContext);
        edEmailVerifyCode.setId(R.id.gf_sdk_forget_pass_et_verify_code);
        edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        // The right padding of 27% of the card width clears the divider and the 23%-wide send-code
        // cell that sit over the right end of this field.
        edEmailVerifyCode.setPadding((int)(mScreenWidth * 0.41*0.04), 0,(int)(mScreenWidth * 0.41*0.27), 0);
        edEmailVerifyCode.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edEmailVerifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edEmailVerifyCode.setHint(getLocaleString(R.string.forgotPassword_hint_emailCode));
        edEmailVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        edEmailVerifyCode.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        edEmailVerifyCode.setMaxWidth((int)(mScreenWidth * 0.41*0.5));
        // Input is capped at six characters and set to the number keyboard; the exact format is
        // still checked by Util.isVerifyCode when the form is submitted.
        edEmailVerifyCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        edEmailVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (Build.VERSION.SDK_INT >= 29) {
              edEmailVerifyCode.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }
        RelativeLayout.LayoutParams layoutParamsEdtVerifyCode = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       relativeLayoutEmailCode.addView(edEmailVerifyCode, layoutParamsEdtVerifyCode);

       TextView tvLine = new TextView(mContext);
        tvLine.setBackgroundColor(getColorFromResUtils( "gf_sdk_divider_color"));
        // A thin divider, 0.3% by 3.5% of the card width, placed just left of the send-code cell
        // by naming its id before that cell is added; RelativeLayout resolves the rule at layout
        // time.
        RelativeLayout.LayoutParams tvLineParams = new RelativeLayout.LayoutParams( (int)(mScreenWidth * 0.41*0.003), (int)(mScreenWidth * 0.41*0.035));
        tvLineParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvLineParams.addRule(RelativeLayout.LEFT_OF, SDK_ID_TV_SEND_CODE);
        relativeLayoutEmailCode.addView(tvLine, tvLineParams);

        final RelativeLayout relativeLayoutSendCode = new RelativeLayout(mContext);
        // This cell, not tvSendCode, gets the click id and the listener, so onNoDoubleClick sees
        // SDK_ID_TV_SEND_CODE.
        relativeLayoutSendCode.setId(SDK_ID_TV_SEND_CODE);
        relativeLayoutSendCode.setOnClickListener(this);
        RelativeLayout.LayoutParams relativeLayoutSendCodeParams = new RelativeLayout.LayoutParams( (int)(mScreenWidth * 0.41*0.23), RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutSendCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutSendCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        relativeLayoutEmailCode.addView(relativeLayoutSendCode, relativeLayoutSendCodeParams);

        tvSendCode = new TextView(mContext);
        RelativeLayout.LayoutParams layoutParamsSendCode = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsSendCode.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvSendCode.setText(getLocaleString(R.string.forgotPassword_button_emailSend));
        // The pressed state is listed first because the first matching state set wins; the {0} set
        // matches every other state and supplies the normal countdown colour.
        ColorStateList csl = new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { 0 } },
                new int[] { getColorFromResUtils("gf_sdk_count_down_text_press_color"), getColorFromResUtils("gf_sdk_count_down_text_color") });
        tvSendCode.setTextColor(csl);
        tvSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        relativeLayoutSendCode.addView(tvSendCode, layoutParamsSendCode);


        RelativeLayout relativeLayoutPass = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParamsPass = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(mScreenWidth * 0.41*0.11));
        relativeLayoutPass.setId(R.id.gf_sdk_forget_pass_rl_pass);
        layoutParamsPass.addRule(RelativeLayout.BELOW, R.id.gf_sdk_forget_pass_rl_verify_code);
        layoutParamsPass.setMargins(0, calPxByScreenWidth(30), 0,0);
        layoutParamsPass.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutPass.setLayoutParams(layoutParamsPass);
        rlInside.addView(relativeLayoutPass);

        edPass = new EditText(mContext);
        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPass.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The right padding of 14% of the card width keeps text clear of the eye icon cell.
        edPass.setPadding((int)(mScreenWidth * 0.41*0.04), 0,(int)(mScreenWidth * 0.41*0.14), 0);
        edPass.setHint(getLocaleString(R.string.forgotPassword_hint_passwordVerify));
        edPass.setSingleLine(true);
        edPass.setEllipsize(TextUtils.TruncateAt.END);
        edPass.setHint(getLocaleString(R.string.forgotPassword_hint_passwordVerify));
        edPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        // A password variation makes the EditText switch to a monospace font, which is why
        // setTypeface runs after it to restore sans serif.
        edPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        edPass.setTypeface(Typeface.SANS_SERIF);
        edPass.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= 29) {
               edPass.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }
        RelativeLayout.LayoutParams layoutParamsPassEdt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutPass.addView(edPass, layoutParamsPassEdt);
        RelativeLayout rlImgPass = new RelativeLayout(mContext);
        // The eye cell is 4.5% of the screen width wide and the full row height, so the whole
        // right edge of the field toggles visibility.
        RelativeLayout.LayoutParams layoutParamsImgPass = new RelativeLayout.LayoutParams( (int)(mScreenWidth * 0.045), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsImgPass.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutPass.addView(rlImgPass,layoutParamsImgPass);
        ImageView imPassClean = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutParamsImgPassClean = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        layoutParamsImgPassClean.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsImgPassClean.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsImgPassClean.setMargins(0,0,calPxByScreenWidth(28),0);
        rlImgPass.addView(imPassClean, layoutParamsImgPassClean);
        imPassClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
        rlImgPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the password as plain text and
                // PasswordTransformationMethod masks it again; the icon switches between the show
                // and dismiss drawables to match.
                isVisible = !isVisible;
                if (isVisible) {
                    edPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imPassClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_dismiss"));
                } else {
                    edPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imPassClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
                }
                // After the switch the cursor is moved to the end of the text, but only when there
                // is text to select.
                if (edPass != null && !TextUtils.isEmpty(edPass.getText())) {
                    edPass.setSelection(edPass.getText().length());
                }
            }
        });


        RelativeLayout relativeLayoutPassConfirm = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParamsPassConfirm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(mScreenWidth * 0.41*0.11));
        relativeLayoutPassConfirm.setId(R.id.gf_sdk_forget_pass_rl_pass_confirm);
        // Placed below the password row by id, and the OK button is in turn placed below this
        // row's id.
        layoutParamsPassConfirm.addRule(RelativeLayout.BELOW, R.id.gf_sdk_forget_pass_rl_pass);
        layoutParamsPassConfirm.setMargins(0, calPxByScreenWidth(30), 0,0);
        layoutParamsPassConfirm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayoutPassConfirm.setLayoutParams(layoutParamsPassConfirm);
        rlInside.addView(relativeLayoutPassConfirm);
        edPassConfirm = new EditText(mContext);
        edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPassConfirm.setPadding((int)(mScreenWidth * 0.41*0.04), 0,(int)(mScreenWidth * 0.41*0.14), 0);
        edPassConfirm.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edPassConfirm.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edPassConfirm.setHint(getLocaleString(R.string.forgotPassword_hint_passwordConfirm));
        edPassConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        // Uses the same input type, typeface reset and eye-toggle pattern as edPass, with
        // isConfirmVisible as its own flag.
        edPassConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        edPassConfirm.setTypeface(Typeface.SANS_SERIF);
        edPassConfirm.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= 29) {
              edPassConfirm.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }
        RelativeLayout.LayoutParams layoutParamsPassConfirmEdt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutPassConfirm.addView(edPassConfirm, layoutParamsPassConfirmEdt);

        RelativeLayout rlImgPassConfirm = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParamsImgPassConfirm = new RelativeLayout.LayoutParams( (int)(mScreenWidth * 0.045), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsImgPassConfirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutPassConfirm.addView(rlImgPassConfirm,layoutParamsImgPassConfirm);
        ImageView imPassCleanConfirm = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutParamsImgPassCleanConfirm = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        layoutParamsImgPassCleanConfirm.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsImgPassCleanConfirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsImgPassCleanConfirm.setMargins(0,0,calPxByScreenWidth(28),0);
        rlImgPassConfirm.addView(imPassCleanConfirm, layoutParamsImgPassCleanConfirm);
        imPassCleanConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
        rlImgPassConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling here never changes edPass; each field keeps its own visibility state.
                isConfirmVisible = !isConfirmVisible;
                if (isConfirmVisible) {
                    edPassConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imPassCleanConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_dismiss"));
                } else {
                    edPassConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imPassCleanConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
                }
                if (edPassConfirm != null && !TextUtils.isEmpty(edPassConfirm.getText())) {
                    edPassConfirm.setSelection(edPassConfirm.getText().length());
                }
            }
        });



        btnOk = new TextView(mContext);
        btnOk.setId(SDK_ID_BTN_OK);
        RelativeLayout.LayoutParams layoutParamsOk = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
        layoutParamsOk.setMargins(0, calPxByScreenWidth(30), 0,0);
        layoutParamsOk.addRule(RelativeLayout.BELOW,R.id.gf_sdk_forget_pass_rl_pass_confirm);
        layoutParamsOk.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The button starts with the disabled text colour and dark background, since all four
        // fields are empty when it is built.
        btnOk.setTextColor(getColorFromResUtils( "gf_sdk_button_ban_text_color"));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnOk.setText(getLocaleString(R.string.forgotPassword_button_ok));
        btnOk.setGravity(Gravity.CENTER);
        btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
        rlInside.addView(btnOk,layoutParamsOk);
        // Taps are handled in onNoDoubleClick, which tracks the click and then runs
        // forgotPassword.
        btnOk.setOnClickListener(this);



        // hideUI runs on every focus change. The clear icon appears on gaining focus only if text
        // is already present, and is hidden whenever focus is lost.
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideUI();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(edEmail.getText())) {
                        imClean.setVisibility(View.VISIBLE);
                    }
                } else  {
                    imClean.setVisibility(View.INVISIBLE);
                }
            }
        });
        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit resets the field to the normal background, so a red error mark from
                // validation disappears as soon as the user changes that field.
                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                if (!TextUtils.isEmpty(s)) {
                    imClean.setVisibility(View.VISIBLE);
                } else  {
                    imClean.setVisibility(View.INVISIBLE);
                }
                // The button looks enabled only when this field (s) and the other three fields are
                // all non-empty. The text is not trimmed here, so a field holding only spaces
                // counts as filled, even though forgotPassword trims before checking.
                setRegisterBtnUsed((!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmailVerifyCode.getText())
                        && !TextUtils.isEmpty(edPass.getText()) && !TextUtils.isEmpty(edPassConfirm.getText())) );
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edEmailVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same reset of the error background as the email field, for the code field.
                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                // Same four-field check as the email watcher, with the code field's own text given
                // as s.
                setRegisterBtnUsed((!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmail.getText())
                        && !TextUtils.isEmpty(edPass.getText()) && !TextUtils.isEmpty(edPassConfirm.getText())) );
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears a red error mark on the password field as soon as it is edited.
                edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                // Same four-field check, with the password field's own text given as s.
                setRegisterBtnUsed((!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmailVerifyCode.getText())
                        && !TextUtils.isEmpty(edEmail.getText()) && !TextUtils.isEmpty(edPassConfirm.getText())) );
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edPassConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears a red error mark on the confirm field as soon as it is edited.
                edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                // Same four-field check, with the confirm field's own text given as s.
                setRegisterBtnUsed((!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmailVerifyCode.getText())
                        && !TextUtils.isEmpty(edPass.getText()) && !TextUtils.isEmpty(edEmail.getText())) );
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Logs which control asked to close the page, then closes it with dismissAllowingStateLoss.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        dismissAllowingStateLoss();
    }
    /**
     * Entering multi-window mode reports result 1 to the login callback, if one is set, and closes
     * the page; leaving multi-window mode does nothing beyond the base handling.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (LoginManager.getInstance().getLoginCallback() != null) {
                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Checks the fields in a fixed order: email empty, email format, code empty, code format,
     * password empty, password format, confirm empty, confirm format, then whether they match. The
     * first failure marks its field red, shows a toast and returns without a request. For example,
     * a valid email with the code "12" stops at Util.isVerifyCode, with only the code field
     * marked.
     */
    private void forgotPassword() {
        // Returns quietly if the widgets have not been built yet.
        if (edEmail == null || edPass == null || edPassConfirm == null || edEmailVerifyCode == null) return;
        final String email = edEmail.getText().toString().trim();
        String pass = edPass.getText().toString().trim();
        String passConfirm = edPassConfirm.getText().toString().trim();
        String mVerifyCode= edEmailVerifyCode.getText().toString().trim();
        // Every field is reset to the normal background first, so after a failed check only the
        // field that failed stays red.
        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        if (TextUtils.isEmpty(email)) {
            edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext,getLocaleString(R.string.forgotPassword_hint_email));
            return;
        }
        if (!Util.isEmail(email)) {
            edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
            return;
        }
        if (TextUtils.isEmpty(mVerifyCode)) {
            edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext,getLocaleString(R.string.forgotPassword_hint_emailCode));
            return;
        }
        if (!Util.isVerifyCode(mVerifyCode)) {
            edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailCodeInvalid));
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            Util.ToastMessage(mContext,getLocaleString(R.string.forgotPassword_hint_password));
            edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;
        }
        if (!Util.isPassWord(pass)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInvalid));
            edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;

        }

        if (TextUtils.isEmpty(passConfirm)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.forgotPassword_hint_passwordConfirm));
            edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;
        }
        if (!Util.isPassWord(passConfirm)) {
            Util.ToastMessage(mContext,getLocaleString(R.string.toast_passwordInvalid));
            edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;
        }
        // The compare runs on the trimmed text, so a trailing space in one field alone does not
        // cause a mismatch; on a mismatch both password fields are marked red.
        if (!passConfirm.equals(pass)) {
            edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInconsistent));
            return;
        }
        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        // Only input that passes every check gets here; the loading overlay is dismissed first
        // thing in the callback.
        LoadingUtils.getInstance().showLoading(mContext);
        LoginApi.getInstance().forgetPass(mContext, email, pass,mVerifyCode, new GFSDKCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                LoadingUtils.getInstance().dismissLoading();
                // Result code 0 closes the page and then shows the success toast. Any other code
                // shows the result text as is when it is non-empty, else the generic network
                // error; unlike the email-code callback, this text is not parsed as JSON.
                if (resultCode == 0) {
                    dismissAllowingStateLoss();
                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_changePasswordSuccess));
                } else if (!TextUtils.isEmpty(result)) {
                    Util.ToastMessage(mContext,result);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        });

    }
    /**
     * Changes only the button's text colour, background and isOk; the button stays clickable in
     * both states. The Boolean parameter is unboxed by the if, and every call passes a boolean
     * expression.
     */
    private void setRegisterBtnUsed(Boolean isUsed) {
        if (isUsed) {
            btnOk.setTextColor(getColorFromResUtils( "gf_sdk_button_primary_text_color"));
            btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_login_button"));
            isOk = true;
        } else {
            btnOk.setTextColor(getColorFromResUtils( "gf_sdk_button_ban_text_color"));
            btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
            isOk = false;
        }
    }
}
