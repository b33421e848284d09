/*
 * Builds, entirely in code, a dialog in which a guest account links an email address, with an
 * email field, a verification-code field with a send-code box, and a confirm button. A send-code
 * click checks the email and calls LoginApi.getEmailCode. On status 0 it starts a 60-second
 * CountDownTimer kept in mCountdownTimer, which also blocks repeat sends until it finishes or the
 * view is destroyed. A confirm click checks both fields and calls
 * UserCenterApi.guestCheckBindEmail. The reply's emailExists flag picks between binding at once
 * with the returned ticket and opening ChangePassFragment with it. Either success dismisses the
 * dialog and reports 0 through the callback given to setCallback.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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
 * Dialog fragment whose whole view tree is created in onCreateView. The two EditTexts are its only
 * input state; every other field either mirrors them or tracks an async request.
 */
public class GuestCheckEmailFragment extends BaseFragment {
    /**
     * Ids set on views created in code. onNoDoubleClick tells its two clickable views apart by
     * these values, so they must stay distinct from each other and from the other ids set in this
     * layout.
     */
    private static final int SDK_ID_BTN_OK = 4097;
    /**
     * Besides the click dispatch, this id is the anchor of the divider's LEFT_OF rule in
     * onCreateView.
     */
    private static final int SDK_ID_TV_SEND_CODE = 4098;
    /**
     * Created in onCreateView, so it is null before the view exists; the OK branch of
     * onNoDoubleClick checks for that.
     */
    private EditText edEmail;
    private EditText edEmailVerifyCode;
    private ImageView imClean;
    /**
     * Receives onFragmentResult(0, null) after a successful bind on either path. It may be null,
     * and each use checks for that.
     */
    private FragmentResultCallback mCallback;
    /**
     * mCode and mEmail are trimmed snapshots taken on each OK click; the request is sent with
     * these values, not with whatever the fields hold later.
     */
    private String mCode;
    /**
     * Non-null only between the start of a countdown and its onFinish or onDestroyView. The
     * send-code branch reads a null here as permission to send again.
     */
    private CountDownTimer mCountdownTimer;
    private String mEmail;
    /**
     * The TextWatchers restyle this button to show whether both fields are filled; it is never
     * disabled, so the click handler checks the input again itself.
     */
    private Button btnOk;
    /**
     * Holds the send-code label, which in turn shows "send", a live countdown, and "resend".
     */
    private TextView tvSendCode;

    @Override
    public String getLogTag() {
        // Fixed tag, used by log calls such as the one in handlerDialogDismiss.
        return "GuestCheckEmailFragment";
    }

    @Override
    protected boolean onBackPressed() {
        // Back presses take the same dismiss path as the top-left arrow, with a different source
        // string in the log.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    /**
     * Shared close path that logs where the close came from. dismissAllowingStateLoss does not
     * throw when the activity has already saved its state, so this is callable from late
     * callbacks.
     */
    private void handlerDialogDismiss(final String from) {
        log("handlerDialogDismiss from=" + from);
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The dialog survives a configuration change only if the orientation still equals
        // SDKConst.mOrientation. Any other change, such as a rotation away from that value, closes
        // it.
        if (configuration.orientation == SDKConst.mOrientation) {
            return;
        }
        // The user-center callback is told to close before this dialog goes away, so the whole
        // user center is closed, not only this page.
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }
        this.dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // View tree: rlRoot (full-screen backdrop) holds rlContainer, which holds the centred
        // rlCard. The card stacks rlTop (title bar) over rlContent (tip, input group and OK
        // button).
        super.onCreateView(layoutInflater, viewGroup, bundle);
        final RelativeLayout rlRoot = new RelativeLayout(this.mContext);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final RelativeLayout rlContainer = new RelativeLayout(this.mContext);
        rlRoot.addView(rlContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The card's height wraps its content, so the overall dialog height follows the inner
        // margins and the fixed-height rows below.
        final RelativeLayout rlCard = new RelativeLayout(this.mContext);
        // The card is 41% of the screen width, for example 787 px on a 1920 px screen. Inner rows
        // use 0.41 × 0.79 of the width, about 621 px there.
        final RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.41), RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlCard.setLayoutParams(cardParams);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlCard.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_user_center_bg"));
        rlContainer.addView(rlCard);
        // rlTop needs an id because rlContent is placed with a BELOW rule that points at it.
        final RelativeLayout rlTop = new RelativeLayout(this.mContext);
        rlTop.setId(R.id.gf_sdk_usercenter_rl_top);
        // The title bar height comes from the screen-width helper, like most sizes here, so the
        // dialog scales with screen width rather than density.
        rlTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.calPxByScreenWidth(155.0f)));
        rlCard.addView(rlTop);
        final TextView tvTitle = new TextView(this.mContext);
        final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.setMargins(0, 0, 0, this.calPxByScreenWidth(6.0f));
        tvTitle.setLayoutParams(titleParams);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(this.getLocaleString(R.string.guestBindEmail_title));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sp2Pixel(14.0f));
        tvTitle.setTextColor(this.getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        rlTop.addView(tvTitle);
        // The title bar's own background is a drawable, and the title text sits centred on top of
        // it.
        rlTop.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_tip_logo_small"));
        final RelativeLayout rlBack = new RelativeLayout(this.mContext);
        rlBack.setGravity(Gravity.CENTER);
        // On a 1920 px wide screen this column is 115 px wide and as tall as the title bar.
        final RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.06), RelativeLayout.LayoutParams.MATCH_PARENT);
        // This column is the back-arrow tap target, 6% of the screen width.
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlBack.setLayoutParams(backParams);
        rlTop.addView(rlBack, backParams);
        final ImageView ivBack = new ImageView(this.mContext);
        // A square of 3% of the screen width, 57 px on a 1920 px screen, centred in the back
        // column.
        final RelativeLayout.LayoutParams backArrowParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.03), (int) (this.mScreenWidth * 0.03));
        ivBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_btn_back"));
        backArrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backArrowParams.setMargins(0, 0, 0, this.calPxByScreenWidth(6.0f));
        rlBack.addView(ivBack, backArrowParams);
        // The whole column, not just the arrow image, takes the tap.
        rlBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                handlerDialogDismiss("top left arrow back");
            }
        });
        // Holds the tip block and the input group, each centred horizontally at the shared inner
        // width.
        final RelativeLayout rlContent = new RelativeLayout(this.mContext);
        final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This places the content under the title bar.
        contentParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        rlContent.setLayoutParams(contentParams);
        rlContent.setBackgroundResource(this.getDrawableId("gf_sdk_content_bg"));
        rlCard.addView(rlContent);
        // This literal id exists only so that rlInput can be placed BELOW this block.
        final RelativeLayout rlTip = new RelativeLayout(this.mContext);
        rlTip.setGravity(Gravity.CENTER_HORIZONTAL);
        rlTip.setId(1250322);
        // The same 0.41 × 0.79 width is used for the tip text, the input group and the OK button,
        // so their left and right edges line up.
        final RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.41 * 0.79), RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlTip.setLayoutParams(tipParams);
        rlContent.addView(rlTip);
        final ImageView ivIcon = new ImageView(this.mContext);
        // A literal id, referenced by the tip text's BELOW rule so that the text sits under the
        // icon.
        ivIcon.setId(1250323);
        final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.calPxByScreenWidth(114.0f), this.calPxByScreenWidth(114.0f));
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivIcon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_icon_bind_pass"));
        iconParams.setMargins(0, this.calPxByScreenWidth(36.0f), 0, 0);
        rlTip.addView(ivIcon, iconParams);
        final TextView tvTip = new TextView(this.mContext);
        final RelativeLayout.LayoutParams tipTextParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.41 * 0.79), RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipTextParams.addRule(RelativeLayout.BELOW, 1250323);
        tipTextParams.setMargins(0, this.calPxByScreenWidth(16.0f), 0, 0);
        tvTip.setGravity(Gravity.CENTER);
        tvTip.setLayoutParams(tipTextParams);
        tvTip.setText(this.getLocaleString(R.string.guestBindEmail_text_emailVerifyTip));
        tvTip.setTextColor(this.getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sp2Pixel(9.33f));
        rlTip.addView(tvTip);
        // The input group stacks rlMail, rlVerifyCode and btnOk, each placed BELOW the previous
        // one by id. Changing an id here means changing the matching rule too.
        final RelativeLayout rlInput = new RelativeLayout(this.mContext);
        rlInput.setId(R.id.gf_sdk_usercenter_vg_input);
        final RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.41 * 0.79), RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(0, this.calPxByScreenWidth(30.0f), 0, 0);
        inputParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inputParams.addRule(RelativeLayout.BELOW, 1250322);
        rlContent.addView(rlInput, inputParams);
        // rlVerifyCode's BELOW rule needs this id.
        final RelativeLayout rlMail = new RelativeLayout(this.mContext);
        rlMail.setId(R.id.gf_sdk_usercenter_rl_mail);
        rlInput.addView(rlMail, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.calPxByScreenWidth(90.0f)));
        this.edEmail = new EditText(this.mContext);
        this.edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_bg"));
        // Left padding is 4% of the card width, for example 787.2 × 0.04 ≈ 31 px on a 1920 px
        // screen.
        this.edEmail.setPadding((int) (this.mScreenWidth * 0.41 * 0.04), 0, 0, 0);
        this.edEmail.setTextColor(this.getColorFromResUtils("gf_sdk_input_primary_text_color"));
        this.edEmail.setHint(this.getLocaleString(R.string.guestBindEmail_hint_email));
        this.edEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sp2Pixel(10.66f));
        // The email-address variation selects an email keyboard.
        this.edEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.edEmail.setHintTextColor(this.getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        // setTextCursorDrawable(int) exists only from API 29, so older devices keep the platform
        // cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            this.edEmail.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_cursor"));
        }
        final RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlMail.addView(this.edEmail, emailParams);
        // The clear icon shares rlMail with the MATCH_PARENT field and is aligned right, so it
        // sits over the field's right end, 28 units in from the edge.
        this.imClean = new ImageView(this.mContext);
        final RelativeLayout.LayoutParams cleanParams = new RelativeLayout.LayoutParams(this.calPxByScreenWidth(56.0f), this.calPxByScreenWidth(56.0f));
        cleanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cleanParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cleanParams.setMargins(0, 0, this.calPxByScreenWidth(28.0f), 0);
        this.imClean.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_icon_clean"));
        // INVISIBLE, so the icon keeps its space and the layout does not shift when it appears.
        this.imClean.setVisibility(View.INVISIBLE);
        rlMail.addView(this.imClean, cleanParams);
        // Clearing the text fires the email TextWatcher, which turns the OK button back to its
        // dark style.
        this.imClean.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                GuestCheckEmailFragment.this.edEmail.setText("");
            }
        });
        // The code row takes the same 90-unit height and is placed 30 units below the email row.
        final RelativeLayout rlVerifyCode = new RelativeLayout(this.mContext);
        rlVerifyCode.setId(R.id.gf_sdk_usercenter_rl_verify_code);
        final RelativeLayout.LayoutParams verifyCodeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.calPxByScreenWidth(90.0f));
        verifyCodeParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_mail);
        verifyCodeParams.setMargins(0, this.calPxByScreenWidth(30.0f), 0, 0);
        rlInput.addView(rlVerifyCode, verifyCodeParams);
        this.edEmailVerifyCode = new EditText(this.mContext);
        this.edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_bg"));
        this.edEmailVerifyCode.setPadding((int) (this.mScreenWidth * 0.41 * 0.04), 0, 0, 0);
        this.edEmailVerifyCode.setTextColor(this.getColorFromResUtils("gf_sdk_input_primary_text_color"));
        this.edEmailVerifyCode.setHint(this.getLocaleString(R.string.guestBindEmail_hint_emailCode));
        this.edEmailVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sp2Pixel(10.66f));
        // TYPE_CLASS_NUMBER gives a numeric keypad.
        this.edEmailVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.edEmailVerifyCode.setHintTextColor(this.getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        if (Build.VERSION.SDK_INT >= 29) {
            this.edEmailVerifyCode.setTextCursorDrawable(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_cursor"));
        }
        final RelativeLayout.LayoutParams verifyCodeInputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlVerifyCode.addView(this.edEmailVerifyCode, verifyCodeInputParams);
        // A thin bar between the code field and the send-code box, 0.3% × 3.5% of the card width,
        // about 2 × 27 px on a 1920 px screen.
        final TextView tvDivider = new TextView(this.mContext);
        tvDivider.setBackgroundColor(this.getColorFromResUtils("gf_sdk_divider_color"));
        final RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.41 * 0.003), (int) (this.mScreenWidth * 0.41 * 0.035));
        dividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF the send-code box. The rule resolves at layout time, so that box
        // can be added afterwards.
        dividerParams.addRule(RelativeLayout.LEFT_OF, SDK_ID_TV_SEND_CODE);
        rlVerifyCode.addView(tvDivider, dividerParams);
        // The send-code box is 23% of the card width, about 181 px on a 1920 px screen. It
        // overlaps the right end of the code field, which fills the whole row.
        final RelativeLayout rlSendCode = new RelativeLayout(this.mContext);
        rlSendCode.setId(SDK_ID_TV_SEND_CODE);
        // The fragment handles this click. This id is what onNoDoubleClick matches on.
        rlSendCode.setOnClickListener(this);
        final RelativeLayout.LayoutParams sendCodeParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.41 * 0.23), RelativeLayout.LayoutParams.MATCH_PARENT);
        sendCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sendCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlVerifyCode.addView(rlSendCode, sendCodeParams);
        this.tvSendCode = new TextView(this.mContext);
        final RelativeLayout.LayoutParams sendCodeTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sendCodeTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.tvSendCode.setText(this.getLocaleString(R.string.guestBindEmail_button_emailSend));
        // A ColorStateList is matched in order, so the first colour applies while pressed. The
        // entry holding only 0 is the fallback for all other states.
        final int[][] states = {{android.R.attr.state_pressed}, {0}};
        final int[] colors = {this.getColorFromResUtils("gf_sdk_count_down_text_press_color"), this.getColorFromResUtils("gf_sdk_count_down_text_color")};
        this.tvSendCode.setTextColor(new ColorStateList(states, colors));
        this.tvSendCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sp2Pixel(10.66f));
        rlSendCode.addView(this.tvSendCode, sendCodeTextParams);
        // The button starts in the disabled-looking style, dark background and "ban" text colour,
        // matching the empty fields.
        this.btnOk = new Button(this.mContext);
        this.btnOk.setId(SDK_ID_BTN_OK);
        final RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams((int) (this.mScreenWidth * 0.41 * 0.79), this.calPxByScreenWidth(90.0f));
        // The bottom margin under the button sets the space at the foot of the card, since the
        // card wraps its content.
        okParams.setMargins(0, this.calPxByScreenWidth(36.0f), 0, this.calPxByScreenWidth(46.0f));
        okParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        okParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_verify_code);
        this.btnOk.setTextColor(this.getColorFromResUtils("gf_sdk_button_ban_text_color"));
        this.btnOk.setAllCaps(false);
        this.btnOk.setPadding(0, 0, 0, 0);
        this.btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sp2Pixel(10.66f));
        this.btnOk.setText(this.getLocaleString(R.string.guestBindEmail_button_ok));
        this.btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_btn_login_dark"));
        this.btnOk.setOnClickListener(this);
        rlInput.addView(this.btnOk, okParams);
        // hideUI runs on every focus change of the email field, gained or lost. The clear icon
        // shows only when focus arrives with text already present, and hides whenever focus
        // leaves.
        this.edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, final boolean hasFocus) {
                GuestCheckEmailFragment.this.hideUI();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(GuestCheckEmailFragment.this.edEmail.getText())) {
                        GuestCheckEmailFragment.this.imClean.setVisibility(View.VISIBLE);
                    }
                } else {
                    GuestCheckEmailFragment.this.imClean.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.edEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
            }

            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                GuestCheckEmailFragment.this.edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(GuestCheckEmailFragment.this.mContext, "gf_sdk_input_bg"));
            }

            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (!TextUtils.isEmpty(charSequence) && !TextUtils.isEmpty(GuestCheckEmailFragment.this.edEmailVerifyCode.getText())) {
                    GuestCheckEmailFragment.this.btnOk.setTextColor(GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_button_primary_text_color"));
                    GuestCheckEmailFragment.this.btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(GuestCheckEmailFragment.this.mContext, "gf_sdk_login_button"));
                } else {
                    GuestCheckEmailFragment.this.btnOk.setTextColor(GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_button_ban_text_color"));
                    GuestCheckEmailFragment.this.btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(GuestCheckEmailFragment.this.mContext, "gf_sdk_btn_login_dark"));
                }
            }
        });
        // The same pattern for the code field. The condition is written in negated form, but both
        // watchers give the active style for exactly the same state: both fields non-empty.
        this.edEmailVerifyCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
            }

            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                GuestCheckEmailFragment.this.edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(GuestCheckEmailFragment.this.mContext, "gf_sdk_input_bg"));
            }

            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (TextUtils.isEmpty(GuestCheckEmailFragment.this.edEmail.getText()) || TextUtils.isEmpty(charSequence)) {
                    GuestCheckEmailFragment.this.btnOk.setTextColor(GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_button_ban_text_color"));
                    GuestCheckEmailFragment.this.btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(GuestCheckEmailFragment.this.mContext, "gf_sdk_btn_login_dark"));
                } else {
                    GuestCheckEmailFragment.this.btnOk.setTextColor(GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_button_primary_text_color"));
                    GuestCheckEmailFragment.this.btnOk.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(GuestCheckEmailFragment.this.mContext, "gf_sdk_login_button"));
                }
            }
        });
        // The caller gets the full-screen backdrop, so the dialog area outside the card shows the
        // backdrop colour.
        return rlRoot;
    }

    @Override
    protected String onDialogPageName() {
        // Page name used for tracking. It must match the page name in onNoDoubleClick.
        return "emailBindVisitor";
    }

    /**
     * Cancelling stops onTick and onFinish from writing to tvSendCode after the view is gone.
     * Nulling the field lets a recreated view start a fresh countdown.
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
     * Only entering multi-window mode closes the user center and this dialog; leaving it does
     * nothing here.
     */
    @Override
    public void onMultiWindowModeChanged(final boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * Handles clicks from the two views registered with the fragment as their listener,
     * dispatching on their ids: OK confirms the bind, and the send-code box requests a code.
     */
    @Override
    public void onNoDoubleClick(final View view) {
        final int id = view.getId();
        // Send-code clicks do nothing while a countdown runs.
        if (id != SDK_ID_BTN_OK) {
            if (id == SDK_ID_TV_SEND_CODE && this.mCountdownTimer == null) {
                // The email is checked trimmed, and the request below sends the trimmed text.
                if (!Util.isEmail(this.edEmail.getText().toString().trim())) {
                    this.edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_error"));
                    Util.ToastMessage(this.mContext, this.getLocaleString(R.string.toast_emailInvalid));
                } else {
                    // The loading indicator is shown before the request, and every result path in
                    // the callback dismisses it first.
                    LoadingUtils.getInstance().showLoading(this.mContext);
                    // This shared static is written before each request.
                    SDKConst.SEND_EMAIL_TYPE = 6;
                    // The tracking event uses the same page name as onDialogPageName.
                    EventProperty.obtain("gf_c_clickEmailCode").page("emailBindVisitor").fromPage(EventPageTracker.getLastPage()).sendType().track();
                    LoginApi.getInstance().getEmailCode(this.mContext, this.edEmail.getText().toString().trim(), 4, new GFSDKCallback() {
                        @Override
                        public void onResult(final int code, final String result) {
                            LoadingUtils.getInstance().dismissLoading();
                            // Code 0 with status 0 starts the countdown. A non-zero status shows
                            // the server message, or the network error if that message is empty. A
                            // response that cannot be parsed also shows the network error.
                            if (code == 0) {
                                final Util.ResponseData responseFromJson = Util.getResponseFromJson(result);
                                if (responseFromJson != null) {
                                    if (responseFromJson.getStatus() == 0) {
                                        // This guard keeps a second countdown from starting if one
                                        // is already running.
                                        if (GuestCheckEmailFragment.this.mCountdownTimer != null) {
                                            return;
                                        }
                                        // 60000 ms with a 1000 ms interval gives about one tick
                                        // per second for a minute. The result callback creates the
                                        // timer, and start() begins the ticks.
                                        GuestCheckEmailFragment.this.mCountdownTimer = new CountDownTimer(60000L, 1000L) {
                                            @Override
                                            public void onFinish() {
                                                // The field is cleared first, which lets send-code
                                                // clicks through again. The label then changes to
                                                // the resend text with its pressed and normal
                                                // colours.
                                                GuestCheckEmailFragment.this.mCountdownTimer = null;
                                                GuestCheckEmailFragment.this.tvSendCode.setText(GuestCheckEmailFragment.this.getLocaleString(R.string.guestBindEmail_button_emailResend));
                                                final int[][] states = {{android.R.attr.state_pressed}, {0}};
                                                final int[] colors = {GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_count_down_text_press_color"), GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_count_down_text_color")};
                                                GuestCheckEmailFragment.this.tvSendCode.setTextColor(new ColorStateList(states, colors));
                                            }

                                            @Override
                                            public void onTick(final long millisUntilFinished) {
                                                // The label is rebuilt on every tick because the
                                                // spans depend on how many digits the seconds have.
                                                final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                                                // millisUntilFinished is milliseconds left, and integer
                                                // division truncates it. For example, 9500 ms shows 9,
                                                // and the first tick shows about 60 or 59.
                                                spannableStringBuilder.append(ResourceHelper.getGfSdkLoginFewS(GuestCheckEmailFragment.this.mContext, R.string.guestBindEmail_button_emailSent, String.valueOf((int) (millisUntilFinished / 1000L))));
                                                final ForegroundColorSpan restSpan = new ForegroundColorSpan(GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_input_secondary_text_color"));
                                                final ForegroundColorSpan secondsSpan = new ForegroundColorSpan(GuestCheckEmailFragment.this.getColorFromResUtils("gf_sdk_count_down_text_color"));
                                                // Highlight the leading seconds digits (two digits from 10 upwards, one below)
                                                if (millisUntilFinished / 1000L >= 10L) {
                                                    // The fixed ranges assume the formatted text begins
                                                    // with the seconds value. For example, 42 colours
                                                    // characters 0 to 2, and 7 colours character 0 to 1.
                                                    // The rest gets the secondary colour.
                                                    spannableStringBuilder.setSpan(secondsSpan, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                                    spannableStringBuilder.setSpan(restSpan, 2, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                                }
                                                else {
                                                    spannableStringBuilder.setSpan(secondsSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                                    spannableStringBuilder.setSpan(restSpan, 1, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                                }
                                                GuestCheckEmailFragment.this.tvSendCode.setText(spannableStringBuilder);
                                            }
                                        }.start();
                                    }
                                    else {
                                        // A server message takes precedence. The generic network
                                        // error appears only when the message is empty.
                                        if (!TextUtils.isEmpty(responseFromJson.getMsg())) {
                                            Util.ToastMessage(GuestCheckEmailFragment.this.mContext, responseFromJson.getMsg());
                                            return;
                                        }
                                        Util.ToastMessage(GuestCheckEmailFragment.this.mContext, ResourceHelper.getGfSdkNetworkError(GuestCheckEmailFragment.this.mContext));
                                    }
                                }
                                else {
                                    Util.ToastMessage(GuestCheckEmailFragment.this.mContext, ResourceHelper.getGfSdkNetworkError(GuestCheckEmailFragment.this.mContext));
                                }
                            }
                            else {
                                // Code 100000 is treated as a network failure. For other nonzero
                                // codes, result is parsed as JSON and its "body" field is parsed
                                // again for a message. If either parse fails, msg stays "" and
                                // the generic network error is shown.
                                if (code == 100000) {
                                    Util.ToastMessage(GuestCheckEmailFragment.this.mContext, ResourceHelper.getGfSdkNetworkError(GuestCheckEmailFragment.this.mContext));
                                    return;
                                }
                                // msg starts out empty, so any parse failure falls through to the
                                // generic network error toast.
                                String msg = "";
                                try {
                                    final Util.ResponseData bodyResponse = Util.getResponseFromJson(new JSONObject(result).optString("body"));
                                    if (bodyResponse != null) {
                                        msg = bodyResponse.getMsg();
                                    }
                                }
                                catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(msg)) {
                                    Util.ToastMessage(GuestCheckEmailFragment.this.mContext, msg);
                                    return;
                                }
                                Util.ToastMessage(GuestCheckEmailFragment.this.mContext, ResourceHelper.getGfSdkNetworkError(GuestCheckEmailFragment.this.mContext));
                            }
                        }
                    });
                }
            }
        }
        else if (this.edEmail != null && this.edEmailVerifyCode != null) {
            // Both fields are read trimmed, and both backgrounds are reset before checking, so
            // only the field that fails ends up with the error background.
            this.mEmail = this.edEmail.getText().toString().trim();
            this.mCode = this.edEmailVerifyCode.getText().toString().trim();
            this.edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_bg"));
            this.edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_bg"));
            // Checks run in order: email empty, email format, code empty, code format. Only the
            // first failure is shown. For example, email "x" with an empty code marks just the
            // email field.
            if (!TextUtils.isEmpty(this.mEmail)) {
                if (Util.isEmail(this.mEmail)) {
                    if (!TextUtils.isEmpty(this.mCode)) {
                        if (Util.isVerifyCode(this.mCode)) {
                            LoadingUtils.getInstance().showLoading(this.mContext);
                            this.edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_bg"));
                            this.edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_bg"));
                            // The check request receives the trimmed snapshots, and its callback
                            // decides between the two bind paths.
                            UserCenterApi.getInstance().guestCheckBindEmail(this.mContext, this.mEmail, this.mCode, new GFSDKCallback() {
                                @Override
                                public void onResult(final int code, final String result) {
                                    LoadingUtils.getInstance().dismissLoading();
                                    if (code == 0) {
                                        try {
                                            // The ticket from this reply is needed on both paths.
                                            // optString gives an empty ticket when the key is
                                            // missing, and optBoolean gives false, which leads to
                                            // the password path.
                                            final JSONObject jsonObject = new JSONObject(result);
                                            final String ticket = jsonObject.optString("ticket");
                                            if (jsonObject.optBoolean("emailExists")) {
                                                // The ticket goes straight into the bind request.
                                                // This nested request has no loading indicator,
                                                // because the outer one has already been dismissed.
                                                UserCenterApi.getInstance().guestBindExistEmail(GuestCheckEmailFragment.this.mContext, ticket, new GFSDKCallback() {
                                                    @Override
                                                    public void onResult(final int code, final String result) {
                                                        // This nested call treats 200001 as success, not 0.
                                                        // Any other code shows result, or the network error if
                                                        // result is empty. This call shows no loading indicator
                                                        // of its own.
                                                        if (code == 200001) {
                                                            GuestCheckEmailFragment.this.dismissAllowingStateLoss();
                                                            Util.ToastMessage(GuestCheckEmailFragment.this.mContext, GuestCheckEmailFragment.this.getLocaleString(R.string.toast_bindSuccess));
                                                            if (GuestCheckEmailFragment.this.mCallback != null) {
                                                                GuestCheckEmailFragment.this.mCallback.onFragmentResult(0, null);
                                                            }
                                                        }
                                                        else if (!TextUtils.isEmpty(result)) {
                                                            Util.ToastMessage(GuestCheckEmailFragment.this.mContext, result);
                                                        }
                                                        else {
                                                            Util.ToastMessage(GuestCheckEmailFragment.this.mContext, ResourceHelper.getGfSdkNetworkError(GuestCheckEmailFragment.this.mContext));
                                                        }
                                                    }
                                                });
                                            }
                                            else {
                                                // This path opens ChangePassFragment with guest=true
                                                // and the ticket. mContext is cast to Activity to
                                                // reach the framework FragmentManager, so it must be
                                                // an Activity instance.
                                                final ChangePassFragment changePassFragment = new ChangePassFragment();
                                                final FragmentTransaction transaction = ((Activity) GuestCheckEmailFragment.this.mContext).getFragmentManager().beginTransaction();
                                                final Bundle arguments = new Bundle();
                                                arguments.putBoolean("guest", true);
                                                arguments.putString("ticket", ticket);
                                                changePassFragment.setArguments(arguments);
                                                transaction.add(changePassFragment, "change_pass_fragment");
                                                transaction.commitAllowingStateLoss();
                                                // A commit is scheduled, not run at once, so this
                                                // callback is in place before the new fragment can
                                                // report a result.
                                                changePassFragment.setCallback(new FragmentResultCallback() {
                                                    @Override
                                                    public void onFragmentResult(final int resultCode, final Bundle bundle) {
                                                        // Only result code 0 closes this dialog and reports
                                                        // success; any other code leaves it open, so the
                                                        // user can try again.
                                                        if (resultCode == 0) {
                                                            GuestCheckEmailFragment.this.dismissAllowingStateLoss();
                                                            if (GuestCheckEmailFragment.this.mCallback != null) {
                                                                GuestCheckEmailFragment.this.mCallback.onFragmentResult(0, null);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        catch (JSONException ex) {
                                            // On a parse failure the loading indicator is already
                                            // gone, and only a stack trace is printed; the user
                                            // sees no toast.
                                            ex.printStackTrace();
                                        }
                                    }
                                    else if (!TextUtils.isEmpty(result)) {
                                        Util.ToastMessage(GuestCheckEmailFragment.this.mContext, result);
                                    }
                                    else {
                                        Util.ToastMessage(GuestCheckEmailFragment.this.mContext, ResourceHelper.getGfSdkNetworkError(GuestCheckEmailFragment.this.mContext));
                                    }
                                }
                            });
                        }
                        else {
                            // The code was present but Util.isVerifyCode rejected it, so the code
                            // field is marked and a format-error toast shows.
                            this.edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_error"));
                            Util.ToastMessage(this.mContext, this.getLocaleString(R.string.toast_emailCodeInvalid));
                        }
                    }
                    else {
                        this.edEmailVerifyCode.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_error"));
                        // An empty code shows the field's own hint text as the toast message.
                        Util.ToastMessage(this.mContext, this.getLocaleString(R.string.guestBindEmail_hint_emailCode));
                    }
                }
                else {
                    // The email was present but Util.isEmail rejected it.
                    this.edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_error"));
                    Util.ToastMessage(this.mContext, this.getLocaleString(R.string.toast_emailInvalid));
                }
            }
            else {
                this.edEmail.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this.mContext, "gf_sdk_input_error"));
                // An empty email shows the email hint text as the toast.
                Util.ToastMessage(this.mContext, this.getLocaleString(R.string.guestBindEmail_hint_email));
            }
        }
    }

    /**
     * The callback is read only when a bind succeeds, so it can be set at any time before that
     * moment.
     */
    public void setCallback(final FragmentResultCallback mCallback) {
        this.mCallback = mCallback;
    }
}
