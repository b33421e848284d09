/*
 * Builds a centred dialog-style panel in code: a title bar, a question icon, an optional message
 * whose two agreement phrases become underlined links, and cancel and re-read buttons. Each link
 * passes its phrase and the register or privacy URL from SDKConfig to Util.showAgreementFragment.
 * The buttons report 1 (cancel) or 0 (re-read) to the FragmentResultCallback and do not remove the
 * view themselves. After each layout the bounds of the first child are stored, and dispatchDraw
 * paints a blurred translucent halo around them before drawing the children. Only the constructor
 * that takes a content string sets the message text.
 */
package com.prinoria.sdk.base.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.utils.MovementMethod;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

/**
 * 用户协议再挽留视图
 */
public class ProtocolTipsLayoutView extends RelativeLayout {

    //高亮边框画笔
    private Paint lightPaint;
    //高亮区域
    private RectF mRect;
    /**
     * Panel width in pixels from Util.calPxByScreenWidth(952); it also sets the message's max
     * width (0.86 of it) and its extra line spacing (0.01 of it).
     */
    private int width;
    //模糊区域
    private float dp;
    /**
     * Message text; it is null unless the (Context, String) constructor ran, which sets it before
     * initView reads it.
     */
    private String mContent;
    private SpannableStringBuilder mContentSpannable;
    /**
     * Read at click time, so setting it after construction still reaches the button listeners.
     */
    private FragmentResultCallback mCallback;

    public ProtocolTipsLayoutView(Context context) {
        super(context);
        initView(context);
    }

    public ProtocolTipsLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProtocolTipsLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ProtocolTipsLayoutView(Context context, String content) {
        super(context);
        this.mContent = content;
        initView(context);
    }

    //初始化view
    private void initView(Context context) {
        double screenWidth = Util.getWidth(context, 1.0);
        // Half a percent of the screen width, used as both the blur radius and the corner radius
        // of the halo; a 1080 px screen gives 5.4.
        dp = (float) (screenWidth * 0.5 * 0.01);
        width = Util.calPxByScreenWidth(context, 952);

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setStyle(Paint.Style.FILL);
        lightPaint.setAntiAlias(true);
        // Translucent black fill; with the OUTER blur only the soft edge outside the rectangle
        // shows.
        lightPaint.setColor(Color.parseColor("#4D000000"));
        setWillNotDraw(false);
        // BlurMaskFilter is not supported by hardware-accelerated drawing, so this view draws in
        // software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        RelativeLayout.LayoutParams lp;
        //弹窗布局
        lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout protocolLayout = new RelativeLayout(context);
        protocolLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_bg"));
        addView(protocolLayout, lp);
        // Added after addView; it still applies because the child holds this same params object
        // until the next measure.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        //logo布局
        RelativeLayout logoLayout = new RelativeLayout(context);
        // Ids are set by hand so the BELOW rules can refer to the logo, icon and message views.
        logoLayout.setId(0x1301);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.calPxByScreenWidth(context, 155));
        logoLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_tip_logo_mid"));
        protocolLayout.addView(logoLayout, lp);

        TextView tv = new TextView(context);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.setMargins(0, 0, 0, Util.calPxByScreenWidth(context, 6F));
        logoLayout.addView(tv, lp);

        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setText(LocaleManager.getString(context, R.string.loginAgreementRetain_title));
        tv.setTextColor(ResourceUtils.getInstance().getColor(context, "gf_sdk_dialog_title_text_color"));
        tv.getPaint().setFakeBoldText(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 14.0F));

        //内容布局
        RelativeLayout contentLayout = new RelativeLayout(context);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, logoLayout.getId());
        contentLayout.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_content_bg"));
        protocolLayout.addView(contentLayout, lp);

        //图标
        ImageView icon = new ImageView(context);
        icon.setId(0x1302);
        lp = new RelativeLayout.LayoutParams(Util.calPxByScreenWidth(context, 114), Util.calPxByScreenWidth(context, 114));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, Util.calPxByScreenWidth(context, 36F), 0, 0);
        icon.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_tips_question"));
        contentLayout.addView(icon, lp);

        //提示文本
        final TextView tvContent = new TextView(context);
        tvContent.setId(0x1401);
        tvContent.setLineSpacing((int) (width * 0.01), 1);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvContent.setMaxWidth((int) (width * 0.86));
        lp.setMargins(Util.calPxByScreenWidth(context, 56F), Util.calPxByScreenWidth(context, 36F), Util.calPxByScreenWidth(context, 56f), Util.calPxByScreenWidth(context, 56f));
        // Placed under the icon through its id; the button row in turn sits below this view's id.
        lp.addRule(RelativeLayout.BELOW, icon.getId());
        contentLayout.addView(tvContent, lp);

        //设置可点击的文字
        if (!TextUtils.isEmpty(mContent)) {
            // Reached only for non-empty content; otherwise the text view is left without text or
            // spans.
            mContentSpannable = new SpannableStringBuilder(mContent);
            String origin = LocaleManager.getString(context, R.string.loginAgreementRetain_text_retainTip_highlighted1);
            // Only the first occurrence of each phrase becomes a link, and a phrase absent from
            // the translated content is skipped. Example: content "Read the Terms" with phrase
            // "Terms" gives index 9 and spans over 9..14.
            final int index = mContent.indexOf(origin);
            if (index > -1) {
                ClickableSpan linkSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View arg0) {
                        Util.showAgreementFragment(context,
                                LocaleManager.getString(context, R.string.loginAgreementRetain_text_retainTip_highlighted1),
                                SDKConfig.sRegisterUrl);
                    }

                    // Super is not called, so ClickableSpan's default link colour is not applied;
                    // the ForegroundColorSpan supplies the colour and this adds the underline. The
                    // transparent highlight keeps a tapped link's background from showing a
                    // colour.
                    @Override
                    public void updateDrawState(TextPaint arg0) {
                        arg0.setUnderlineText(true);
                        tvContent.setHighlightColor(Color.TRANSPARENT);
                    }
                };
                // The end is the exclusive index + length. Both spans cover the same range.
                mContentSpannable.setSpan(new ForegroundColorSpan(ResourceUtils.getInstance().getColor(context, "gf_sdk_protocol_high_light_text_color")), index, origin.length() + index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mContentSpannable.setSpan(linkSpan, index, origin.length() + index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            origin = LocaleManager.getString(context, R.string.loginAgreementRetain_text_retainTip_highlighted2);
            // Searched independently of the first phrase, so either link can appear without the
            // other.
            int index2 = mContent.indexOf(origin);
            if (index2 > -1) {
                ClickableSpan linkSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View arg0) {
                        Util.showAgreementFragment(context,
                                LocaleManager.getString(context, R.string.loginAgreementRetain_text_retainTip_highlighted2),
                                SDKConfig.sPrivacyUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint arg0) {
                        arg0.setUnderlineText(true);
                        tvContent.setHighlightColor(Color.TRANSPARENT);
                    }
                };
                mContentSpannable.setSpan(new ForegroundColorSpan(ResourceUtils.getInstance().getColor(context, "gf_sdk_protocol_high_light_text_color")), index2, origin.length() + index2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mContentSpannable.setSpan(linkSpan, index2, origin.length() + index2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvContent.setText(mContentSpannable);
        }

        tvContent.setTextColor(ResourceUtils.getInstance().getColor(context, "gf_sdk_protocol_text_color"));
        tvContent.setMovementMethod(new MovementMethod());
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 10.66F));
        tvContent.setGravity(Gravity.LEFT);
        tvContent.setPadding(0, 0, 0, 0);

        //按钮
        RelativeLayout buttonContainer = new RelativeLayout(context);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.calPxByScreenWidth(context, 90));
        contentLayout.addView(buttonContainer, lp);
        // The rule and margins are set after addView on the same params object, which is still
        // read at the next layout.
        lp.addRule(RelativeLayout.BELOW, tvContent.getId());
        lp.setMargins(Util.calPxByScreenWidth(context, 56), 0, Util.calPxByScreenWidth(context, 56), Util.calPxByScreenWidth(context, 36F));

        //取消
        Button tvLine = new Button(context);
        tvLine.setPadding(0, 0, 0, 0);
        tvLine.setAllCaps(false);
        tvLine.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_assist_button_bg"));
        tvLine.setText(LocaleManager.getString(context, R.string.loginAgreementRetain_button_cancel));
        tvLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 10.66F));
        tvLine.setTextColor(ResourceUtils.getInstance().getColor(context, "gf_sdk_button_secondary_text_color"));
        // Two 404-unit buttons pinned to the left and right edges of the full-width row; the gap
        // between them depends on the panel width.
        lp = new RelativeLayout.LayoutParams(Util.calPxByScreenWidth(context, 404F), RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        buttonContainer.addView(tvLine, lp);
        tvLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel reports 1 and does not hide or remove this view.
                if (mCallback != null) {
                    mCallback.onFragmentResult(1, null);
                }
            }
        });

        Button button = new Button(context);
        button.setPadding(0, 0, 0, 0);
        button.setAllCaps(false);
        button.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_btn_ok"));
        button.setText(LocaleManager.getString(context, R.string.loginAgreementRetain_button_reread));
        button.getPaint().setFakeBoldText(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 10.66F));
        button.setTextColor(ResourceUtils.getInstance().getColor(context, "gf_sdk_button_primary_text_color"));
        lp = new RelativeLayout.LayoutParams(Util.calPxByScreenWidth(context, 404F), RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        buttonContainer.addView(button, lp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Re-read reports 0, also without hiding this view.
                if (mCallback != null) {
                    mCallback.onFragmentResult(0, null);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before the first layout mRect is null, so the children draw without the halo.
        if (lightPaint == null || mRect == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The halo is drawn before super.dispatchDraw so the children paint over it; OUTER keeps
        // the blur outside the rounded rectangle.
        lightPaint.setMaskFilter(new BlurMaskFilter(dp, BlurMaskFilter.Blur.OUTER));
        canvas.drawRoundRect(mRect, dp, dp, lightPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() == 0) {
            return;
        }
        // Child 0 is the panel added first in initView; its getX and getY are in this view's
        // coordinates, the same space dispatchDraw draws in.
        View view = getChildAt(0);
        if (mRect == null) {
            // Created once and refilled on every layout pass, so the halo tracks the panel after
            // size changes.
            mRect = new RectF();
        }
        mRect.set(view.getX(), view.getY(), view.getX() + view.getWidth(), view.getY() + view.getHeight());
    }

    public void setFragmentResultCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }
}
