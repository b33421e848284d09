/*
 * Builds, entirely in code, a centered tip dialog with a title bar, an optional icon, a body text
 * and one or two buttons, all configured from the fragment's arguments in onCreateView. Before
 * layout, the body text gets color and bold on matching substrings in three cases: the
 * account-deletion-cancel text, text containing the stored deletion request time, and text
 * containing the stored ban reason. In the deletion-request case, initView also makes the cancel
 * link clickable. The buttons, rotation and split-screen all end in closeAndNotify, and back does
 * too unless a dialog callback is set. closeAndNotify reports to the dialog callback, otherwise to
 * the result callback, otherwise just dismisses.
 */
package com.prinoria.sdk.base.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.callback.DialogLifeCycleListener;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.callback.GLDialogCallBack;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.constant.SDKConst;
import com.prinoria.sdk.locale.ResourceHelper;
import com.prinoria.sdk.utils.LogHelper;
import com.prinoria.sdk.utils.MovementMethod;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.SpanUtils;

public class TipFragment extends BaseFragment {
    /**
     * When true, the full-screen root gets no outside background color, so whatever lies behind
     * the dialog box shows through unchanged.
     */
    private boolean isBackGround;
    // 0代表没有icon，1代表叹号，2代表问号
    private int mIconType;
    /**
     * Two-button layout by default; false leaves the cancel button unattached, centers the confirm
     * button and makes back count as confirm.
     */
    private boolean isDouble = true;
    /**
     * Selects the prompt wording for both buttons' default labels.
     */
    private boolean isPrompt = false;
    /**
     * Only used when not in prompt mode, where it switches the confirm button's default label to
     * the clear wording.
     */
    private boolean isClear = false;
    private String mTitle, mContent;
    private GLDialogCallBack mDialogCallBack;
    private String buttonNoText, buttonYesText;
    /**
     * Dialog width in pixels; the content text's maximum width, side margins and line spacing are
     * all derived from it.
     */
    private int width;
    /**
     * Preformatted body text from the arguments; when non-empty it is shown instead of mContent
     * and all of its styling.
     */
    private CharSequence mSpanContent;
    private DialogLifeCycleListener mDialogLifeCycleListener;
    private FragmentResultCallback mCallback;
    /**
     * Styled copy of mContent built in onCreateView, and in the deletion-request case given its
     * link spans in initView; it stays null when no styled branch matched.
     */
    private SpannableStringBuilder mContentSpannable;

    @Override
    public String getLogTag() {
        return "TipFragment";
    }

    @Override
    protected boolean onBackPressed() {
        // A dialog callback receives the dedicated CLOSE event and this fragment does not dismiss
        // itself. Otherwise back counts as a button press: cancel when two buttons are shown,
        // confirm when only the confirm button exists.
        if (mDialogCallBack != null) {
            mDialogCallBack.onButtonClick(SDKConst.DialogCallBackType.CLOSE, this);
        } else {
            closeAndNotify((!isDouble));
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change, compared against the orientation stored in SDKConst,
        // closes the dialog, and it is reported as cancel.
        if (SDKConst.mOrientation == newConfig.orientation) return;

        closeAndNotify(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // Example: a 1920 px wide screen gives width 960. It is set before the arguments are read,
        // so it applies even without a bundle.
        width = (int) (mScreenWidth * 0.5);
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mContent = bundle.getString("content");
            mSpanContent = bundle.getCharSequence("spanContent");
            buttonNoText = bundle.getString("buttonNoText");
            buttonYesText = bundle.getString("buttonYesText");
            isPrompt = bundle.getBoolean("prompt");
            // A missing "double" key defaults to true, so a bundle without it still shows both
            // buttons.
            isDouble = bundle.getBoolean("double", true);
            isClear = bundle.getBoolean("clear", false);
            isBackGround = bundle.getBoolean("background");
            mIconType = bundle.getInt("icon");

            // The branches are tried in order and only the first match builds mContentSpannable.
            // initView repeats the same order to choose which text to display, so the two chains
            // must be kept in step.
            if (!TextUtils.isEmpty(mContent)) {
                int color = ResourceUtils.getInstance().getColor(mContext,  "gf_sdk_dialog_high_light_text_color");
                if (mContent.equals(ResourceHelper.getGfSdkDeleteAccountCancelContent(mContext))) {
                    setSpanForDeleteAccountCancelContent(color);
                } else if (!TextUtils.isEmpty(SDKConst.sDeleteRequestTs) && mContent.contains(SDKConst.sDeleteRequestTs)) {
                    width = (int) (mScreenWidth * 0.5);
                    mContentSpannable = new SpannableStringBuilder(mContent);
                    mContentSpannable.setSpan(new ForegroundColorSpan(color), mContent.indexOf(SDKConst.sDeleteRequestTs), mContent.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //添加粗体
                    mContentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), mContent.indexOf(SDKConst.sDeleteRequestTs), mContent.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //高亮显示删除提交时间
                    mContentSpannable.setSpan(new ForegroundColorSpan(color), mContent.indexOf(SDKConst.sDeleteCommitTs), mContent.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //添加粗体
                    mContentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), mContent.indexOf(SDKConst.sDeleteCommitTs), mContent.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (!TextUtils.isEmpty(SDKConst.sBanReason) && mContent.contains(SDKConst.sBanReason)) {
                    // Ban case: the reason is colored and bolded, and so is the ban end time when
                    // one is stored.
                    width = (int) (mScreenWidth * 0.5);
                    mContentSpannable = new SpannableStringBuilder(mContent);
                    mContentSpannable.setSpan(new ForegroundColorSpan(color), mContent.indexOf(SDKConst.sBanReason), mContent.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //添加粗体
                    mContentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), mContent.indexOf(SDKConst.sBanReason), mContent.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //高亮显示解封时间
                    if (!TextUtils.isEmpty(SDKConst.sBanEndTs)) {
                        // indexOf finds only the first occurrence, so if the same text appears
                        // twice only the first one is highlighted.
                        int banEndTsIndex = mContent.indexOf(SDKConst.sBanEndTs);
                        mContentSpannable.setSpan(new ForegroundColorSpan(color), banEndTsIndex, banEndTsIndex + SDKConst.sBanEndTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //添加粗体
                        mContentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), banEndTsIndex, banEndTsIndex + SDKConst.sBanEndTs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        // Full-screen root that hosts the centered dialog box; its background, unless suppressed
        // by isBackGround, fills the area around the box.
        RelativeLayout rlRoot = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlp);
        if (!isBackGround) {
            rlRoot.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);
        }

        rlRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initView(rlRoot);


        // CREATE is reported only after the whole view tree is built, and only to a listener that
        // was set before this point.
        if (mDialogLifeCycleListener != null) {
            mDialogLifeCycleListener.onCall(SDKConst.DialogLifeCycleType.CREATE);
        }

        return rlRoot;

    }

    @Override
    protected String onDialogPageName() {
        // The page name comes from the "current_page" argument, which is null if the bundle lacks
        // that key; with no arguments at all the base class name is used.
        Bundle arguments = getArguments();
        if (arguments != null)
            return arguments.getString("current_page");
        else
            return super.onDialogPageName();

    }

    @Override
    public void onDialogPagePause() {
        super.onDialogPagePause();
        // PAUSE and RESUME are forwarded after the base page handling has run.
        if (mDialogLifeCycleListener != null) {
            mDialogLifeCycleListener.onCall(SDKConst.DialogLifeCycleType.PAUSE);
        }
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        if (mDialogLifeCycleListener != null) {
            mDialogLifeCycleListener.onCall(SDKConst.DialogLifeCycleType.RESUME);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean withShow) {
        super.onMultiWindowModeChanged(withShow);
        // tip窗口分屏按取消处理
        if (withShow) {
            closeAndNotify(false);
        }
    }

    /**
     * Single exit path for the buttons, rotation and split-screen. A dialog callback receives YES
     * or NO and this method does not dismiss, leaving that to the callback. Otherwise a result
     * callback receives 0 for confirm or 1 for cancel before the fragment dismisses. With no
     * callback the fragment only dismisses. Dismissing while allowing state loss lets this run
     * even after the state has been saved.
     */
    private void closeAndNotify(boolean isOk) {
        if (mDialogCallBack != null) {
            mDialogCallBack.onButtonClick(isOk ? SDKConst.DialogCallBackType.YES : SDKConst.DialogCallBackType.NO, this);
        } else if (mCallback != null) {
            mCallback.onFragmentResult(isOk ? 0 : 1, null);
            dismissAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the view tree. The root holds a full-size container, which holds the dialog box at
     * the computed width, centered. Inside the box are a title bar and, below it, a content block
     * that stacks the icon, the body text and the button row. Views named in BELOW rules get
     * explicit ids because RelativeLayout resolves those rules by id.
     */
    private void initView(RelativeLayout root) {
        RelativeLayout.LayoutParams rlpMask = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout measureRoot = new RelativeLayout(mContext);
        root.addView(measureRoot, rlpMask);

        RelativeLayout.LayoutParams rlpWrapCenterAlign = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout dialogParent = new RelativeLayout(mContext);
        dialogParent.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_bg"));
        measureRoot.addView(dialogParent, rlpWrapCenterAlign);
        // Adding the rule after addView still works because the view holds this same params object
        // and reads it at layout time.
        rlpWrapCenterAlign.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 1. top logo
        RelativeLayout topLogoParent = new RelativeLayout(mContext);
        topLogoParent.setId(0x1301);
        // The title bar height scales with screen width: for 1920 px, 1920 × 0.41 × 0.20 is about
        // 157 px.
        RelativeLayout.LayoutParams rlpTopLogoParent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * 0.41 * 0.20));
        topLogoParent.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tip_logo_mid"));
        dialogParent.addView(topLogoParent, rlpTopLogoParent);

        // 1.1 标题
        TextView topLogoTitle = new TextView(mContext);
        RelativeLayout.LayoutParams rlpTopLogoTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpTopLogoTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlpTopLogoTitle.setMargins(0, 0, 0, calPxByScreenWidth(6));
        topLogoParent.addView(topLogoTitle, rlpTopLogoTitle);
        topLogoTitle.setGravity(Gravity.CENTER);
        topLogoTitle.setTextColor(getColorFromResUtils("gf_sdk_dialog_title_text_color"));
        topLogoTitle.getPaint().setFakeBoldText(true);
        topLogoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        topLogoTitle.setText(mTitle);


        // 2. 中间主要内容
        RelativeLayout contentParent = new RelativeLayout(mContext);
        contentParent.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_content_bg"));
        RelativeLayout.LayoutParams rlpContentParent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpContentParent.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlpContentParent.addRule(RelativeLayout.BELOW, topLogoParent.getId());
        dialogParent.addView(contentParent, rlpContentParent);

        // 2.1 图标
        ImageView iconView = new ImageView(mContext);
        iconView.setId(0x1302);

        RelativeLayout.LayoutParams rlpIcon = new RelativeLayout.LayoutParams(calPxByScreenWidth(114), calPxByScreenWidth(114));
        rlpIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlpIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlpIcon.topMargin = calPxByScreenWidth(36);
        // The info drawable is the default; the icon-type check below may hide it or swap it for
        // the question drawable.
        iconView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tips_info"));
        contentParent.addView(iconView, rlpIcon);

        // 2.2 文本内容部分
        NoBreakTextView tvContent = new NoBreakTextView(mContext);
        tvContent.setId(0x1401);
        // Spacing, maximum width and side margins scale with the dialog width. For width 960 this
        // gives 9 px extra line spacing, an 864 px maximum width and 48 px on each side, so text
        // plus margins fill the box.
        tvContent.setLineSpacing((int)(width * 0.01), 1.0f);
        tvContent.setMaxWidth((int) (width * 0.9));
        RelativeLayout.LayoutParams rlpContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpContent.setMargins((int)(width * 0.05), calPxByScreenWidth(36), (int)(width * 0.05), calPxByScreenWidth(56));
        rlpContent.addRule(RelativeLayout.BELOW, iconView.getId());
        rlpContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParent.addView(tvContent, rlpContent);

        // 根据不同的iconType，展示不同的图片
        // 0代表没有icon，1代表叹号，2代表问号
        if (mIconType == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // Any nonzero type other than 2 keeps the default info drawable.
            if (mIconType == 2)
                iconView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_tips_question"));
        }

        // Follows onCreateView's branch order: preformatted text first, then the styled copy for
        // the matched case, else plain mContent. If both are empty, no text is set.
        if (!TextUtils.isEmpty(mSpanContent)) {
            tvContent.setText(mSpanContent);
        } else if (!TextUtils.isEmpty(mContent)) {
            LogHelper.Log("mContentSpannable++++++++++" + mContentSpannable);
            if (mContent.equals(ResourceHelper.getGfSdkDeleteAccountCancelContent(mContext))) {
                tvContent.setText(mContentSpannable);
            } else if (!TextUtils.isEmpty(SDKConst.sDeleteRequestTs) && mContent.contains(SDKConst.sDeleteRequestTs)) {
                if (!TextUtils.isEmpty(SDKConfig.sCancelDeactivateUrl)) {
                    // The link region starts one character before the URL. Example: a URL of
                    // length 20 at index 10 gives canceIndex 9. Color and bold then cover 9 to 31,
                    // one character on each side of the URL, while the click area covers 9 to 30.
                    // A URL that is missing, or found at index 0, gives a negative index and no
                    // link styling.
                    int canceIndex = mContent.indexOf(SDKConfig.sCancelDeactivateUrl) - 1;
                    if (canceIndex >= 0) {
                        mContentSpannable.setSpan(new ForegroundColorSpan(getColorFromResUtils("gf_sdk_dialog_high_light_text_color")), (canceIndex), (canceIndex) + SDKConfig.sCancelDeactivateUrl.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //添加粗体
                        mContentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), (canceIndex), (canceIndex) + SDKConfig.sCancelDeactivateUrl.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A click opens the URL through an ACTION_VIEW intent; nothing happens
                        // when mContext is null.
                        mContentSpannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                if (mContext != null) {
                                    //打开链接
                                    Uri uri = Uri.parse(SDKConfig.sCancelDeactivateUrl);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                    mContext.startActivity(intent);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                tvContent.setHighlightColor(Color.TRANSPARENT);
                            }
                        }, canceIndex, (canceIndex) + SDKConfig.sCancelDeactivateUrl.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                tvContent.setText(mContentSpannable);
            } else if (!TextUtils.isEmpty(SDKConst.sBanReason) && mContent.contains(SDKConst.sBanReason)) {
                tvContent.setText(mContentSpannable);
            } else {
                tvContent.setText(mContent);
            }
        }
        tvContent.setTextColor(ResourceUtils.getInstance().getColor(mContext, "gf_sdk_dialog_primary_text_color"));
        // Clicks on a ClickableSpan reach it only through the TextView's movement method, so the
        // SDK's own one is installed here.
        tvContent.setMovementMethod(new MovementMethod());
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(10.66f));
        tvContent.setGravity(Gravity.LEFT);
        tvContent.setPadding(0, 0, 0, 0);

        // 2.3 按钮部分
        RelativeLayout solidParent = new RelativeLayout(mContext);
        // The button row height scales with screen width. Its BELOW rule and margins are set after
        // addView, on the same params object the view already holds.
        RelativeLayout.LayoutParams rlpSolidParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(90));
        contentParent.addView(solidParent, rlpSolidParent);
        rlpSolidParent.addRule(RelativeLayout.BELOW, tvContent.getId());
        rlpSolidParent.setMargins(calPxByScreenWidth(56), 0, calPxByScreenWidth(56), calPxByScreenWidth(36));

        Button leftButton = new Button(mContext);
        leftButton.setPadding(0, 0, 0, 0);
        leftButton.setAllCaps(false);
        leftButton.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_assist_button_bg"));
        // The default cancel label depends on isPrompt; a non-empty buttonNoText overrides it.
        if (isPrompt) {
            leftButton.setText(getLocaleString(R.string.loginOpenidCanceled_button_cancel));
        } else {
            leftButton.setText(getLocaleString(R.string.quickLoginDelete_button_cancel));
        }
        if (!TextUtils.isEmpty(buttonNoText)) leftButton.setText(buttonNoText);
        final float buttontTextSizeSp = 10.66F;
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(buttontTextSizeSp));
        leftButton.setTextColor(getColorFromResUtils("gf_sdk_button_secondary_text_color"));
        RelativeLayout.LayoutParams rlpLeftButton = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), RelativeLayout.LayoutParams.MATCH_PARENT);
        rlpLeftButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The cancel button is built and wired in every case, but it is attached to the row only
        // in two-button mode.
        if (isDouble) solidParent.addView(leftButton, rlpLeftButton);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports NO to a dialog callback, or result code 1 to a result callback.
                closeAndNotify(false);
            }
        });

        Button rightButton = new Button(mContext);
        rightButton.setPadding(0, 0, 0, 0);
        rightButton.setAllCaps(false);
        rightButton.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(mContext, "gf_sdk_btn_ok"));
        // Confirm label priority: a non-empty buttonYesText, else the prompt label, else the clear
        // or OK label depending on isClear.
        if (isPrompt) {
            rightButton.setText(getLocaleString(R.string.loginAgreementRetain_button_reread));
        } else {
            if (isClear) {
                rightButton.setText(getLocaleString(R.string.quickLoginDelete_button_clear));
            } else {
                rightButton.setText(getLocaleString(R.string.loginGuestExpired_button_ok));
            }
        }
        if (!TextUtils.isEmpty(buttonYesText)) rightButton.setText(buttonYesText);
        rightButton.getPaint().setFakeBoldText(false);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(buttontTextSizeSp));
        rightButton.setTextColor(ResourceUtils.getInstance().getColor(mContext, "gf_sdk_button_primary_text_color"));
        RelativeLayout.LayoutParams rlpRightButton = new RelativeLayout.LayoutParams(calPxByScreenWidth(404), RelativeLayout.LayoutParams.MATCH_PARENT);
        // With a single button, the confirm button is centered in the row instead of
        // right-aligned.
        if (isDouble) {
            rlpRightButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            rlpRightButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        solidParent.addView(rightButton, rlpRightButton);

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports YES to a dialog callback, or result code 0 to a result callback.
                closeAndNotify(true);
            }
        });
    }

    /**
     * Takes precedence over the result callback and also receives CLOSE on back. The fragment does
     * not dismiss itself while this is set, so the callback is responsible for that.
     */
    public void setDialogCallBack(GLDialogCallBack mCallBack) {
        this.mDialogCallBack = mCallBack;
    }

    public void setDialogLifeCycleListener(DialogLifeCycleListener listener) {
        this.mDialogLifeCycleListener = listener;
    }

    /**
     * Used only when no dialog callback is set; it receives 0 for confirm and 1 for cancel, and
     * the fragment then dismisses.
     */
    public void setFragmentResultCallback(FragmentResultCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Called only when mContent equals the full localized cancel text. Colors and bolds the first
     * occurrence of the localized left and right phrases. An empty phrase is skipped, and a phrase
     * that is not found is only logged. Example: a left phrase of length 8 at index 12 is styled
     * over 12 to 20.
     */
    protected void setSpanForDeleteAccountCancelContent(int color) {
        mContentSpannable = new SpannableStringBuilder(mContent);
        log("setSpanForDeleteAccountCancelContent(): mContent:" + mContent);

        String deleteAccountCancelContentLeft = ResourceHelper.getGfSdkDeleteAccountCancelContentLeft(mContext);
        if (!TextUtils.isEmpty(deleteAccountCancelContentLeft)) {
            int leftIndex = mContent.indexOf(deleteAccountCancelContentLeft);
            if (leftIndex > -1) { // -1: 没有匹配到
                int end = leftIndex + deleteAccountCancelContentLeft.length();
                SpanUtils.INSTANCE.setColorSpan(mContentSpannable, color, leftIndex, end);
                SpanUtils.INSTANCE.setStyleBoldSpan(mContentSpannable, leftIndex, end);
            } else {
                log("leftIndex < 0, deleteAccountCancelContentLeft:" + deleteAccountCancelContentLeft);
            }
        }

        String deleteAccountCancelContentRight = ResourceHelper.getGfSdkDeleteAccountCancelContentRight(mContext);
        if (!TextUtils.isEmpty(deleteAccountCancelContentRight)) {
            int rightIndex = mContent.indexOf(deleteAccountCancelContentRight);
            if (rightIndex > -1) { // -1: 没有匹配到
                int end = rightIndex + deleteAccountCancelContentRight.length();
                SpanUtils.INSTANCE.setColorSpan(mContentSpannable, color, rightIndex, end);
                SpanUtils.INSTANCE.setStyleBoldSpan(mContentSpannable, rightIndex, end);
            } else {
                log("leftIndex < 0, deleteAccountCancelContentRight:" + deleteAccountCancelContentRight);
            }
        }
    }
}
