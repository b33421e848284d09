/*
 * Reads the guest flag and ticket from the arguments, then builds a card with two masked fields
 * and an OK button. On OK the input is checked locally before one UserCenterApi request is sent.
 * The guest flag chooses the title, the request and the success code. A loading indicator covers
 * the request, and resultCallback closes it whatever the outcome. The result callback comes from
 * setCallback, since there is no static show here.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prinoria.sdk.R;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GFSDKCallback;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.module.usercenter.UserCenterApi;
import com.prinoria.sdk.utils.LoadingUtils;
import com.prinoria.sdk.utils.Util;

/**
 * Sets a new password after the email was verified. With the argument guest=true it instead
 * makes the guest an email account: the email of the argument ticket, with this password. Success
 * reports 0 to the callback; leaving reports 1.
 */
public class ChangePassFragment extends UserCenterCardFragment {
    /**
     * Fixed view ids; onNoDoubleClick picks out the OK button by ID_OK.
     */
    static final int ID_PASS = 4099;
    static final int ID_PASS_CONFIRM = 4100;
    static final int ID_OK = 4097;

    /**
     * Stays false, with mTicket null, when no arguments are set, which makes the page a password
     * change.
     */
    private boolean isGuest;
    private String mTicket;
    private EditText edPass;
    private EditText edPassConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments are read before the views are built, because the guest flag picks the card
        // title at the end.
        if (getArguments() != null) {
            isGuest = getArguments().getBoolean("guest");
            mTicket = getArguments().getString("ticket");
        }
        LinearLayout form = new LinearLayout(mContext);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        form.setPadding(calPxByScreenWidth(56), calPxByScreenWidth(22), calPxByScreenWidth(56), calPxByScreenWidth(36));
        // The form is stacked top to bottom as password, confirmation, then the OK button.
        edPass = addPasswordField(form, ID_PASS, R.string.register_hint_password);
        edPassConfirm = addPasswordField(form, ID_PASS_CONFIRM, R.string.register_hint_passwordConfirm);

        Button btnOk = new Button(mContext);
        btnOk.setId(ID_OK);
        btnOk.setAllCaps(false);
        btnOk.setText(getLocaleString(R.string.basicBindEmail_button_ok));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnOk.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
        btnOk.setBackgroundResource(getDrawableId("gf_sdk_btn_ok"));
        btnOk.setOnClickListener(this);
        LinearLayout.LayoutParams lpOk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
        lpOk.setMargins(0, calPxByScreenWidth(36), 0, 0);
        form.addView(btnOk, lpOk);
        return cardPage(getLocaleString(isGuest ? R.string.guestBindEmail_title : R.string.premiumAccountManagement_text_changePassword), form);
    }

    /**
     * Adds one masked field calPxByScreenWidth(90) high, with a gap of calPxByScreenWidth(30)
     * above it, and returns it so the click handler can read its text.
     */
    private EditText addPasswordField(LinearLayout form, int id, int hint) {
        EditText editText = new EditText(mContext);
        editText.setId(id);
        editText.setBackgroundResource(getDrawableId("gf_sdk_input_bg"));
        editText.setPadding(calPxByScreenWidth(28), 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setTextColor(getColorFromResUtils("gf_sdk_input_primary_text_color"));
        editText.setHintTextColor(getColorFromResUtils("gf_sdk_input_secondary_text_color"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        editText.setHint(getLocaleString(hint));
        // The text class combined with the password variation masks the typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
        lp.setMargins(0, calPxByScreenWidth(30), 0, 0);
        form.addView(editText, lp);
        return editText;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Only the OK button acts; clicks on any other id are ignored.
        if (v.getId() != ID_OK) {
            return;
        }
        // The checks run in order and stop at the first failure: empty, then Util.isPassWord, then
        // an exact match with the confirmation. There is no trimming, so a trailing space in only
        // one field fails the last check.
        String password = edPass.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.register_hint_password));
        } else if (!Util.isPassWord(password)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInvalid));
        } else if (!password.equals(edPassConfirm.getText().toString())) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_passwordInconsistent));
        } else {
            // The loading view stays up until resultCallback dismisses it, whichever request runs.
            LoadingUtils.getInstance().showLoading(mContext);
            if (isGuest) {
                // The guest path sends the ticket with the password; the change path sends only
                // the password.
                UserCenterApi.getInstance().guestBindEmail(mContext, mTicket, password, resultCallback);
            } else {
                UserCenterApi.getInstance().changePassword(mContext, password, resultCallback);
            }
        }
    }

    /**
     * The guest's new account is logged in when this gets the grant's 200001; a password change
     * succeeds with 0.
     */
    private final GFSDKCallback resultCallback = (code, msg) -> {
        LoadingUtils.getInstance().dismissLoading();
        // Any code other than the one for the current mode counts as failure, and the page stays
        // open so the user can try again.
        if (code == (isGuest ? 200001 : 0)) {
            Util.ToastMessage(mContext, getLocaleString(isGuest ? R.string.toast_bindSuccess : R.string.toast_changePasswordSuccess));
            // The page is dismissed before the caller gets 0 with null data.
            dismissAllowingStateLoss();
            if (mCallback != null) {
                mCallback.onFragmentResult(0, null);
            }
        } else if (!TextUtils.isEmpty(msg)) {
            Util.ToastMessage(mContext, msg);
        } else {
            Util.ToastMessage(mContext, ResourceHelper.getGfSdkNetworkError(mContext));
        }
    };

    @Override
    protected String onDialogPageName() {
        return "changePassword";
    }

    @Override
    public String getLogTag() {
        return "ChangePassFragment";
    }

    /**
     * Must be set before the user submits or leaves for a result to arrive; while null, results
     * are dropped.
     */
    public void setCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }
}
