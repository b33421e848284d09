/*
 * Builds, entirely in code, a centred dialog form that binds an e-mail address to the current
 * account: e-mail, numeric verification code, password and password confirmation, above an OK
 * button. Typing in any field re-runs a four-field emptiness check that restyles the OK button.
 * Clicks reach onNoDoubleClick, which either requests a code through LoginApi and starts a
 * 60-second countdown on the send-code label, or validates all fields in a fixed order and submits
 * them through UserCenterApi. The countdown timer field also blocks resending and is cancelled in
 * onDestroyView. A successful bind dismisses the dialog and reports 0 to the callback from
 * setFragmentResultCallback; back presses, the back arrow, entering multi-window mode and an
 * orientation change away from SDKConst.mOrientation also dismiss it.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
 * Views are created in setContentView and kept in fields so that the text watchers, the click
 * handler and the countdown can read and restyle them later; these fields stay null until
 * onCreateView has run.
 */
public class BindEmailFragment extends BaseFragment {

    /**
     * Receives onFragmentResult(0, null) after a successful bind; it may stay null, and then
     * success only dismisses the dialog.
     */
    private FragmentResultCallback mCallback;

    private EditText edEmail;
    private ImageView imClean;
    private EditText edPass;
    private Button btnOk;
    private EditText edEmailVerifyCode;

    /**
     * Each text watcher sets this to true when all four fields are non-empty and to false
     * otherwise, in step with the OK button's active or dark styling.
     */
    private boolean isOk;
    /**
     * Hand-assigned view id that lets onNoDoubleClick recognise the OK button; it must differ from
     * SDK_ID_TV_SEND_CODE and stay a compile-time constant so it can be a switch case label.
     */
    private static final int SDK_ID_BTN_OK = 4097;
    /**
     * Non-null exactly while a countdown runs: the send-code click returns early while it is set,
     * onFinish clears it, and onDestroyView cancels and clears it.
     */
    private CountDownTimer mCountdownTimer;
    /**
     * This is also the id of the send-code container and the target of the divider's LEFT_OF
     * rule.
     */
    private static final int SDK_ID_TV_SEND_CODE = 4098;
    /**
     * Label inside the send-code container; the countdown replaces its text every second and
     * onFinish sets it to the resend text.
     */
    private TextView tvSendCode;
    /**
     * Boxed flag flipped by the password eye button; false means masked, which matches the
     * password input type the field starts with.
     */
    private Boolean isVisible = false;
    private EditText edPassConfirm;
    /**
     * Same role as isVisible but for the confirmation field, so each password field shows or hides
     * on its own.
     */
    private Boolean isConfirmVisible = false;

    @Override
    public String getLogTag() {
        return "BindEmailFragment";
    }

    @Override
    protected String onDialogPageName() {
        // The click tracking in onNoDoubleClick uses this same page name, so the two should change
        // together.
        return "emailBindThird";
    }

    @Override
    protected boolean onBackPressed() {
        // The dialog is dismissed first, and the true result reports the back press as consumed.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the flow, and leaving it does nothing. The
        // user-center callback is closed only when one is registered, then this dialog is
        // dismissed even if state was already saved.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            dismissAllowingStateLoss();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // An orientation equal to the one stored in SDKConst.mOrientation leaves the dialog open;
        // any other value closes the user-center callback, if set, and dismisses the dialog.
        if (configuration.orientation == SDKConst.mOrientation) {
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
        // Root is a full-screen RelativeLayout with the dim outside background; setContentView
        // attaches the card to it before the root is returned.
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Forces software rendering for the whole dialog view tree.
        rl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        /** set content view */
        setContentView(rl);
        return rl;
    }

    /**
     * set center content view's layout.
     *
     * @param rl the parent RelativeLayout which the center content view's parent.
     */
    private void setContentView(RelativeLayout rl) {
        // This full-size layer lets the card below use CENTER_IN_PARENT against the whole screen.
        RelativeLayout outsizeRl = new RelativeLayout(mContext);
        rl.addView(outsizeRl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, //Width MATCH Outsize parent
                RelativeLayout.LayoutParams.MATCH_PARENT));// height MATCH Outsize parent
        RelativeLayout rlCenterParent = new RelativeLayout(mContext);
        // Card width is 41% of mScreenWidth, e.g. 2000 px gives 820 px. Several sizes below
        // recompute mScreenWidth * 0.41 inline, so changing the factor here alone leaves them
        // scaled to 0.41.
        RelativeLayout.LayoutParams lpCenterParent = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlCenterParent.setLayoutParams(lpCenterParent);
        lpCenterParent.addRule(RelativeLayout.CENTER_IN_PARENT);
        int sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_user_center_bg");
        rlCenterParent.setBackgroundResource(sdkId);
        outsizeRl.addView(rlCenterParent);

        RelativeLayout rlTopArea = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpTopArea = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, //Width MATCH Outsize parent
                calPxByScreenWidth(155));
        // This id is the anchor for the content panel's BELOW rule; without it the panel would sit
        // over the header.
        rlTopArea.setId(R.id.gf_sdk_usercenter_rl_top);
        rlTopArea.setLayoutParams(lpTopArea);
        rlCenterParent.addView(rlTopArea);
        // topArea title
        TextView textTitle = new TextView(mContext);
        RelativeLayout.LayoutParams lpTextTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTextTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpTextTitle.setMargins(0, 0, 0, calPxByScreenWidth(6));
        textTitle.setLayoutParams(lpTextTitle);
        textTitle.getPaint().setFakeBoldText(true);
        textTitle.setText(getLocaleString(R.string.basicBindEmail_title));
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        int sdkId4 = getColorFromResUtils("gf_sdk_dialog_title_text_color");
        textTitle.setTextColor(sdkId4);
        rlTopArea.addView(textTitle);
        // The header background is the small logo drawable, and the title is centred over it.
        sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_small");
        rlTopArea.setBackgroundResource(sdkId);
        // back
        RelativeLayout rlBackArrowParent = new RelativeLayout(mContext);
        rlBackArrowParent.setGravity(Gravity.CENTER);
        //3/50
        RelativeLayout.LayoutParams lpBackArrowParent = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        lpBackArrowParent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlBackArrowParent.setLayoutParams(lpBackArrowParent);
        rlTopArea.addView(rlBackArrowParent, lpBackArrowParent);
        ImageView imgBackArrow = new ImageView(mContext);
        //3/100
        RelativeLayout.LayoutParams lpBackArrow = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_back");
        imgBackArrow.setBackgroundResource(sdkId4);
        lpBackArrow.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpBackArrow.setMargins(0, 0, 0, calPxByScreenWidth(6));
        rlBackArrowParent.addView(imgBackArrow, lpBackArrow);
        // Taps anywhere in the 6%-wide left strip, not only on the arrow image, dismiss the
        // dialog.
        rlBackArrowParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("top left back arrow");
            }
        });

        RelativeLayout rlContent = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, //Width MATCH Outsize parent
                LayoutParams.WRAP_CONTENT);
        lpContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpContent.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        rlContent.setLayoutParams(lpContent);
        sdkId = getDrawableId("gf_sdk_content_bg");
        rlContent.setBackgroundResource(sdkId);
        rlCenterParent.addView(rlContent);

        RelativeLayout rlForm = new RelativeLayout(mContext);
        // The form column has a fixed calPxByScreenWidth(678) width with 56-unit side margins and
        // 22 on top, centred in the content panel.
        RelativeLayout.LayoutParams lpForm = new RelativeLayout.LayoutParams(calPxByScreenWidth(678), LayoutParams.WRAP_CONTENT);
        lpForm.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(22), calPxByScreenWidth(56), 0);
        lpForm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlContent.addView(rlForm, lpForm);

        // E-mail
        RelativeLayout rlMailContain = new RelativeLayout(mContext);
        // Rows are stacked by BELOW rules on ids: mail, then verify code, then password, then
        // confirmation, then the OK button. Each id must stay unique inside the form for these
        // rules to resolve.
        rlMailContain.setId(R.id.gf_sdk_usercenter_rl_mail);
        RelativeLayout.LayoutParams lpMailContain = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                calPxByScreenWidth(90));
        rlForm.addView(rlMailContain, lpMailContain);

        //  E-mail input box
        edEmail = new EditText(mContext);
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg");
        edEmail.setBackgroundResource(sdkId4);
        // Only left padding, 28 units; the clean icon at the right uses the same 28 as its right
        // margin.
        edEmail.setPadding(calPxByScreenWidth(28), 0, 0, 0);
        sdkId4 = getColorFromResUtils("gf_sdk_input_primary_text_color");
        edEmail.setTextColor(sdkId4);
        edEmail.setHint(getLocaleString(R.string.basicBindEmail_hint_email));
        edEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        // The e-mail variation on the text class asks for an e-mail keyboard.
        edEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        edEmail.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        // setTextCursorDrawable(int) exists only from API 29 (Q), so older devices keep the
        // default cursor; the other three fields use the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor");
            edEmail.setTextCursorDrawable(sdkId);
        }
        RelativeLayout.LayoutParams lpEdEmail = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlMailContain.addView(edEmail, lpEdEmail);
        //Email cleaning icon
        imClean = new ImageView(mContext);
        RelativeLayout.LayoutParams lpClean = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        lpClean.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpClean.addRule(RelativeLayout.CENTER_VERTICAL);
        lpClean.setMargins(0, 0, calPxByScreenWidth(28), 0);
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_icon_clean");
        imClean.setBackgroundResource(sdkId4);
        // Starts invisible; only the focus listener further down shows or hides it.
        imClean.setVisibility(View.INVISIBLE);
        rlMailContain.addView(imClean, lpClean);
        //Clean the listening events of the Email input box
        imClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the e-mail text watcher with empty text, which sets the
                // OK button back to its dark style.
                edEmail.setText("");
            }
        });

        // e-mail verification code
        RelativeLayout rlEmailCodeContain = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpUser = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                calPxByScreenWidth(90));
        rlEmailCodeContain.setId(R.id.gf_sdk_usercenter_rl_verify_code);
        lpUser.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_mail);
        // Each row after the first sits 30 units below the one above it.
        lpUser.setMargins(0, calPxByScreenWidth(30), 0, 0);
        rlForm.addView(rlEmailCodeContain, lpUser);

        edEmailVerifyCode = new EditText(mContext);
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg");
        edEmailVerifyCode.setBackgroundResource(sdkId4);
        edEmailVerifyCode.setPadding(calPxByScreenWidth(28), 0, 0, 0);
        sdkId4 = getColorFromResUtils("gf_sdk_input_primary_text_color");
        edEmailVerifyCode.setTextColor(sdkId4);
        edEmailVerifyCode.setHint(getLocaleString(R.string.basicBindEmail_hint_emailCode));
        edEmailVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        // The number class brings up a numeric keyboard; the code's format is checked by
        // Util.isVerifyCode only on submit.
        edEmailVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        edEmailVerifyCode.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor");
            edEmailVerifyCode.setTextCursorDrawable(sdkId);
        }

        RelativeLayout.LayoutParams lpEdCheckCode = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlEmailCodeContain.addView(edEmailVerifyCode, lpEdCheckCode);

        // Vertical line
        TextView vLine = new TextView(mContext);
        sdkId4 = getColorFromResUtils("gf_sdk_divider_color");
        vLine.setBackgroundColor(sdkId4);
        // The divider's size is derived from the card width: on a 2000 px screen it is (int) 2.46
        // = 2 px wide and (int) 28.7 = 28 px tall.
        RelativeLayout.LayoutParams lpVLine = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.003)
                , (int) (mScreenWidth * 0.41 * 0.035));
        lpVLine.addRule(RelativeLayout.CENTER_VERTICAL);
        // The send-code button is added after this view, which works because RelativeLayout
        // resolves its rules at layout time.
        lpVLine.addRule(RelativeLayout.LEFT_OF, SDK_ID_TV_SEND_CODE);
        rlEmailCodeContain.addView(vLine, lpVLine);

        // Get E-mail verification code
        RelativeLayout rlSendCodeBtn = new RelativeLayout(mContext);
        // The id and click listener are on this container, not on the TextView inside it, so taps
        // anywhere in the strip reach onNoDoubleClick as SDK_ID_TV_SEND_CODE. Its width is 23% of
        // the card, e.g. (int) 188.6 = 188 px on a 2000 px screen.
        rlSendCodeBtn.setId(SDK_ID_TV_SEND_CODE);
        rlSendCodeBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams lpSendCodeBtn = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.41 * 0.23)
                , RelativeLayout.LayoutParams.MATCH_PARENT);
        lpSendCodeBtn.addRule(RelativeLayout.CENTER_VERTICAL);
        lpSendCodeBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlEmailCodeContain.addView(rlSendCodeBtn, lpSendCodeBtn);

        tvSendCode = new TextView(mContext);
        RelativeLayout.LayoutParams lpSendCodeBtnTv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpSendCodeBtnTv.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvSendCode.setText(getLocaleString(R.string.basicBindEmail_button_emailSend));
        // ColorStateList takes the first state set that matches, and the {0} entry matches any
        // state, so it must stay after the pressed entry or the pressed color would never show.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]
                        {  // states
                                new int[]{android.R.attr.state_pressed},
                                new int[]{0}
                        },
                new int[]
                        {
                                getColorFromResUtils("gf_sdk_count_down_text_press_color"),
                                getColorFromResUtils("gf_sdk_count_down_text_color")
                        }
        );
        tvSendCode.setTextColor(colorStateList);
        tvSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        rlSendCodeBtn.addView(tvSendCode, lpSendCodeBtnTv);

        //Password
        RelativeLayout rlPassContain = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpPastContain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                calPxByScreenWidth(90));
        rlPassContain.setId(R.id.gf_sdk_usercenter_rl_pass);
        lpPastContain.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_verify_code);
        lpPastContain.setMargins(0, calPxByScreenWidth(30), 0, 0);
        // The row keeps the params set here when it is added without params, so this matches the
        // addView(child, params) style of the rows above.
        rlPassContain.setLayoutParams(lpPastContain);
        rlForm.addView(rlPassContain);

        //password input box
        edPass = new EditText(mContext);
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg");
        edPass.setBackgroundResource(sdkId4);
        // The right padding, 14% of the card (e.g. (int) 114.8 = 114 px on a 2000 px screen),
        // keeps typed text clear of the eye toggle on the right.
        edPass.setPadding(calPxByScreenWidth(28), 0, (int) (mScreenWidth * 0.41 * 0.14), 0);
        sdkId4 = getColorFromResUtils("gf_sdk_input_primary_text_color");
        edPass.setTextColor(sdkId4);
        edPass.setHint(getLocaleString(R.string.basicBindEmail_hint_passwordVerify));
        edPass.setSingleLine(true);
        edPass.setEllipsize(TextUtils.TruncateAt.END);
        edPass.setHint(getLocaleString(R.string.basicBindEmail_hint_passwordVerify));
        edPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        edPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Setting a password input type switches the field to a monospace typeface, so SANS_SERIF
        // has to be set after setInputType to take effect.
        edPass.setTypeface(Typeface.SANS_SERIF);
        edPass.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor");
            edPass.setTextCursorDrawable(sdkId);
        }
        RelativeLayout.LayoutParams lpEdPass = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlPassContain.addView(edPass, lpEdPass);
        // Password show/hide Btn
        RelativeLayout rlPwCLean = new RelativeLayout(mContext);
        // The toggle's touch strip is 4.5% of the screen width, e.g. 90 px on a 2000 px screen,
        // placed at the right edge of the input and the full row height.
        RelativeLayout.LayoutParams lpPwClean = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.045),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lpPwClean.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlPassContain.addView(rlPwCLean, lpPwClean);
        ImageView imPassClean = new ImageView(mContext);
        RelativeLayout.LayoutParams lpPassClean = new RelativeLayout.LayoutParams(calPxByScreenWidth(56), calPxByScreenWidth(56));
        lpPassClean.addRule(RelativeLayout.CENTER_VERTICAL);
        lpPassClean.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpPassClean.setMargins(0, 0, calPxByScreenWidth(28), 0);
        rlPwCLean.addView(imPassClean, lpPassClean);
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show");
        imPassClean.setBackgroundResource(sdkId4);

        rlPwCLean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips between plain and masked display; the icon is gf_sdk_pass_dismiss
                // while the text is shown and gf_sdk_pass_show while it is masked.
                isVisible = !isVisible;
                int sdkId;

                if (isVisible) {
                    edPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_dismiss");
                    imPassClean.setBackgroundResource(sdkId);
                } else {
                    edPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show");
                    imPassClean.setBackgroundResource(sdkId);
                }
                if (edPass != null && !TextUtils.isEmpty(edPass.getText())) {
                    edPass.setSelection(edPass.getText().length());//restore the cursor position after the password has been hidden ->show
                }
            }
        });

        //Password Confirm
        RelativeLayout rlPassConfirmContain = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpPastConfirmContain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                calPxByScreenWidth(90));
        // This id is the anchor for the OK button's BELOW rule.
        rlPassConfirmContain.setId(R.id.gf_sdk_usercenter_rl_pass_confirm);
        lpPastConfirmContain.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_pass);
        lpPastConfirmContain.setMargins(0, calPxByScreenWidth(30), 0, 0);
        lpPastConfirmContain.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlPassConfirmContain.setLayoutParams(lpPastConfirmContain);
        rlForm.addView(rlPassConfirmContain);

        //password input box
        edPassConfirm = new EditText(mContext);
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg");
        edPassConfirm.setBackgroundResource(sdkId4);
        edPassConfirm.setPadding(calPxByScreenWidth(28), 0, 0, 0);
        sdkId4 = getColorFromResUtils("gf_sdk_input_primary_text_color");
        edPassConfirm.setTextColor(sdkId4);
        edPassConfirm.setHint(getLocaleString(R.string.basicBindEmail_hint_passwordConfirm));
        edPassConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        edPassConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The typeface follows setInputType for the same reason as on edPass.
        edPassConfirm.setTypeface(Typeface.SANS_SERIF);
        edPassConfirm.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_cursor");
            edPassConfirm.setTextCursorDrawable(sdkId);
        }
        RelativeLayout.LayoutParams lpEdPassConfirm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlPassConfirmContain.addView(edPassConfirm, lpEdPassConfirm);

        // Password Confirm show/hide Btn
        RelativeLayout rlPwConfirmCLean = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpPwConfirmClean = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.045),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lpPwConfirmClean.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlPassConfirmContain.addView(rlPwConfirmCLean, lpPwConfirmClean);
        ImageView imPassConfirmClean = new ImageView(mContext);
        RelativeLayout.LayoutParams lpPassConfirmClean = new RelativeLayout.LayoutParams(calPxByScreenWidth(56),
                calPxByScreenWidth(56));
        lpPassConfirmClean.addRule(RelativeLayout.CENTER_VERTICAL);
        lpPassConfirmClean.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpPassConfirmClean.setMargins(0, 0, calPxByScreenWidth(28), 0);
        rlPwConfirmCLean.addView(imPassConfirmClean, lpPassConfirmClean);
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show");
        imPassConfirmClean.setBackgroundResource(sdkId4);

        rlPwConfirmCLean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int sdkId;
                // This flag is separate from isVisible, so showing the confirmation never unmasks
                // the first password field.
                isConfirmVisible = !isConfirmVisible;
                if (isConfirmVisible) {
                    edPassConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_dismiss");
                    imPassConfirmClean.setBackgroundResource(sdkId);
                } else {
                    edPassConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    sdkId = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_pass_show");
                    imPassConfirmClean.setBackgroundResource(sdkId);
                }
                if (edPassConfirm != null && !TextUtils.isEmpty(edPassConfirm.getText())) {
                    edPassConfirm.setSelection(edPassConfirm.getText().length());//restore the cursor position after the password has been hidden ->show
                }
            }
        });
        // OK button, shown inactive until every field is filled
        btnOk = new Button(mContext);
        // onNoDoubleClick uses this id to tell this button apart from the send-code container.
        btnOk.setId(SDK_ID_BTN_OK);
        btnOk.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams lpBtnOk = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (mScreenWidth * 0.41 * 0.11));
        lpBtnOk.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_pass_confirm);
        lpBtnOk.setMargins(0, calPxByScreenWidth(30), 0, calPxByScreenWidth(28));
        lpBtnOk.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Set the text formatting of the sign-in button so that the text is not capitalized
        btnOk.setAllCaps(false);
        // Starts in the dark style because every field is empty; the text watchers switch it to
        // gf_sdk_login_button once all four have text. It stays clickable in both styles, and
        // validation runs on each click.
        btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_ban_text_color"));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnOk.setText(getLocaleString(R.string.basicBindEmail_button_ok));
        sdkId4 = ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_login_dark");
        btnOk.setBackgroundResource(sdkId4);
        btnOk.setOnClickListener(this);
        btnOk.getPaint().setFakeBoldText(false);
        rlForm.addView(btnOk, lpBtnOk);

        //Show the clean icon only while the Email input box has focus and text
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hideUI runs on every focus change of the e-mail field, gained or lost, before
                // the icon is updated.
                hideUI();
                if (hasFocus) {
                    // The icon appears on focus only if text is already there; typing into an
                    // empty focused field does not show it, because no text watcher touches
                    // imClean.
                    if (!TextUtils.isEmpty(edEmail.getText())) {
                        imClean.setVisibility(View.VISIBLE);
                    }
                } else {
                    imClean.setVisibility(View.INVISIBLE);
                }
            }
        });

        //Modify the background when Email text input
        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so a red error background left by a failed submit goes
                // back to normal as soon as the user edits that field.
                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is this field's new text and the other three are read from their EditTexts.
                // Example: with code, password and confirmation filled, typing the first e-mail
                // character makes the button active, and deleting it back to empty makes it dark
                // again.
                if (!TextUtils.isEmpty(s) &&
                        !TextUtils.isEmpty(edEmailVerifyCode.getText())&&
                        !TextUtils.isEmpty(edPass.getText()) &&
                        !TextUtils.isEmpty(edPassConfirm.getText())) {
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
            public void afterTextChanged(Editable s) {

            }
        });

        //Modify the background when E-mail verification code is entered
        edEmailVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same four-field rule as the e-mail watcher, with s standing for the code field.
                if (!TextUtils.isEmpty(s) &&
                        !TextUtils.isEmpty(edEmail.getText()) &&
                        !TextUtils.isEmpty(edPass.getText()) &&
                        !TextUtils.isEmpty(edPassConfirm.getText())) {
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
            public void afterTextChanged(Editable s) {

            }
        });
        //Modify the background when Password text input
        edPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The two password watchers also call hideUI on each change, before restyling the
                // button.
                hideUI();
                if (!TextUtils.isEmpty(s) &&
                        !TextUtils.isEmpty(edEmailVerifyCode.getText()) &&
                        !TextUtils.isEmpty(edEmail.getText()) &&
                        !TextUtils.isEmpty(edPassConfirm.getText())) {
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
            public void afterTextChanged(Editable s) {

            }
        });

        //Modify the background when Password confirm text input
        edPassConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUI();
                if (!TextUtils.isEmpty(s) &&
                        !TextUtils.isEmpty(edEmailVerifyCode.getText()) &&
                        !TextUtils.isEmpty(edPass.getText()) &&
                        !TextUtils.isEmpty(edEmail.getText())) {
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
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void handlerDialogDismiss(String from) {
        // Each dismiss path that comes through here logs its source, so logs show whether the back
        // press or the arrow closed the dialog.
        log("handlerDialogDismiss from=" + from);
        dismissAllowingStateLoss();
    }

    @Override
    public void onNoDoubleClick(View v) {

        // Dispatches by view id: SDK_ID_BTN_OK submits the form, SDK_ID_TV_SEND_CODE requests a
        // code, and any other id is ignored.
        switch (v.getId()) {
            case SDK_ID_BTN_OK:
                // Click the OK button
                if (edEmail == null || edEmailVerifyCode == null || edPass == null || edPassConfirm == null) {
                    return;
                }
                // Values are trimmed, so surrounding spaces never reach validation or the server,
                // and " abc " matches "abc" in the confirmation check.
                String email = edEmail.getText().toString().trim();
                String emailCode = edEmailVerifyCode.getText().toString().trim();
                String password = edPass.getText().toString().trim();
                String passwordConfirm = edPassConfirm.getText().toString().trim();
                // All four backgrounds are reset first, so after this pass only the field that
                // fails below is red.
                edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                // Checks run in form order and stop at the first failure, which alone gets the
                // error background and a toast. Example: a valid e-mail with an empty code marks
                // only the code field and shows the code hint; the password fields are not looked
                // at.
                if (!TextUtils.isEmpty(email)) {
                    if (Util.isEmail(email)) {
                        if (!TextUtils.isEmpty(emailCode)) {
                            if (Util.isVerifyCode(emailCode)) {
                                if (!TextUtils.isEmpty(password)) {
                                    if (Util.isPassWord(password)) {
                                        if (!TextUtils.isEmpty(passwordConfirm)) {
                                            if (Util.isPassWord(passwordConfirm)) {
                                                // Both passwords have already passed Util.isPassWord
                                                // on their own; only now are they compared, and a
                                                // mismatch marks both fields.
                                                if (passwordConfirm.equals(password)) {
                                                    edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                                                    edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                                                    edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                                                    edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_bg"));
                                                    // The loading indicator stays up until the API
                                                    // callback dismisses it, on success or failure.
                                                    LoadingUtils.getInstance().showLoading(mContext);
                                                    UserCenterApi.getInstance()
                                                            .BindEmail(mContext, email, password, emailCode, new GFSDKCallback() {
                                                        @Override
                                                        public void onResult(int code, String result) {
                                                            LoadingUtils.getInstance().dismissLoading();
                                                            // On code 0 the dialog is dismissed before mCallback
                                                            // runs. Any other code shows the server text if
                                                            // there is one, else the localized network error,
                                                            // and the form stays open with its input for another
                                                            // try.
                                                            if (code == 0) {
                                                                dismissAllowingStateLoss();
                                                                if (mCallback != null) {
                                                                    mCallback.onFragmentResult(0, null);
                                                                }
                                                            } else {
                                                                if (!TextUtils.isEmpty(result)) {
                                                                    Util.ToastMessage(mContext, result);
                                                                } else {
                                                                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                                    edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInconsistent));
                                                }
                                            } else {
                                                Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInvalid));
                                                edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                            }
                                        } else {
                                            // An empty field is reported by showing that field's
                                            // hint string as the toast text; the empty-password
                                            // and empty-e-mail branches do the same.
                                            Util.ToastMessage(mContext, getLocaleString(R.string.basicBindEmail_hint_passwordConfirm));
                                            edPassConfirm.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                        }
                                    } else {
                                        Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInvalid));
                                        edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                    }
                                } else {
                                    Util.ToastMessage(mContext, getLocaleString(R.string.basicBindEmail_hint_password));
                                    edPass.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                }
                            } else {
                                edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                                Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailCodeInvalid));
                            }
                        } else {
                            edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                            Util.ToastMessage(mContext, getLocaleString(R.string.basicBindEmail_hint_emailCode));
                        }
                    } else {
                        edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                        Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
                    }
                } else {
                    edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                    Util.ToastMessage(mContext, getLocaleString(R.string.basicBindEmail_hint_email));
                }
                break;
            case SDK_ID_TV_SEND_CODE:
                // While a countdown runs the tap is ignored without any message.
                if (mCountdownTimer != null) return;

                String emailText = edEmail.getText().toString().trim();
                // Only the e-mail format is checked here; the code and password fields play no
                // part in asking for a code.
                if (!Util.isEmail(emailText)) {
                    edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_input_error"));
                    Util.ToastMessage(mContext, getLocaleString(R.string.toast_emailInvalid));
                    return;
                }
                LoadingUtils.getInstance().showLoading(mContext);
                // Writes the shared static SDKConst.SEND_EMAIL_TYPE before the request, so any
                // code that reads it during this flow sees 6.
                SDKConst.SEND_EMAIL_TYPE = 6;
                // Click tracking uses the same page name as onDialogPageName and the last tracked
                // page as its source.
                EventProperty.obtain("gf_c_clickEmailCode").page("emailBindThird")
                        .fromPage(EventPageTracker.getLastPage()).sendType().track();

                LoginApi.getInstance().getEmailCode(mContext, emailText,
                        1, new GFSDKCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        LoadingUtils.getInstance().dismissLoading();
                        // Code 0 means the call came back; the response is then parsed and its
                        // status decides success. A null parse result shows the network-error
                        // toast.
                        if (code == 0) {
                            Util.ResponseData response = Util.getResponseFromJson(result);
                            if (response != null) {
                                int status = response.getStatus();
                                if (status == 0) {
                                    // The earlier check ran before the request; if another
                                    // response has started a timer in the meantime, this one does
                                    // not start a second.
                                    if (mCountdownTimer != null) return;

                                    // Counts 60 s in 1 s steps. CountDownTimer calls onTick right
                                    // after start with just under 60000 ms left, so the first
                                    // value shown is 59999 / 1000 = 59.
                                    mCountdownTimer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            String text = ResourceHelper.getGfSdkLoginFewS(mContext, R.string.basicBindEmail_button_emailSent,
                                                    String.valueOf((int) (millisUntilFinished / 1000)));
                                            SpannableStringBuilder spannableString = new SpannableStringBuilder();
                                            spannableString.append(text);
                                            ForegroundColorSpan grayForeColorSpan =
                                                    new ForegroundColorSpan(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
                                            ForegroundColorSpan blueForeColorSpan =
                                                    new ForegroundColorSpan(getColorFromResUtils("gf_sdk_count_down_text_color"));
                                            // The whole-second count decides how many leading
                                            // characters get the blue span: at 45 s the first two,
                                            // at 7 s (e.g. 7999 / 1000 = 7) only the first. The
                                            // rest of the text is gray, and the formatted text
                                            // must be at least two characters long for these span
                                            // ranges.
                                            if ((millisUntilFinished / 1000) >= 10) {
                                                spannableString.setSpan(blueForeColorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                                spannableString.setSpan(grayForeColorSpan, 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                            } else {
                                                spannableString.setSpan(blueForeColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                                spannableString.setSpan(grayForeColorSpan, 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                            }
                                            // The spans cover the whole text, so they replace the
                                            // ColorStateList colors, pressed color included, until
                                            // onFinish sets plain text again.
                                            tvSendCode.setText(spannableString);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Clearing the field first lets the send-code click
                                            // path request codes again.
                                            mCountdownTimer = null;
                                            tvSendCode.setText(getLocaleString(R.string.basicBindEmail_button_emailResend));
                                            ColorStateList csl = new ColorStateList(
                                                    new int[][]
                                                            {  // states
                                                                    new int[]{android.R.attr.state_pressed},
                                                                    new int[]{0}
                                                            },
                                                    new int[]
                                                            {
                                                            getColorFromResUtils("gf_sdk_count_down_text_press_color"),
                                                            getColorFromResUtils("gf_sdk_count_down_text_color")
                                                    }
                                            );
                                            // With the spans gone, the pressed/default color list
                                            // applies again to the resend text.
                                            tvSendCode.setTextColor(csl);
                                        }
                                    };
                                    mCountdownTimer.start();
                                } else {
                                    // A non-zero status shows the server message when there is
                                    // one, else the network-error text; statuses 101 to 104 follow
                                    // the same rule as all the others.
                                    String msg = "";
                                    if (!TextUtils.isEmpty(response.getMsg())) {
                                        msg = response.getMsg();
                                    }
                                    if (status >= 101 && status <= 104) {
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
                            } else {
                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                            }

                        } else {
                            // Code 100000 skips parsing and shows the network-error text directly.
                            if (code == 100000) {
                                Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
                            } else {
                                String msg = "";
                                try {
                                    // For other failure codes, result is parsed as JSON, its
                                    // "body" string (empty when missing, through optString) is
                                    // parsed again as a response, and its msg is shown. A JSON
                                    // error leaves msg empty, so the network-error text is used.
                                    JSONObject jsonObject = new JSONObject(result);
                                    String temp = jsonObject.optString("body");
                                    Util.ResponseData parsedResponse = Util.getResponseFromJson(temp);
                                    if (parsedResponse != null) {
                                        msg = parsedResponse.getMsg();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(msg)) {
                                    Util.ToastMessage(mContext, msg);
                                } else {
                                    Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));

                                }
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        // A CountDownTimer keeps ticking after the view is gone unless cancelled, and its
        // callbacks write to tvSendCode. Cancelling here stops that, and clearing the field lets a
        // recreated view request codes again; cancel does not call onFinish.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Must be set before a bind succeeds to receive its result; a later call replaces any earlier
     * callback, and null turns notification off.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        this.mCallback = callback;
    }

}
