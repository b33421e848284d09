/*
 * Builds an email registration dialog entirely in code, with inputs for the email, a numeric code
 * of up to six digits, a password and its confirmation. A send-code button runs a 60-second
 * countdown. Text watchers on the four inputs restyle the register button once all of them hold
 * text. Tapping that button runs register(), which validates the inputs locally, shows a protocol
 * prompt and, if it is accepted, calls LoginApi.registerEmail. The outcome arrives in
 * gfsdkCallback, which picks a follow-up dialog, a login restart or closing by status code, and
 * reads and writes the global flags in SDKConst that other parts of the login flow share.
 * Orientation changes and entering multi-window mode report result 1 to the login callback and
 * dismiss the dialog.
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
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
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
import com.prinoria.sdk.event.ExitProtocolEvent;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.login.LoginApi;
import com.prinoria.sdk.module.login.LoginManager;
import com.prinoria.sdk.module.login.bean.CurrentUser;
import com.prinoria.sdk.statistic.EventLogManager;
import com.prinoria.sdk.statistic.EventPageTracker;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.DialogUtils;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.StatusCodeHandler;
import com.prinoria.sdk.utils.Util;
import com.quadavio.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen whose view tree is built in setContentView rather than inflated; text
 * watchers, click handling and network callbacks all work on the views kept in the fields below,
 * so those fields are only usable after onCreateView has run.
 */
public class RegisterFragment extends BaseFragment {
    private EditText edEmail;
    private EditText edPassConfirm;
    private EditText edPass;
    private EditText edEmailVerifyCode;
    /**
     * Non-null only while a send-code countdown is running; onNoDoubleClick ignores send-code taps
     * while it is set, and onFinish and onDestroyView put it back to null so that a new code can
     * be requested.
     */
    private CountDownTimer mCountdownTimer;
    private Button btnOk;
    private TextView tvSendCode;
    private RelativeLayout rlRoot;
    /**
     * Tracks whether edPass shows plain text; it starts false to match the masked password input
     * type set on that field.
     */
    private boolean isVisible = false;
    /**
     * Same toggle state as isVisible, kept separately for edPassConfirm so the two eye icons
     * switch independently.
     */
    private boolean isConfirmVisible = false;
    /**
     * Mirrors the last value passed to setRegisterBtnUsed, that is whether all four inputs were
     * non-empty at the last edit; register() repeats its own checks on every field.
     */
    private boolean isOk = false;


    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the back press here, and the dialog is dismissed through the
        // same logged path as the top-left arrow.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base implementation runs first, but its returned view is discarded and the root
        // built here is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        rlRoot = new RelativeLayout(mContext);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The software layer type renders this whole tree without hardware acceleration.
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The root must be filled before it is returned, because the text watchers and click
        // handlers set up inside setContentView refer to the fields it assigns.
        setContentView(rlRoot);
        return rlRoot;
    }

    /**
     * Every size derives from mScreenWidth: the card is 0.41 of the screen width wide and 0.98 of
     * that tall, and inner sizes are fractions of the card width. For a screen 1000 px wide, the
     * card is 410 by 401 px, since 401.8 is truncated by the int cast, and the header is 82 px
     * tall.
     */
    public void setContentView(RelativeLayout view) {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        view.addView(relativeLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout contentView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41), (int) (mScreenWidth * 0.41 * 0.98));
        contentView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        relativeLayout.addView(contentView, contentViewParams);
        // The rule is added after addView; it still applies because the view keeps this same
        // params object and layout runs later.
        contentViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout rl_top = new RelativeLayout(mContext);
        // This id is what centerRL refers to with its BELOW rule, so the body starts under the
        // header.
        rl_top.setId(R.id.gf_sdk_register_rl_top);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.41 * 0.2));
        rl_top.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small"));
        rl_top.setLayoutParams(topParams);
        contentView.addView(rl_top);

        TextView tvTitle = new TextView(mContext);
        tvTitle.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The bottom margin on an otherwise centred title shifts it slightly upward inside the
        // header.
        tvTitleParams.setMargins(0, 0, 0, calPxByScreenWidth(6.0F));
        tvTitle.setLayoutParams(tvTitleParams);
        tvTitle.setText(getLocaleString(R.string.register_title));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14.0F));
        tvTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));

        rl_top.addView(tvTitle);

        RelativeLayout ll_dismiss = new RelativeLayout(mContext);
        ll_dismiss.setGravity(Gravity.CENTER);

        // The tap target is 0.06 of the screen width wide and spans the full header height, while
        // the arrow icon inside is a 0.03-width square centred in it, which gives a larger touch
        // area than the icon.
        RelativeLayout.LayoutParams ll_dismissParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        ll_dismissParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ll_dismiss.setLayoutParams(ll_dismissParams);
        rl_top.addView(ll_dismiss, ll_dismissParams);
        ImageView iv_dismiss = new ImageView(mContext);
        RelativeLayout.LayoutParams iv_dismiss_params = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03),
                (int) (mScreenWidth * 0.03));
        iv_dismiss.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back"));
        iv_dismiss_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll_dismiss.addView(iv_dismiss, iv_dismiss_params);
        // The arrow shares handlerDialogDismiss with the system back press, and only the logged
        // reason differs.
        ll_dismiss.setOnClickListener(v -> handlerDialogDismiss("top left back arrow"));

        RelativeLayout centerRL = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams centerLlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // BELOW resolves against the header id, so the body fills what remains of the card.
        centerLlParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_register_rl_top);
        centerRL.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        contentView.addView(centerRL, centerLlParams);


        RelativeLayout.LayoutParams optionMainParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Side margins are 10% of the card width on each side, for example 41 px on a screen 1000
        // px wide, and every row below stretches between them.
        optionMainParams.setMargins((int) (mScreenWidth * 0.41 * 0.1), calPxByScreenWidth(22), (int) (mScreenWidth * 0.41 * 0.1),
                0);


        RelativeLayout optionMainView = new RelativeLayout(mContext);
        centerRL.addView(optionMainView, optionMainParams);
        RelativeLayout rlEmailAccount = new RelativeLayout(mContext);
        rlEmailAccount.setId(R.id.gf_sdk_register_rl_email);
        // This row uses calPxByScreenWidth(90) for its height, as btnOk does, while the other
        // three input rows use 0.11 of the card width.
        RelativeLayout.LayoutParams ll_detail_account_option_id_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, calPxByScreenWidth(90.0F));
        optionMainView.addView(rlEmailAccount, ll_detail_account_option_id_params);

        edEmail = new EditText(mContext);
        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        // The extra right padding keeps typed text from running under the clean icon on the right.
        edEmail.setPadding((int) (mScreenWidth * 0.41 * 0.04), 0, (int) (mScreenWidth * 0.41 * 0.1), 0);
        edEmail.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        // Each input requests a Done action on the keyboard rather than a next-field action.
        edEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edEmail.setHint(getLocaleString(R.string.register_hint_email));
        edEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        // The email-address variation lets the keyboard offer an email layout; the format is still
        // checked with Util.isEmail.
        edEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edEmail.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        // setTextCursorDrawable with a resource id exists only from API 29, so older devices keep
        // the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            edEmail.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }
        RelativeLayout.LayoutParams edEmailParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlEmailAccount.addView(edEmail, edEmailParams);
        ImageView imClean = new ImageView(mContext);
        RelativeLayout.LayoutParams imCleanParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(56.0F), calPxByScreenWidth(56.0F));
        imCleanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imCleanParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imCleanParams.setMargins(0, 0, calPxByScreenWidth(28), 0);
        imClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_clean"));
        // The clean icon starts hidden and is shown only by the focus listener or the email text
        // watcher when the field has text.
        imClean.setVisibility(View.INVISIBLE);
        rlEmailAccount.addView(imClean, imCleanParams);
        // Clearing the text fires the email watcher, which hides this icon again and turns the
        // register button back to its disabled look.
        imClean.setOnClickListener(v -> edEmail.setText(""));
        edEmail.setFocusable(true);

        // hideUI runs on both gaining and losing focus; the clean icon is shown only when focus
        // arrives on a field that already has text, and any loss of focus hides it.
        edEmail.setOnFocusChangeListener((v, hasFocus) -> {
            hideUI();
            if (hasFocus) {
                if (!TextUtils.isEmpty(edEmail.getText())) {
                    imClean.setVisibility(View.VISIBLE);
                }
            } else {
                imClean.setVisibility(View.INVISIBLE);
            }

        });

        RelativeLayout rlCode = new RelativeLayout(mContext);
        rlCode.setId(R.id.gf_sdk_register_rl_verify_code);
        // Rows sized from the card width: for a screen 1000 px wide, 0.11 of the 410 px card gives
        // 45 px, truncated.
        RelativeLayout.LayoutParams ll_detail_account_pass_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.41 * 0.11));
        ll_detail_account_pass_params.addRule(RelativeLayout.BELOW, R.id.gf_sdk_register_rl_email);
        ll_detail_account_pass_params.setMargins(0, calPxByScreenWidth(30), 0, 0);
        optionMainView.addView(rlCode, ll_detail_account_pass_params);
        edEmailVerifyCode = new EditText(mContext);
        edEmailVerifyCode.setId(R.id.gf_sdk_register_et_verify_code);
        edEmailVerifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        // The large right padding, 0.27 of the card width, keeps the code text clear of the
        // send-code area, which is 0.23 wide, and the divider beside it.
        edEmailVerifyCode.setPadding((int) (mScreenWidth * 0.41 * 0.04), 0, (int) (mScreenWidth * 0.41 * 0.27), 0);
        edEmailVerifyCode.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edEmailVerifyCode.setHint(getLocaleString(R.string.register_hint_emailCode));
        edEmailVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        // Numeric input and a six-character length filter limit what can be typed; register()
        // still checks the code with Util.isVerifyCode.
        edEmailVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        edEmailVerifyCode.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        edEmailVerifyCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            edEmailVerifyCode.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }
        RelativeLayout.LayoutParams edEmailVerifyCodeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlCode.addView(edEmailVerifyCode, edEmailVerifyCodeParams);
        TextView tvDivider = new TextView(mContext);
        tvDivider.setBackgroundColor(getColorFromResUtils("gf_sdk_divider_color"));
        RelativeLayout.LayoutParams tv_Param = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.003), (int) (mScreenWidth * 0.41 * 0.035));
        tv_Param.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF refers to an id that is only assigned to a view below; RelativeLayout resolves
        // the rule at layout time, so the order in which the views are added does not matter.
        tv_Param.addRule(RelativeLayout.LEFT_OF, R.id.gf_sdk_register_tv_send_verify_code);
        rlCode.addView(tvDivider, tv_Param);

        RelativeLayout sendVerifyCode = new RelativeLayout(mContext);
        sendVerifyCode.setId(R.id.gf_sdk_register_tv_send_verify_code);
        // This id is what onNoDoubleClick matches to start the send-code request, so the whole
        // area, not only the text, is the tap target.
        sendVerifyCode.setOnClickListener(this);
        RelativeLayout.LayoutParams sendVerifyCodeParam = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.23), RelativeLayout.LayoutParams.MATCH_PARENT);
        sendVerifyCodeParam.addRule(RelativeLayout.CENTER_VERTICAL);
        sendVerifyCodeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlCode.addView(sendVerifyCode, sendVerifyCodeParam);

        tvSendCode = new TextView(mContext);
        RelativeLayout.LayoutParams tvSendCodeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvSendCodeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvSendCode.setText(getLocaleString(R.string.register_button_emailCodeSend));
        // The pressed state is listed first because a ColorStateList uses the first matching
        // entry, and the {0} entry matches every state, so it must come last as the default.
        ColorStateList csl = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {0}},
                new int[]{getColorFromResUtils("gf_sdk_count_down_text_press_color"), getColorFromResUtils("gf_sdk_count_down_text_color")});
        tvSendCode.setTextColor(csl);
        tvSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        sendVerifyCode.addView(tvSendCode, tvSendCodeParams);

        RelativeLayout pass = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams ll_detail_account_pass_params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.41 * 0.11));
        pass.setId(R.id.gf_sdk_register_rl_pass);
        ll_detail_account_pass_params1.addRule(RelativeLayout.BELOW, R.id.gf_sdk_register_rl_verify_code);
        ll_detail_account_pass_params1.setMargins(0, calPxByScreenWidth(30), 0, 0);
        ll_detail_account_pass_params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pass.setLayoutParams(ll_detail_account_pass_params1);
        optionMainView.addView(pass);
        edPass = new EditText(mContext);
        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPass.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edPass.setPadding((int) (mScreenWidth * 0.41 * 0.04), 0, (int) (mScreenWidth * 0.41 * 0.14), 0);
        edPass.setHint(getLocaleString(R.string.register_hint_passwordVerify));
        // The password stays on one line and is cut with an ellipsis at the end when it overflows.
        edPass.setSingleLine(true);
        edPass.setEllipsize(TextUtils.TruncateAt.END);
        edPass.setHint(getLocaleString(R.string.register_hint_passwordVerify));
        edPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        // Starting with the password variation matches isVisible being false, so the text is
        // masked until the eye is tapped.
        edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edPass.setTypeface(Typeface.SANS_SERIF);
        edPass.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            edPass.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }

        RelativeLayout.LayoutParams edPassParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pass.addView(edPass, edPassParams);
        RelativeLayout rl_show_and_dismiss_pass = new RelativeLayout(mContext);
        // The toggle area is 0.045 of the screen width wide at the right edge, which is inside the
        // right padding given to edPass.
        RelativeLayout.LayoutParams llShowAndDismissPassParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.045), LayoutParams.MATCH_PARENT);
        llShowAndDismissPassParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pass.addView(rl_show_and_dismiss_pass, llShowAndDismissPassParams);
        ImageView ivShowAndDismissPass = new ImageView(mContext);
        RelativeLayout.LayoutParams expelLassParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        expelLassParams.addRule(RelativeLayout.CENTER_VERTICAL);
        expelLassParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expelLassParams.setMargins(0, 0, calPxByScreenWidth(28), 0);
        rl_show_and_dismiss_pass.addView(ivShowAndDismissPass, expelLassParams);
        ivShowAndDismissPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
        // Each tap flips isVisible and then applies the matching transformation and icon, so the
        // icon always shows the action the next tap will perform.
        rl_show_and_dismiss_pass.setOnClickListener(v -> {
            isVisible = !isVisible;
            if (isVisible) {
                edPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowAndDismissPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_dismiss"));
            } else {
                edPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowAndDismissPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
            }
            // Changing the transformation method can move the cursor, so it is placed back at the
            // end whenever there is text.
            if (edPass != null && !TextUtils.isEmpty(edPass.getText())) {
                edPass.setSelection(edPass.getText().length());
            }
        });

        RelativeLayout confirmPass = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams ll_detail_account_pass_params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.41 * 0.11));
        confirmPass.setId(R.id.gf_sdk_register_rl_pass_confirm);
        ll_detail_account_pass_params2.addRule(RelativeLayout.BELOW, R.id.gf_sdk_register_rl_pass);
        ll_detail_account_pass_params2.setMargins(0, calPxByScreenWidth(30), 0, 0);
        ll_detail_account_pass_params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmPass.setLayoutParams(ll_detail_account_pass_params2);
        optionMainView.addView(confirmPass);
        edPassConfirm = new EditText(mContext);
        edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPassConfirm.setPadding((int) (mScreenWidth * 0.41 * 0.04), 0, (int) (mScreenWidth * 0.41 * 0.14), 0);
        edPassConfirm.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        edPassConfirm.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edPassConfirm.setHint(getLocaleString(R.string.register_hint_passwordConfirm));
        edPassConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        edPassConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edPassConfirm.setTypeface(Typeface.SANS_SERIF);
        edPassConfirm.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            edPassConfirm.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor"));
        }
        RelativeLayout.LayoutParams edPassConfirmParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        confirmPass.addView(edPassConfirm, edPassConfirmParams);
        RelativeLayout showPassConfirm = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams showPassConfirmParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.045), LayoutParams.MATCH_PARENT);
        showPassConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmPass.addView(showPassConfirm, showPassConfirmParams);
        ImageView ivExpel = new ImageView(mContext);
        RelativeLayout.LayoutParams expelParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        expelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        expelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expelParams.setMargins(0, 0, calPxByScreenWidth(28), 0);
        showPassConfirm.addView(ivExpel, expelParams);
        ivExpel.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
        // Same toggle as for edPass, driven by isConfirmVisible so each field remembers its own
        // state.
        showPassConfirm.setOnClickListener(v -> {
            isConfirmVisible = !isConfirmVisible;
            if (isConfirmVisible) {
                edPassConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivExpel.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_dismiss"));
            } else {
                edPassConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivExpel.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show"));
            }
            if (edPassConfirm != null && !TextUtils.isEmpty(edPassConfirm.getText())) {
                edPassConfirm.setSelection(edPassConfirm.getText().length());
            }
        });

        // The button starts with the same colours and background that setRegisterBtnUsed(false)
        // applies; it stays clickable regardless, and register() does the actual checks.
        btnOk = new Button(mContext);
        btnOk.setId(R.id.gf_sdk_register_btn_ok);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, calPxByScreenWidth(90.0F));
        params.addRule(RelativeLayout.BELOW, R.id.gf_sdk_register_rl_pass_confirm);
        params.setMargins(0, calPxByScreenWidth(30), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
        btnOk.setAllCaps(false);
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        btnOk.setText(getLocaleString(R.string.register_button_register));
        btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
        btnOk.setPadding(0, 0, 0, 0);
        optionMainView.addView(btnOk, params);
        // Clicks on the button reach onNoDoubleClick, which matches this id, logs a click event
        // and calls register().
        btnOk.setOnClickListener(this);
        // The four watchers follow one pattern: beforeTextChanged clears any red error background,
        // and onTextChanged calls hideUI and recomputes the button state. Each watcher uses s for
        // its own field, because the new text is already in s, and reads the other three inputs
        // directly.
        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit removes the error background set by register() or by the send-code
                // check, so the red marking lasts only until the user types.
                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                if (!TextUtils.isEmpty(s)) {
                    imClean.setVisibility(View.VISIBLE);
                } else {
                    imClean.setVisibility(View.INVISIBLE);
                }
                setRegisterBtnUsed(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmailVerifyCode.getText())
                        && !TextUtils.isEmpty(edPass.getText()) && !TextUtils.isEmpty(edPassConfirm.getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edEmailVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears an error background set on the code field by register().
                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                // The button turns active only when the code and the other three inputs are all
                // non-empty.
                setRegisterBtnUsed(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmail.getText())
                        && !TextUtils.isEmpty(edPass.getText()) && !TextUtils.isEmpty(edPassConfirm.getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears an error background set by the password checks or by a mismatch with the
                // confirmation.
                edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                // The same four-field condition, with s standing for the password text.
                setRegisterBtnUsed(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmail.getText())
                        && !TextUtils.isEmpty(edEmailVerifyCode.getText()) && !TextUtils.isEmpty(edPassConfirm.getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edPassConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears an error background set by the confirmation checks or by a mismatch.
                edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                // The same four-field condition, with s standing for the confirmation text.
                setRegisterBtnUsed(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(edEmail.getText())
                        && !TextUtils.isEmpty(edEmailVerifyCode.getText()) && !TextUtils.isEmpty(edPass.getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each time the dialog page resumes, an exposure event is tracked with page "register", the
     * same name that onDialogPageName returns, and the previous page taken from EventPageTracker.
     */
    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        EventProperty eventProperty = EventProperty.obtain("gf_ui_EmailRegister_exposure")
                .page("register").fromPage(EventPageTracker.getLastPage());
        EventLogManager.getInstance().track(eventProperty);

    }

    /**
     * Changes only colours, background and isOk; the button is never disabled, so taps still reach
     * register() when fields are empty.
     */
    private void setRegisterBtnUsed(Boolean isUsed) {
        if (isUsed) {
            btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
            btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_login_button"));
            isOk = true;
        } else {
            btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
            btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark"));
            isOk = false;
        }
    }

    @Override
    protected String onDialogPageName() {
        return "register";
    }

    /**
     * Receives results from registerEmail, from the userGrant retry in the status 7 branch, from
     * the test-device bind handler it is passed to, and from simpleGrant. Branches are checked in
     * order, and any status code not listed falls through to the final else.
     */
    GFSDKCallback gfsdkCallback = new GFSDKCallback() {
        @Override
        public void onResult(int statusCode, String data) {
            // Every status except 600107 hides the loading indicator before branching; status
            // 600107 only calls hide(), so its loading state is left untouched.
            if (statusCode != 600107) {
                loadingHide();
            }
            log("gfsdkCallback code:" + statusCode + " msg:" + data);
            if (statusCode == 500001) {
                // Boolean.parseBoolean yields true only for the text "true", ignoring case, so any
                // other data, null included, passes false. Inside the lambda, this is the
                // enclosing callback object, so the simpleGrant result comes back into this same
                // method.
                DialogUtils.INSTANCE.showVietnamIdVerifyFragment(mContext, Boolean.parseBoolean(data), ((result, bundle) -> {
                    if (result == 0) {
                        LoginApi.getInstance().simpleGrant(mContext, this);
                    } else {
                        routeToLoginPage();
                    }
                }));
            } else if (statusCode == 500002 || statusCode == 500003
            ) {
                // Both status codes send the user to the login page and toast the returned data as
                // the message.
                routeToLoginPage();
                Util.ToastMessage(mContext, data);
            } else if (statusCode == 400001) {
                // gfsdkCallback is passed along, so the result of the bind step is handled by this
                // same method.
                StatusCodeHandler.INSTANCE.handlerTestDeviceBind(mContext, data, RegisterFragment.this, gfsdkCallback);
            } else if (statusCode == 400002) {
                StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(mContext, RegisterFragment.this);
            } else if (statusCode == 400004) {
                StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(mContext, RegisterFragment.this);
            } else if (statusCode == 0) {
                // The fragment is closed and a loading indicator is shown again, after it was
                // hidden above.
                close();
                loadingShow();
            } else if (statusCode == 200001) {
                // The login callback receives code 0 with the returned data; the welcome view then
                // uses getProtectedContext and the email kept in CurrentUser.sEmail, since the
                // fragment has already been closed.
                if (LoginManager.getInstance().getLoginCallback() != null) {
                    LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(0, data);
                }
                close();
                Util.showWelcomeView(getProtectedContext(), CurrentUser.sEmail);
            } else if (statusCode == 200102) {
                // On any result from the tips dialog the fragment closes and login starts again
                // with the same login callback; statuses 10 and 106 below follow the same pattern
                // with different dialogs.
                Util.showDeleteAccountTips(mContext, getLocaleString(R.string.cancelOpenidVerify_title), data, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle bundle) {
                        close();
                        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    }
                });
            } else if (statusCode == 10) {
                Util.showBanAccountTips(mContext, getLocaleString(R.string.loginAccountBanned_title), data, 0, false, true, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle bundle) {
                        close();
                        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    }
                });
            } else if (statusCode == 600107) {
                hide();
            } else if (statusCode == 106) {
                Util.showTips(mContext, getLocaleString(R.string.loginOpenidWhiteList_title), data, 1, false, false, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle bundle) {
                        close();
                        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    }
                });
            } else if (statusCode == 7) {
                // SEND_EMAIL_TYPE is set to 3 before the verify dialog opens; the send-code path
                // in onNoDoubleClick sets it to 1 instead.
                SDKConst.SEND_EMAIL_TYPE = 3;
                Util.showEmailVerifyFragment(mContext, 5, new FragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle bundle) {
                        loadingHide();
                        // Request code 0 retries the grant with CurrentUser.sToken and
                        // gfsdkCallback, so its result loops back here; 1 closes and restarts
                        // login; any other code leaves only the loading indicator hidden.
                        if (requestCode == 0) {
                            loadingShow();
                            EventProperty eventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
                            LoginApi.getInstance().userGrant(mContext, "", 0, CurrentUser.sToken, eventProperty, gfsdkCallback);

                        } else if (requestCode == 1) {
                            loadingHide();
                            close();
                            LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                        }
                    }
                });
            } else {
                // The global flags make this a staged fallback. The first time, with sBasic false,
                // it posts ExitProtocolEvent, dismisses and restarts login. While sBasic is true
                // and sGrant is false, it closes and restarts login. When both are set, only the
                // toast follows. Nothing in this class resets either flag.
                if (!SDKConst.sBasic) {
                    EventBus.Companion.getDefault().post(new ExitProtocolEvent());
                    dismissAllowingStateLoss();
                    SDKConst.sBasic = true;
                    LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                } else {
                    if (!SDKConst.sGrant) {
                        close();
                        SDKConst.sGrant = true;
                        LoginManager.getInstance().login(mContext, LoginManager.getInstance().getLoginCallback());
                    }
                }
                // The server text is toasted when present; otherwise the generic network error
                // string is toasted.
                if (!TextUtils.isEmpty(data)) {
                    Util.ToastMessage(mContext, data);
                } else {
                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                }
            }
        }
    };

    @Override
    public void onNoDoubleClick(View paramView) {
        // Dispatches on the id of the tapped view; any id other than the two matched here is
        // ignored.
        int id = paramView.getId();
        if (id == R.id.gf_sdk_register_btn_ok) {
            EventProperty eventProperty = EventProperty.obtain("gf_c_EmailRegister_click")
                    .page("register").fromPage(EventPageTracker.getLastPage());
            eventProperty.track();
            register();
        } else if (id == R.id.gf_sdk_register_tv_send_verify_code) {
            // While a countdown runs the field is non-null, so taps on the send-code area do
            // nothing until onFinish clears it.
            if (mCountdownTimer == null) {
                // The trimmed email must pass Util.isEmail; on failure the field turns red until
                // the next edit, when the email watcher restores the normal background.
                if (!Util.isEmail(edEmail.getText().toString().trim())) {
                    edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
                } else {
                    // SEND_EMAIL_TYPE is set to 1 before the request, and the tracked event
                    // carries the send type through sendType().
                    SDKConst.SEND_EMAIL_TYPE = 1;
                    EventProperty eventProperty = EventProperty.obtain("gf_c_clickEmailCode")
                            .page("register").fromPage(EventPageTracker.getLastPage())
                            .sendType();
                    EventLogManager.getInstance().track(eventProperty);
                    // The loading indicator shown here is hidden first thing in the callback,
                    // whichever status comes back.
                    loadingShow();
                    LoginApi.getInstance().getEmailCode(mContext, edEmail.getText().toString().trim(), 3, new GFSDKCallback() {
                        @Override
                        public void onResult(int statusCode, String data) {
                            loadingHide();
                            // A countdown starts only if the outer status is 0, the JSON parses
                            // into ResponseData, and its own status is also 0. Any other outcome
                            // toasts the server message or the generic network error and leaves
                            // the button ready for another tap.
                            if (statusCode == 0) {
                                Util.ResponseData responseData = Util.getResponseFromJson(data);
                                if (responseData != null) {
                                    if (responseData.getStatus() == 0) {
                                        // If a timer was started meanwhile, for example by the
                                        // response to an earlier request, no second timer is
                                        // created, so two countdowns never update tvSendCode at
                                        // once.
                                        if (mCountdownTimer != null) {
                                            return;
                                        }
                                        // The countdown lasts 60 seconds and ticks about once per
                                        // second.
                                        mCountdownTimer = new CountDownTimer(60 * 1000, 1000) {
                                            @Override
                                            public void onFinish() {
                                                // Clearing the field re-enables send-code taps; the
                                                // label becomes the resend text and gets a fresh
                                                // colour state list, replacing the spanned text that
                                                // onTick set.
                                                mCountdownTimer = null;
                                                tvSendCode.setText(getLocaleString(R.string.register_button_emailCodeResend));
                                                ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {0}},
                                                        new int[]{getColorFromResUtils("gf_sdk_count_down_text_press_color"), getColorFromResUtils("gf_sdk_count_down_text_color")});
                                                tvSendCode.setTextColor(colorStateList);
                                            }

                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                                // Seconds are truncated; for example, 59,400 ms left
                                                // gives 59 and 9,800 ms gives 9, which takes the
                                                // one-character branch below.
                                                String text = ResourceHelper.getGfSdkLoginFewS(mContext, R.string.register_button_emailCodeSent, String.valueOf((int) (millisUntilFinished / 1000)));
                                                SpannableStringBuilder style = new SpannableStringBuilder();
                                                style.append(text);
                                                ForegroundColorSpan foregroundSecondaryColorSpan = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
                                                ForegroundColorSpan foregroundPrimaryColorSpan = new ForegroundColorSpan(getColorFromResUtils("gf_sdk_count_down_text_color"));
                                                // Two-digit seconds get two highlighted characters, otherwise one
                                                if (millisUntilFinished / 1000 >= 10) {
                                                    // The coloured ranges assume the number is at the
                                                    // very start of the localized text, so the first one
                                                    // or two characters get the count-down colour and
                                                    // the rest get the secondary colour.
                                                    style.setSpan(foregroundPrimaryColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                    style.setSpan(foregroundSecondaryColorSpan, 2, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                } else {
                                                    style.setSpan(foregroundPrimaryColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                    style.setSpan(foregroundSecondaryColorSpan, 1, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                }

                                                tvSendCode.setText(style);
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
                            } else if (statusCode == 100000) {
                                // Status 100000 always shows the generic network error, without
                                // reading data.
                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                            } else {
                                // Other codes expect data to be JSON holding a "body" string,
                                // which is parsed again into ResponseData. If the parse fails or
                                // there is no message, message stays empty and the generic network
                                // error is shown instead.
                                String message = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String body = jsonObject.optString("body");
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
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The override only calls super and adds no behaviour.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the view goes away so that later ticks cannot touch
        // tvSendCode, and nulling the field lets a recreated view start a fresh countdown.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If the new orientation equals the one stored in SDKConst.mOrientation, nothing happens.
        // Otherwise the login callback gets result 1 with empty data and the dialog is dismissed,
        // which loses any input.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }
        if (LoginManager.getInstance().getLoginCallback() != null) {
            LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
        }
        dismissAllowingStateLoss();
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode reports result 1 and dismisses; leaving it changes
        // nothing beyond the base handling.
        if (isInMultiWindowMode) {
            if (LoginManager.getInstance().getLoginCallback() != null) {
                LoginManager.getInstance().getLoginCallback().onGFSDKLoginResult(1, "");
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Logs which control requested the dismissal before dismissing with state loss allowed, so it
     * does not fail after the state has been saved.
     */
    private void handlerDialogDismiss(String reason) {
        log("handlerDialogDismiss from=" + reason);
        dismissAllowingStateLoss();
    }

    @Override
    public String getLogTag() {
        return "RegisterFragment";
    }

    protected void register() {

        // These global login mode values are written before any validation, so they change even
        // when a check below fails and nothing is sent.
        SDKConst.sLoginModel = 1;
        SDKConst.sLoginType = 2;

        // All four inputs are reset to the normal background first, so after this call only the
        // first failing field is shown in red.
        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
        edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));

        if (edEmail == null || edPass == null || edPassConfirm == null) {
            return;
        }

        // Email and both passwords are trimmed for the checks below; the code is used as typed,
        // since the field accepts only numbers.
        String email = edEmail.getText().toString().trim();
        String pass = edPass.getText().toString().trim();
        String passConfirm = edPassConfirm.getText().toString().trim();
        String emailCode = edEmailVerifyCode.getText().toString();

        // Checks run in a fixed order: email empty, email format, code empty, code format,
        // password empty, password format, confirmation empty, confirmation format, then equality.
        // The first failure marks its field red, toasts and returns; for example, a valid email
        // with an empty code marks only the code field.
        if (TextUtils.isEmpty(email)) {
            edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.register_hint_email));
            return;
        }

        if (!Util.isEmail(email)) {
            edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
            return;
        }

        if (TextUtils.isEmpty(emailCode)) {
            edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.register_hint_emailCode));
            return;
        }

        if (!Util.isVerifyCode(emailCode)) {
            edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailCodeInvalid));
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.register_hint_password));
            edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;
        }

        if (!Util.isPassWord(pass)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInvalid));
            edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;
        }

        if (TextUtils.isEmpty(passConfirm)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.register_hint_passwordConfirm));
            edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;
        }

        if (!Util.isPassWord(passConfirm)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInvalid));
            edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
            return;
        }

        // A mismatch marks both password fields, since either one could hold the wrong value.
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

        // The prompt result decides what happens: 0 shows loading and sends the registration, and
        // 1 hides the loading indicator. The field values are read again when this callback runs,
        // not taken from the values checked above.
        Util.ProtocolPromptFragment(mContext, false, false, false, new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int requestCode, Bundle bundle) {
                if (requestCode == 0) {
                    loadingShow();
                    EventProperty eventProperty = EventProperty.obtain("").page(EventPageTracker.getCurrentPage()).fromPage(EventPageTracker.getLastPage());
                    // The password is sent untrimmed, while the email is trimmed; the response is
                    // handled by gfsdkCallback, which also hides the loading shown just before.
                    LoginApi.getInstance().registerEmail(mContext, edEmail.getText().toString().trim(), edPass.getText().toString(), edEmailVerifyCode.getText().toString(), eventProperty, gfsdkCallback);
                } else if (requestCode == 1) {
                    loadingHide();
                }
            }
        });
    }

}
