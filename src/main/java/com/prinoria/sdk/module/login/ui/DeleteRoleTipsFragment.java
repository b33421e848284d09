/*
 * Shows a modal notice about a role deletion request, with a title and body taken from the
 * fragment arguments and the request and effective times inside the body shown bold in a highlight
 * colour. onCreateView reads the arguments, builds the styled text into mContent, then builds the
 * view tree in code through initView and subscribes to DeleteRoleExitEvent. Results go through
 * mCallback. A back press, the left button, entering multi-window mode and an orientation change
 * away from SDKConst.mOrientation each report 1 and dismiss. The right button reports 0 and leaves
 * the dialog open, and a DeleteRoleExitEvent dismisses without calling the callback.
 */
package com.prinoria.sdk.module.login.ui;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.event.DeleteRoleExitEvent;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.ULog;
import com.quadavio.eventbus.Action;
import com.quadavio.eventbus.EventBus;

public class DeleteRoleTipsFragment extends BaseFragment {

    private static final String TAG = "DeleteRoleTipsFragment";
    /**
     * Receives the result codes and may stay null; every call site checks for null, so results are
     * silently dropped until setFragmentResultCallback has been called.
     */
    private FragmentResultCallback mCallback;
    private String mTitle;
    /**
     * Styled body text built in onCreateView and handed to the body TextView by initView; it stays
     * null when the fragment has no arguments bundle.
     */
    private SpannableStringBuilder mContent;

    @Override
    protected String onDialogPageName() {
        // Falls back to the base page name only when there is no arguments bundle at all; a bundle
        // without "current_page" yields null.
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("current_page") : super.onDialogPageName();
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the dialog through the same path as the left button, so result 1 is reported
        // before dismissing.
        handlerDialogDismiss("onBackPressed");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be read before initView runs, since initView uses mTitle and mContent as
        // they stand at that point.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTitle = arguments.getString("title");
            String content = arguments.getString("content");
            mContent = new SpannableStringBuilder(content);

            // The search branch runs only when the request timestamp is known and occurs in the
            // body, and it finds each timestamp by indexOf. Example: for the body "Requested T1,
            // effective T2" and sDeleteRequestTs "T1", indexOf gives 10, so the request spans
            // cover 10 to 12.
            if (!TextUtils.isEmpty(SDKConst.sDeleteRequestTs)
                    && !TextUtils.isEmpty(content)
                    && content.contains(SDKConst.sDeleteRequestTs)) {
                // 高亮并加粗注销申请时间与生效时间
                mContent.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), content.indexOf(SDKConst.sDeleteRequestTs), content.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colour and bold are separate spans over the same range, so each timestamp takes
                // two setSpan calls; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
                // unstyled.
                mContent.setSpan(new StyleSpan(Typeface.BOLD), content.indexOf(SDKConst.sDeleteRequestTs), content.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mContent.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), content.indexOf(SDKConst.sDeleteCommitTs), content.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mContent.setSpan(new StyleSpan(Typeface.BOLD), content.indexOf(SDKConst.sDeleteCommitTs), content.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // 按预先记录的位置高亮并加粗时间
                mContent.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), SDKConst.sNoticeTimeStart, SDKConst.sNoticeTimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The recorded offsets must lie within the body length, because setSpan rejects
                // ranges past the end of the text. They are applied as is, with no check that the
                // body holds a timestamp there.
                mContent.setSpan(new StyleSpan(Typeface.BOLD), SDKConst.sNoticeTimeStart, SDKConst.sNoticeTimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mContent.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), SDKConst.sNoticeCommitTimeStart, SDKConst.sNoticeCommitTimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mContent.setSpan(new StyleSpan(Typeface.BOLD), SDKConst.sNoticeCommitTimeStart, SDKConst.sNoticeCommitTimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        // The root fills the window with the outside background colour, and initView builds the
        // visible panel inside it.
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        // This tree is drawn without hardware acceleration.
        relativeLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Runs after the spans are set, because initView passes mContent to the TextView directly.
        initView(relativeLayout);
        // Registered on each view creation and removed in BaseFragment.onDestroyView.
        registerEvent();
        return relativeLayout;
    }

    /**
     * Only entering multi-window mode closes the dialog, reporting 1 first; leaving that mode does
     * nothing.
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
     * Closes with result 1 only when the new orientation differs from SDKConst.mOrientation; any
     * other configuration change leaves the dialog open.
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

    /**
     * Shared close path: it logs the source, reports result 1 and then dismisses with state loss
     * allowed, so the dismiss does not fail after the host has saved its state.
     */
    private void handlerDialogDismiss(String from) {
        log("handlerDialogDismiss from=" + from);
        if (this.mCallback != null) {
            this.mCallback.onFragmentResult(1, null);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Builds a full-screen layer that centres a panel half the screen wide, with a header holding
     * the title above a body holding the text and a row of two buttons. Example: when mScreenWidth
     * is 1920, the panel is 960 px wide.
     */
    private void initView(RelativeLayout relativeLayout) {

        RelativeLayout contentCenterRlByScreen = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(contentCenterRlByScreen, paramsContent);

        RelativeLayout.LayoutParams contentMidRlLayoutParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout contentMidRl = new RelativeLayout(mContext);
        contentMidRl.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        contentCenterRlByScreen.addView(contentMidRl, contentMidRlLayoutParams);
        // This rule is added after addView and still takes effect, because the view keeps the same
        // params object and reads it at layout time.
        contentMidRlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout contentTopRl = new RelativeLayout(mContext);
        // The header id lets contentRlParams place the body below the header.
        contentTopRl.setId(R.id.gf_sdk_tips_rl_top);
        RelativeLayout.LayoutParams topRlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calPxByScreenWidth(155));
        contentTopRl.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));
        contentMidRl.addView(contentTopRl, topRlParams);

        TextView titleTv = new TextView(mContext);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.setMargins(0, 0, 0, calPxByScreenWidth(6));
        contentTopRl.addView(titleTv, titleParams);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        titleTv.getPaint().setFakeBoldText(true);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        titleTv.setText(mTitle);

        RelativeLayout contentBotRl = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams contentRlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentRlParams.addRule(RelativeLayout.BELOW, R.id.gf_sdk_tips_rl_top);
        contentBotRl.setBackgroundResource(getDrawableId("gf_sdk_content_bg"));

        contentMidRl.addView(contentBotRl, contentRlParams);

        TextView contentTv = new TextView(mContext);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(36), calPxByScreenWidth(56), 0);
        contentBotRl.addView(contentTv, contentParams);
        contentTv.setText(mContent);
        // This id anchors the button row below the text through bottomRlParams.
        contentTv.setId(69649);
        // Extra line spacing grows with the screen width: 1920 × 0.41 × 0.01 = 7.872, which the
        // cast cuts to 7 px.
        contentTv.setLineSpacing((int) (mScreenWidth * 0.41 * 0.01), 1);
        contentTv.setTextColor(getColorFromResUtils("gf_sdk_dialog_primary_text_color"));
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        contentTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        contentTv.setPadding(0, 0, 0, 0);

        RelativeLayout bottomRl = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams bottomRlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
        contentBotRl.addView(bottomRl, bottomRlParams);
        bottomRlParams.addRule(RelativeLayout.BELOW, 69649);
        bottomRlParams.setMargins(calPxByScreenWidth(56), calPxByScreenWidth(56), calPxByScreenWidth(56), calPxByScreenWidth(36));

        Button leftBtn = new Button(mContext);
        leftBtn.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_assist_button_bg"));
        // Uses the same test as the highlighting branch. The account label appears only when the
        // request timestamp is known and found in the body; otherwise, including when mContent is
        // null or empty, the openid label is used.
        if (TextUtils.isEmpty(SDKConst.sDeleteRequestTs) || TextUtils.isEmpty(mContent) || !mContent.toString().contains(SDKConst.sDeleteRequestTs)) {
            leftBtn.setText(getLocaleString(R.string.loginOpenidCanceled_button_cancel));
        } else {
            leftBtn.setText(getLocaleString(R.string.loginAccountCanceled_button_cancel));
        }
        leftBtn.setPadding(0, 0, 0, 0);
        leftBtn.setAllCaps(false);
        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        leftBtn.setTextColor(getColorFromResUtils("gf_sdk_button_secondary_text_color"));
        RelativeLayout.LayoutParams leftBtnParams = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), ViewGroup.LayoutParams.MATCH_PARENT);
        leftBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomRl.addView(leftBtn, leftBtnParams);

        leftBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerDialogDismiss("btnNo");
            }
        });
        Button rightBtn = new Button(mContext);
        rightBtn.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok"));
        rightBtn.setText(getLocaleString(R.string.loginOpenidCanceled_button_login));
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        rightBtn.setTextColor(getColorFromResUtils("gf_sdk_button_primary_text_color"));
        rightBtn.setAllCaps(false);
        rightBtn.setPadding(0, 0, 0, 0);
        // The right button is 21% of the screen wide, so 1920 gives 403 px, while the left button
        // uses calPxByScreenWidth(404).
        RelativeLayout.LayoutParams rightBtnParams = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.21), ViewGroup.LayoutParams.MATCH_PARENT);
        rightBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomRl.addView(rightBtn, rightBtnParams);

        rightBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports result 0 and does not dismiss; the dialog stays until another exit path
                // closes it.
                if (mCallback != null) {
                    mCallback.onFragmentResult(0, null);
                }
            }
        });
    }


    /**
     * Subscribes this fragment to DeleteRoleExitEvent on the default bus and is called on each
     * onCreateView. The handler only dismisses, so mCallback receives no result when the dialog
     * closes this way.
     */
    private void registerEvent() {
        ULog.d(TAG, "registerEvent():[" + getClass().getSimpleName() + "]" + "register listen DeleteRoleExitEvent!");
        EventBus.Companion.getDefault().register(this, DeleteRoleExitEvent.class, 1, new Action<DeleteRoleExitEvent>() {
            @Override
            public void call(DeleteRoleExitEvent event) {
                ULog.d(TAG, "registerEvent():[" + getClass().getSimpleName() + "]" + "DeleteRoleExitEvent trigger!");
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }
}
