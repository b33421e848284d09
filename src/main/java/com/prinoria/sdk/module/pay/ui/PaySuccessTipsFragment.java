/*
 * Shows a purchase-success dialog whose whole view tree is built in code rather than inflated from
 * XML. It closes in four cases: the OK button, the back key, entering multi-window mode, or an
 * orientation different from SDKConst.mOrientation. The first two go through handlerDialogDismiss,
 * which passes code 0 to the callback registered with setFragmentResultCallback. The last two skip
 * that callback and report status 0 to GoogleManager instead.
 */
package com.prinoria.sdk.module.pay.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextPaint;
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
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.module.pay.GoogleManager;
import com.prinoria.sdk.utils.ResourceUtils;

public class PaySuccessTipsFragment extends BaseFragment {
    /**
     * Read only by handlerDialogDismiss. While it is null, a dismissal produces no result and is
     * only logged.
     */
    private FragmentResultCallback mCallback;

    @Override
    public String getLogTag() {
        return "PaySuccessTipsFragment";
    }

    /**
     * Only entering multi-window closes the dialog; leaving it changes nothing. This path reports
     * to GoogleManager, not to mCallback.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        if ( isInMultiWindowMode ) {
            GoogleManager.getInstance().onPayStatue(0);
            dismissAllowingStateLoss();
        }
    }
    /**
     * If the new orientation matches SDKConst.mOrientation the dialog stays open. Any other value
     * closes it the same way as multi-window mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /**
         *  横竖屏变换在onConfigurationChanged中回调
         */
        if (SDKConst.mOrientation == newConfig.orientation) {

        } else {
            GoogleManager.getInstance().onPayStatue(0);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Back takes the same path as the OK button, so the callback receives code 0 either way.
     */
    @Override
    protected boolean onBackPressed() {
        handlerDialogDismiss("onBackPressed", 0);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root fills the window so the outside colour dims everything behind the dialog.
        RelativeLayout mRootView = new RelativeLayout(mContext);
        mRootView.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        mRootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        initView(mRootView);
        return mRootView;
    }

    /**
     * The callback runs before the dismissal, and `from` is used only in the log line.
     * dismissAllowingStateLoss lets the dialog close even after the host has saved its state,
     * where a plain dismiss would throw.
     */
    private void handlerDialogDismiss(String from, int code) {
        log("handlerDialogDismiss from=" + from + " code:" + code);
        if (null != mCallback) {
            mCallback.onFragmentResult(code, null);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Nesting: a full-size layer holds mainLayout, which is half the screen wide and centred.
     * Inside it, the header sits on top and contentLayout sits below it. The image, text and
     * button row inside contentLayout are stacked with BELOW rules.
     */
    private void initView(RelativeLayout parentView) {
        RelativeLayout relative = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentView.addView(relative, paramsRelative);

        // With mScreenWidth of 1920 the dialog is 960 px wide. CENTER_IN_PARENT is added after
        // addView, which still works because the rule goes onto this same params instance before
        // layout runs.
        RelativeLayout.LayoutParams paramsMainDialog = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout mainLayout = new RelativeLayout(mContext);
        mainLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_bg"));
        relative.addView(mainLayout, paramsMainDialog);
        paramsMainDialog.addRule(RelativeLayout.CENTER_IN_PARENT);

        int topHeight = calPxByScreenWidth(155);

        RelativeLayout topLayout = new RelativeLayout(mContext);
        // This id is what the BELOW rule on contentLayout points at, so changing it means changing
        // that rule too.
        topLayout.setId(R.id.gf_sdk_tips_rl_top);
        RelativeLayout.LayoutParams paramsTopLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
        topLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_tip_logo_mid"));
        mainLayout.addView(topLayout, paramsTopLayout);

        TextView topTitle = new TextView(mContext);
        RelativeLayout.LayoutParams paramsTopTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTopTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The bottom margin nudges the centred title slightly upward within the header.
        paramsTopTitle.setMargins(0, 0, 0, calPxByScreenWidth(6));
        topLayout.addView(topTitle, paramsTopTitle);
        topTitle.setGravity(Gravity.CENTER);
        topTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        TextPaint paint = topTitle.getPaint();
        paint.setFakeBoldText(true);
        // COMPLEX_UNIT_PX takes the value as raw pixels, so the result of sp2Pixel is not scaled a
        // second time.
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                sp2Pixel(14));
        topTitle.setText(getLocaleString(R.string.dlcPurchased_title));

        RelativeLayout contentLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams paramsContentLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsContentLayout.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        contentLayout.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        mainLayout.addView(contentLayout, paramsContentLayout);

        ImageView contentImgView = new ImageView(mContext);
        // These ids, 5122 here and 5121 for the text, serve only as anchors for the BELOW rules
        // inside contentLayout. They must differ from each other.
        contentImgView.setId(5122);
        RelativeLayout.LayoutParams paramsContentImg = new RelativeLayout.LayoutParams(calPxByScreenWidth(114), calPxByScreenWidth(114));
        contentImgView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_tips_info"));
        paramsContentImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsContentImg.setMargins(0, calPxByScreenWidth(36), 0, 0);
        contentLayout.addView(contentImgView, paramsContentImg);

        TextView contentView = new TextView(mContext);
        contentView.setId(5121);
        // The width is capped at a fraction of the screen: 1920 * 0.41 * 0.9 = 708.48, which is
        // cut to 708 px. Line spacing is 1920 * 0.41 * 0.01 = 7.87, truncated to 7 px of extra
        // space between lines.
        contentView.setMaxWidth((int) (mScreenWidth * 0.41 * 0.9));
        contentView.setLineSpacing((int) (mScreenWidth * 0.41 * 0.01), 1f);
        contentView.setText(getLocaleString(R.string.dlcPurchased_text_purchasedTip));
        contentView.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams paramsContentView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsContentView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int marginTop = calPxByScreenWidth(36);
        int marginBottom = calPxByScreenWidth(56);
        int marginH = calPxByScreenWidth(56);
        paramsContentView.setMargins(marginH, marginTop, marginH, marginBottom);
        paramsContentView.addRule(RelativeLayout.BELOW, contentImgView.getId());
        contentLayout.addView(contentView, paramsContentView);

        RelativeLayout buttonRl = new RelativeLayout(mContext);
        // The row has a fixed height, which the button below fills through MATCH_PARENT.
        RelativeLayout.LayoutParams buttonRlpsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
        contentLayout.addView(buttonRl, buttonRlpsParams);
        buttonRlpsParams.addRule(RelativeLayout.BELOW, contentView.getId());
        // The side margins are 1920 * 0.41 * 0.06 = 47.2, cast to 47 px each. The rule is added
        // after addView, but on the same params instance.
        buttonRlpsParams.setMargins((int) (mScreenWidth * 0.41 * 0.06), 0, (int) (mScreenWidth * 0.41 * 0.06), calPxByScreenWidth(36));

        Button btnOK = new Button(mContext);
        btnOK.setPadding(0, 0, 0, 0);
        btnOK.setAllCaps(false);
        btnOK.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext,"gf_sdk_btn_ok"));
        btnOK.setText(getLocaleString(R.string.confirmOrderInterrupt_button_ok));
        btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnOK.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));

        // The button has a fixed width from calPxByScreenWidth and is centred within the row.
        RelativeLayout.LayoutParams paramsOK = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), ViewGroup.LayoutParams.MATCH_PARENT);
        paramsOK.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonRl.addView(btnOK, paramsOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("btnOK", 0);
            }
        });


    }

    /**
     * The callback must be set before the dialog closes for OK or back to deliver a result.
     * Multi-window and orientation dismissals never call it.
     */
    public void setFragmentResultCallback(FragmentResultCallback fragmentResultCallback) {
        mCallback = fragmentResultCallback;
    }
}
