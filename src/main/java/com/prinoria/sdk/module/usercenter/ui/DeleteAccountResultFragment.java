/*
 * Shows the page that confirms an account-deletion request and logs the user out when it is left.
 * onCreateView first turns the "content" argument into styled text, colouring and bolding two
 * character ranges whose offsets come from SDKConst. It then builds the view tree in initView,
 * which reads that text. The OK button and the back key both run handlerDialogDismiss, which
 * closes the user center, clears data for other SDKs, logs out, tracks the logout result and
 * closes this page. An orientation change away from SDKConst.mOrientation, or entering
 * multi-window mode, only closes the user center and dismisses, with no logout.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.GameSDKImpl;
import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.module.usercenter.UserCenterManager;
import com.prinoria.sdk.statistic.EventProperty;
import com.prinoria.sdk.utils.GLPublicTools;
import com.prinoria.sdk.utils.ResourceUtils;

public class DeleteAccountResultFragment extends BaseFragment {

    /**
     * Styled text built in onCreateView and shown by initView; it stays null when no arguments
     * were passed, so the content TextView then shows no text.
     */
    private SpannableStringBuilder mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments are read before initView runs, because initView hands mContent straight to the
        // content TextView.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String content = bundle.getString("content");
            mContent = new SpannableStringBuilder(content);
            // Both ranges, sNoticeTimeStart to sNoticeTimeEnd and sNoticeCommitTimeStart to
            // sNoticeCommitTimeEnd, get the highlight colour here and bold below. Every offset
            // must lie within the content string's length, or setSpan throws
            // IndexOutOfBoundsException.
            mContent.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")),
                    SDKConst.sNoticeTimeStart, SDKConst.sNoticeTimeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mContent.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")),
                    SDKConst.sNoticeCommitTimeStart, SDKConst.sNoticeCommitTimeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mContent.setSpan(new StyleSpan(Typeface.BOLD), SDKConst.sNoticeTimeStart, SDKConst.sNoticeTimeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mContent.setSpan(new StyleSpan(Typeface.BOLD), SDKConst.sNoticeCommitTimeStart, SDKConst.sNoticeCommitTimeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The full-screen root carries the outside background colour behind the centred dialog
        // box.
        RelativeLayout root = new RelativeLayout(mContext);
        root.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        initView(root);
        return root;
    }

    private void initView(RelativeLayout root) {
        RelativeLayout contentView = new RelativeLayout(mContext);
        root.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // The dialog box is half the screen width and wraps its height, e.g. 960 px wide on a 1920
        // px wide screen.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.5), RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout mDialogRl = new RelativeLayout(mContext);
        mDialogRl.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        contentView.addView(mDialogRl, params1);
        // The rule is added after addView, but it still applies because the view keeps this same
        // params object and reads it at layout time.
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout relativeLayoutMiddle = new RelativeLayout(mContext);
        // The header's id is the anchor for centerContent's BELOW rule.
        relativeLayoutMiddle.setId(R.id.gf_sdk_tips_rl_top);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155));
        relativeLayoutMiddle.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));
        mDialogRl.addView(relativeLayoutMiddle, params3);

        TextView title = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, calPxByScreenWidth(6));
        relativeLayoutMiddle.addView(title, params);

        title.setGravity(Gravity.CENTER);
        title.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        title.getPaint().setFakeBoldText(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        title.setText(getLocaleString(R.string.cancelOpenidSuccess_title));

        RelativeLayout centerContent = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        centerContent.setLayoutParams(params4);
        centerContent.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        mDialogRl.addView(centerContent);

        TextView tv_content = new TextView(mContext);
        RelativeLayout.LayoutParams tv_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left and right margins are 6% and 5% of the dialog width (half the screen), e.g. 57
        // px and 48 px on a 1920 px screen, after truncation.
        tv_p.setMargins((int) (mScreenWidth * 0.5 * 0.06), calPxByScreenWidth(36), (int) (mScreenWidth * 0.5
                * 0.05), 0);
        centerContent.addView(tv_content, tv_p);
        tv_content.setText(mContent);
        // The fixed id lets the button below be placed BELOW this text within centerContent.
        tv_content.setId(69649);
        //spaceLine
        tv_content.setLineSpacing((int) (mScreenWidth * 0.41 * 0.01), 1);
        tv_content.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        tv_content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_content.setPadding(0, 0, 0, 0);

        Button btContinue = new Button(mContext);
        btContinue.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok"));
        btContinue.setText(getLocaleString(R.string.cancelOpenidVerify_button_ok));
        btContinue.setPadding(0, 0, 0, 0);
        btContinue.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btContinue.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));

        // The button is 404 by 90 in calPxByScreenWidth units, with a 56-unit gap under the text
        // and 36 units under the button.
        RelativeLayout.LayoutParams params_m5 = new RelativeLayout.LayoutParams(calPxByScreenWidth(404),
                calPxByScreenWidth(90));
        params_m5.setMargins(0, calPxByScreenWidth(56), 0, calPxByScreenWidth(36));
        params_m5.addRule(RelativeLayout.BELOW, 69649);
        params_m5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerContent.addView(btContinue, params_m5);

        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("btnOK");
            }
        });
    }

    /**
     * The steps run in a fixed order: close the user center, clear other SDKs' data, log out, then
     * track. Tracking follows logout so the event carries the code that logout returned; the page
     * closes last.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }

        GLPublicTools.cleanDataForOtherSDKs(mContext);

        int resultCode = GameSDKImpl.getInstance().logout();

        EventProperty.obtain("gf_c_logout_notify")
                .clientCode(resultCode)
                .loginModel(2)
                .track();

        close();
    }

    @Override
    protected String onDialogPageName() {
        return "accountDetetionSubmitSuccess";
    }

    @Override
    protected boolean onBackPressed() {
        // The back key takes the same logout path as the OK button.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change that keeps the SDK's orientation is ignored; any other
        // orientation closes the user center and dismisses without logging out.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }

        if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
            UserCenterManager.getInstance().getUserCenterCallback().close();
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode acts; leaving it does nothing.
        if (isInMultiWindowMode) {
            if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                UserCenterManager.getInstance().getUserCenterCallback().close();
            }

            dismissAllowingStateLoss();
        }
    }

    @Override
    public String getLogTag() {
        return "CancelAccountPromptFragment";
    }
}
