/*
 * Shows a modal telling the user the guest session has expired: a title, an info icon, a message
 * and one confirm button, all built in code from localized strings. onCreateView makes a
 * full-screen root with the outside background and a centred holder, and setContentView fills that
 * holder with the header and body. The confirm button dismisses and then reports 0 through
 * mCallback. Entering multi-window mode, or an orientation change away from SDKConst.mOrientation,
 * reports 1 and dismisses, and onBackPressed only logs.
 */
package com.prinoria.sdk.module.login.ui;

import android.content.res.Configuration;
import android.os.Bundle;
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
import com.prinoria.sdk.utils.ResourceUtils;

/**
 * 说明：游客token失效提示框。
 */
public class GuestTokenErrorFragment extends BaseFragment {

    /**
     * Root view built and returned by onCreateView; nothing else here reads it.
     */
    private RelativeLayout rlRoot;
    /**
     * Set through setFragmentResultCallback and null-checked at every use, so results are dropped
     * while it is unset.
     */
    private FragmentResultCallback mCallback;


    /**
     * Adds a full-size layer to the holder that centres a panel 49% of the screen wide, for
     * example 940 px on a 1920 px screen (1920 × 0.49 = 940.8). The holder from onCreateView
     * already has that width, so the panel fills it.
     */
    private void setContentView(RelativeLayout relativeLayout) {
        RelativeLayout contentRl = new RelativeLayout(mContext);
        relativeLayout.addView(contentRl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout parentContentRl = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams contentRlLayoutParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.49), RelativeLayout.LayoutParams.WRAP_CONTENT);
        parentContentRl.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        contentRl.addView(parentContentRl, contentRlLayoutParams);
        contentRlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        //头部
        RelativeLayout rlHead = new RelativeLayout(mContext);
        // The header id lets bodyRlParams place the body below the header.
        rlHead.setId(R.id.gf_sdk_tips_rl_top);
        RelativeLayout.LayoutParams headRlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(115));
        rlHead.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));

        rlHead.setLayoutParams(headRlParams);

        parentContentRl.addView(rlHead);


        TextView tvIntent = new TextView(mContext);
        tvIntent.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams intentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        intentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        intentParams.setMargins(0, 0, 0, calPxByScreenWidth(6));
        tvIntent.setLayoutParams(intentParams);
        tvIntent.setText(getLocaleString(R.string.loginGuestExpired_title));
        tvIntent.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        tvIntent.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));

        rlHead.addView(tvIntent);

        //body
        RelativeLayout rlBody = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams bodyRlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyRlParams.addRule(RelativeLayout.BELOW, rlHead.getId());
        rlBody.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));
        rlBody.setLayoutParams(bodyRlParams);

        parentContentRl.addView(rlBody);

        ImageView ivInfo = new ImageView(mContext);
        // The id must be set before textParams reads it with getId, or the BELOW rule for the
        // message would point at no view.
        ivInfo.setId(4866);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(114), calPxByScreenWidth(114));
        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoParams.setMargins(0, calPxByScreenWidth(36), 0, 0);
        ivInfo.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tips_info"));
        rlBody.addView(ivInfo, infoParams);


        TextView tvText = new TextView(mContext);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        tvText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvText.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        tvText.setText(getLocaleString(R.string.loginGuestExpired_text_createNewGuest));
        // Caps the message at 90% of the panel width: 1920 × 0.49 × 0.9 = 846.72, which the cast
        // cuts to 846 px.
        tvText.setMaxWidth((int) (mScreenWidth * 0.49 * 0.9));
        // Extra line spacing scales with the panel: 1920 × 0.49 × 0.006 = 5.6448, which the cast
        // cuts to 5 px.
        tvText.setLineSpacing((int) (mScreenWidth * 0.49 * 0.006), 1);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.BELOW, ivInfo.getId());
        textParams.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(36), calPxByScreenWidth(56), calPxByScreenWidth(56));
        rlBody.addView(tvText, textParams);
        // Set after addView but before okParams reads it at the BELOW rule, which is the order the
        // button placement needs.
        tvText.setId(4353);

        Button btnOK = new Button(mContext);
        btnOK.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), calPxByScreenWidth(90));
        okParams.setMargins(0, 0, 0, calPxByScreenWidth(36));
        okParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        okParams.addRule(RelativeLayout.BELOW, tvText.getId());
        btnOK.setLayoutParams(okParams);

        btnOK.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_read"));
        btnOK.setText(getLocaleString(R.string.loginGuestExpired_button_ok));
        btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        btnOK.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
        // Replaces the zero padding set when the button was created.
        btnOK.setPadding(1, 1, 1, 1);
        rlBody.addView(btnOK);

        btnOK.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting 0, the reverse of the order the window-change
                // handlers use.
                dismissAllowingStateLoss();
                if (mCallback != null) {
                    mCallback.onFragmentResult(0, null);
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rlRoot = new RelativeLayout(mContext);
        rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);

        //创建内容布局
        RelativeLayout contentView = new RelativeLayout(mContext);
        // Centred holder 49% of the screen wide; setContentView builds the whole dialog inside it.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.49), RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRoot.addView(contentView, param);

        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //设置内容
        setContentView(contentView);

        return rlRoot;
    }

    @Override
    protected boolean onBackPressed() {
        // Back is logged and answered with true without dismissing; only the confirm button or a
        // multi-window or orientation change closes the dialog.
        log("onBackPressed return true");
        return true;
    }

    /**
     * Only entering multi-window mode closes the dialog, reporting 1 before dismissing.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // 分屏dialog的处理
        if (isInMultiWindowMode) {
            if (mCallback != null) {
                mCallback.onFragmentResult(1, null);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * An orientation different from SDKConst.mOrientation reports 1 and dismisses; a matching one
     * leaves the dialog open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SDKConst.mOrientation == newConfig.orientation) {
            return;
        }
        if (mCallback != null) {
            mCallback.onFragmentResult(1, null);
        }
        dismissAllowingStateLoss();
    }


    /**
     * 设置结果回调
     *
     * @param callback 回调
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public String getLogTag() {
        return "GuestTokenErrorFragment";
    }
}
