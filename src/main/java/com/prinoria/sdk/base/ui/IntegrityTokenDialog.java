/*
 * Builds and shows a fixed dialog whose body depends on the integer "status" argument. Status 100
 * shows an icon above one message; any other value shows a second message with up to three phrases
 * tinted in a highlight colour. onCreateView reads the argument and picks the dialog width before
 * initView builds the view tree, because initView reads both fields. The OK button and the back
 * key report code 0 to the FragmentResultCallback and then dismiss. An orientation change away
 * from SDKConst.mOrientation, or entering multi-window mode, reports code 1 and closes.
 */
package com.prinoria.sdk.base.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.utils.MovementMethod;
import com.prinoria.sdk.utils.ResourceUtils;

public class IntegrityTokenDialog extends BaseFragment {

    /**
     * Dialog width in pixels, set in onCreateView from mScreenWidth: 0.49 of it for status 100 and
     * 0.5 otherwise, so a 1000 px screen gives 490 or 500.
     */
    private int mWidth;
    /**
     * Value of the "status" argument; it stays 0 when there are no arguments, which selects the
     * non-100 layout.
     */
    private int mStatus;
    /**
     * Receives the result code; while it is null results are dropped, but the dialog still closes.
     */
    private FragmentResultCallback mCallback;

    /**
     * Shared exit path for the button and back key: the result is sent before
     * dismissAllowingStateLoss, so the callback runs while the fragment is still attached. The
     * from label only feeds the log line.
     */
    private void handlerDialogDismiss(String from, int code) {
        log("handlerDialogDismiss from=" + from + " code:" + code);
        if (mCallback != null) {
            mCallback.onFragmentResult(code, null);
        }
        dismissAllowingStateLoss();
    }

    //初始化view
    private void initView(RelativeLayout contentView) {

        // Full-size wrapper inside the dimmed root; the dialog box is centred within it.
        RelativeLayout outSideLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpOut = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(outSideLayout, lpOut);

        RelativeLayout.LayoutParams lp;
        //弹窗布局
        lp = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout protocolLayout = new RelativeLayout(mContext);
        protocolLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        outSideLayout.addView(protocolLayout, lp);
        // The rule is added after addView but still applies, because the child keeps this same
        // params object and RelativeLayout reads its rules at the next measure.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);


        //logo布局
        RelativeLayout logoLayout = new RelativeLayout(mContext);
        // The BELOW rules refer to views by id, so these hand-set numbers are what tie the logo,
        // icon, message and button together.
        logoLayout.setId(0x1301);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155));
        logoLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));
        protocolLayout.addView(logoLayout, lp);

        TextView tv = new TextView(mContext);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(0, 0, 0, calPxByScreenWidth(6F));
        logoLayout.addView(tv, lp);

        tv.setGravity(Gravity.CENTER);
        tv.setText(getLocaleString(R.string.loginAgreementRetain_title));
        tv.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        tv.getPaint().setFakeBoldText(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14.0F));

        //内容布局
        RelativeLayout contentLayout = new RelativeLayout(mContext);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, logoLayout.getId());
        contentLayout.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        protocolLayout.addView(contentLayout, lp);

        //图标
        ImageView icon = new ImageView(mContext);
        // Hidden by default; only the status 100 branch makes it visible.
        icon.setVisibility(View.GONE);
        icon.setId(0x1302);
        lp = new RelativeLayout.LayoutParams(calPxByScreenWidth(114), calPxByScreenWidth(114));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, logoLayout.getId());
        lp.setMargins(0,calPxByScreenWidth(36),0,0);
        icon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tips_info"));
        contentLayout.addView(icon, lp);

        //提示文本
        TextView tvContentRetain = new TextView(mContext);
        tvContentRetain.setId(0x1401);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Status 100 places the message under the icon and uses the first message; every other
        // status keeps the icon hidden and builds the tinted second message.
        if (mStatus == 100) {
            lp.addRule(RelativeLayout.BELOW, icon.getId());
            icon.setVisibility(View.VISIBLE);
            tvContentRetain.setText(getLocaleString(R.string.genuineVerifyError1_text_tip));
        } else {
            lp.addRule(RelativeLayout.BELOW, logoLayout.getId());
            String string = getLocaleString(R.string.genuineVerifyError2_text_tip);
            SpannableStringBuilder protocolSpannable = new SpannableStringBuilder(string);

            String str = getLocaleString(R.string.genuineVerifyError2_text_tip_highlighted1);
            // Only the first occurrence of each phrase is tinted, and a phrase missing from the
            // translated message is skipped. Example: message "Tap Retry now" with phrase "Retry"
            // gives start 4 and a span over 4..9.
            int start = string.indexOf(str);
            if (start != -1) {
                protocolSpannable.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), start, str.length() + start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            String str2 = getLocaleString(R.string.genuineVerifyError2_text_tip_highlighted2);
            start = string.indexOf(str2);
            if (start != -1) {
                protocolSpannable.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), start, str2.length() + start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            String str3 = getLocaleString(R.string.genuineVerifyError2_text_tip_highlighted3);
            start = string.indexOf(str3);
            if (start != -1) {
                protocolSpannable.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), start, str3.length() + start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvContentRetain.setText(protocolSpannable);
        }
        // Max width and line spacing use the 0.49 screen fraction in both branches; on a 1000 px
        // screen that is 441 px of text width and 4 px of extra spacing after the int cast.
        lp.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(36), calPxByScreenWidth(56), calPxByScreenWidth(56));
        tvContentRetain.setMaxWidth((int) (mScreenWidth * 0.49 * 0.9));
        tvContentRetain.setLineSpacing((int) (mScreenWidth * 0.49 * 0.01), 1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(tvContentRetain, lp);

        tvContentRetain.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        tvContentRetain.setMovementMethod(new MovementMethod());
        tvContentRetain.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        tvContentRetain.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvContentRetain.setPadding(0, 0, 0, 0);

        //按钮
        Button button = new Button(mContext);
        button.setPadding(0, 0, 0, 0);
        button.setAllCaps(false);
        button.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_read"));
        button.setText(getLocaleString(R.string.generalPayError_button_ok));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66F));
        button.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
        lp = new RelativeLayout.LayoutParams(calPxByScreenWidth(404F), calPxByScreenWidth(90.0F));
        lp.setMargins(0, 0, 0, calPxByScreenWidth(36));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchored under the message by its id, so the button follows whichever branch positioned
        // the text.
        lp.addRule(RelativeLayout.BELOW, tvContentRetain.getId());
        contentLayout.addView(button, lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("btnOK", 0);
            }
        });
    }

    @Override
    protected String onDialogPageName() {
        return "purchaseShow";
    }

    @Override
    public String getLogTag() {
        return "IntegrityTokenDialog";
    }

    /**
     * Handled like the OK button: reports 0 and dismisses, then returns true.
     */
    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed", 0);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The method returns early while the orientation still matches the SDK orientation. Any
        // other orientation reports code 1 and closes.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }

        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
        close();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the dialog with code 1; leaving it does nothing.
        if (isInMultiWindowMode) {
            if (mCallback != null) {
                mCallback.onFragmentResult(1, null);
            }
            close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be read before the width is chosen and before initView runs, because both
        // depend on mStatus.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStatus = bundle.getInt("status");
        }
        if (mStatus == 100) {
            mWidth = (int) (mScreenWidth * 0.49);
        } else {
            mWidth = (int) (mScreenWidth * 0.5);
        }
        RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout outsideLayout = new RelativeLayout(mContext);
        // The root fills the container with the outside background colour, and initView hangs the
        // whole dialog tree on it.
        outsideLayout.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        outsideLayout.setLayoutParams(mLayoutParam);

        initView(outsideLayout);
        return outsideLayout;
    }

    /**
     * Can be set before or after the view is built, since the field is read only when a result is
     * reported.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }
}
