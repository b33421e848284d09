/*
 * Builds a centered white dialog card holding a bold title, a body text and a row of one or two
 * buttons. Every size is a fraction of the card width. The constructor builds the views from the
 * protected text fields' starting values. Subclasses then assign titleText, body, cancelText and
 * confirmText and call refresh() to copy them into the views. The hasCancel flag decides at build
 * time whether a cancel button exists, and refresh and the listener setters skip views that were
 * never built.
 */
package com.u8.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u8.sdk.common.Util;

public class SplashBaseLayout extends RelativeLayout {

    /**
     * Field initializers run before _init, so this placeholder is what the title shows until a
     * subclass assigns its own text and calls refresh().
     */
    protected String titleText = "test123123";
    protected SpannableString body = new SpannableString("");
    protected String cancelText = "";
    protected String confirmText = "";
    protected boolean hasCancel = false;

    private RelativeLayout bgView;

    private TextView title;
    private TextView notice;
    private float textSizeM;
    private float textSizeL;
    private RelativeLayout confirmButton;
    private RelativeLayout cancelButton;
    private TextView cancelTextView;
    private TextView confirmTextView;

    public SplashBaseLayout(Context context, boolean hasCancel) {
        super(context);
        // Assigned before _init because getBodyLayout reads it to decide whether to build the
        // cancel button; changing it later adds or removes nothing.
        this.hasCancel = hasCancel;
        _init(context);
    }

    private void _init(Context context){
        bgView = new RelativeLayout(context);
        // The card gets the width Util.getWidth returns for 0.5 and is as tall as its content; all
        // later sizes derive from this width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        bgView.setLayoutParams(layoutParams);
        // Both sizes must exist before getBodyLayout, which applies them; a 1000 px card gives 38
        // px title text and 29 px body text, converted by Util.px2sp.
        textSizeL = Util.px2sp(context,(float) (0.038 * bgView.getLayoutParams().width));
        textSizeM = Util.px2sp(context,(float) (0.029 * bgView.getLayoutParams().width));
        bgView.setBackground(Util.getButtonImg((int)(0.01 * layoutParams.width),"#FFFFFF"));
        bgView.addView(getBodyLayout(context,bgView));
        addView(bgView);
    }

    /**
     * Rewraps a TextView's text to its inner width (view width minus left and right padding), so
     * it only gives useful results after layout; existing line breaks are kept and carriage
     * returns dropped.
     */
    private CharSequence autoSplitText(final TextView tv) {
        final CharSequence rawText = tv.getText();
        final String tvText = tv.getText().toString();
        SpannableStringBuilder sub = null;
        final Paint tvPaint = tv.getPaint();
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft()
                - tv.getPaddingRight();
        final String[] rawTextLines = tvText.replaceAll("\r", "").split("\n");

        final StringBuilder sbNewText = new StringBuilder();

        for(final String rawTextLine : rawTextLines) {
            if(tvPaint.measureText(rawTextLine) <= tvWidth) {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // With a 100 px width and 30 px glyphs, three characters fit (90 px) and the
                // fourth would reach 120 px, so a newline is written, the width resets and cnt
                // steps back to retry that character.
                for(int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    final char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if(lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }    sbNewText.append("\n");
        }

        // 把结尾多余的\n去掉
        if(!rawText.toString().endsWith("\n")) {
            // Every source line got a newline in the loop, so the last one is dropped unless the
            // original text ended with one; empty text ends up empty.
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        if(rawText instanceof Spanned) {
            sub = new SpannableStringBuilder(rawText);
            if(sbNewText.toString().contains("\n")){
                String[] s = sbNewText.toString().split("\n");
                int position = 0;
                for(int i = 0; i < s.length; i++){
                    if(i < s.length - 3){
                        position += s[i].length() + i;
                        sub.insert(position, "\n");
                    }
                }
            }

            return sub;
        } else {
            return sbNewText;
        }
    }

    /**
     * rootView must already carry layout params, because every size here is read from its width.
     */
    private LinearLayout getBodyLayout(Context context,RelativeLayout rootView){

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams bodyLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLayout.addRule(CENTER_IN_PARENT);
        linearLayout.setLayoutParams(bodyLayout);

        title = new TextView(context);
        title.setText(titleText);
        title.setTextColor(Color.parseColor("#000000"));
        title.setTextSize(textSizeL);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        linearLayout.addView(title);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        // This transparent divider, shown before, between and after the children, acts as vertical
        // spacing; a 1000 px card gets 60 px gaps.
        gradientDrawable.setSize(0,(int) (0.06 * rootView.getLayoutParams().width));
        linearLayout.setDividerDrawable(gradientDrawable);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);

        notice = new TextView(context);
        // The body spans 90% of the card width; it stays empty until refresh() sets it.
        notice.setLayoutParams(new LayoutParams((int) (rootView.getLayoutParams().width * 0.9), LayoutParams.WRAP_CONTENT));
        notice.setTextColor(Color.parseColor("#4D4D4D"));
        notice.setTextSize(textSizeM);
        notice.setGravity(Gravity.START);
        notice.setLineSpacing(0,1.5f);
        linearLayout.addView(notice);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(bodyLayout);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        // Gap of 3.4% between buttons: two 43.2% buttons plus the gap total 89.8%, lining up with
        // the body's 90% width.
        divider.setSize((int)(0.034 * rootView.getLayoutParams().width),0);
        buttonLayout.setDividerDrawable(divider);
        buttonLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Without hasCancel, cancelButton and cancelTextView stay null and the confirm button is
        // the row's only child.
        if(hasCancel){
            cancelButton = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(0.432 * rootView.getLayoutParams().width),(int) (0.082 * rootView.getLayoutParams().width));
            cancelButton.setLayoutParams(layoutParams);
            // Util.getButtonImg receives half the button height, e.g. 41 for an 82 px button on a
            // 1000 px card.
            Drawable drawable = Util.getButtonImg((int)(layoutParams.height * 0.5),"#EEEEEE");
            cancelButton.setBackground(drawable);
            cancelTextView = new TextView(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            textParams.addRule(CENTER_IN_PARENT);
            cancelTextView.setLayoutParams(textParams);
            cancelTextView.setTextColor(Color.parseColor("#4D4D4D"));
            cancelTextView.setTextSize(textSizeM);
            cancelButton.addView(cancelTextView);
            buttonLayout.addView(cancelButton);
        }

        confirmButton = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(0.432 * rootView.getLayoutParams().width),(int) (0.082 * rootView.getLayoutParams().width));
        confirmButton.setLayoutParams(layoutParams);
        Drawable drawable = Util.getButtonImg((int)(layoutParams.height * 0.5),"#000000");
        confirmButton.setBackground(drawable);
        confirmTextView = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        confirmTextView.setLayoutParams(textParams);
        confirmTextView.setTextColor(Color.parseColor("#FFFFFF"));
        confirmTextView.setTextSize(textSizeM);
        confirmButton.addView(confirmTextView);
        buttonLayout.addView(confirmButton);
        linearLayout.addView(buttonLayout);

        return linearLayout;
    }

    public RelativeLayout getBgView() {
        return bgView;
    }

    /**
     * Subclasses call this after assigning the text fields; the null checks cover the cancel label
     * when hasCancel was false.
     */
    protected void refresh(){
        if(title != null){
            title.setText(titleText);
        }
        if(notice != null){
            notice.setText(body);
            // LinkMovementMethod lets clickable spans in body respond to taps; a new instance is
            // set on each call.
            notice.setMovementMethod(new LinkMovementMethod());
        }
        if(cancelTextView != null){
            cancelTextView.setText(cancelText);
        }
        if(confirmTextView != null){
            confirmTextView.setText(confirmText);
        }
    }

    public void setCancelListener(View.OnClickListener clickListener){
        if(cancelButton != null){
            cancelButton.setOnClickListener(clickListener);
        }
    }

    public void setConfirmListener(View.OnClickListener clickListener){
        if(confirmButton != null){
            confirmButton.setOnClickListener(clickListener);
        }
    }
}
