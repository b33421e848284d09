/*
 * Builds a full-size page with a white top bar, a thin grey divider and a content area where a
 * WebView and a network-error view overlap. The bar holds a return button on the left, a bold
 * title from Language in the center and a close button on the right. Callers attach clicks through
 * the two listener setters. The WebView and the error view both start INVISIBLE, and callers reach
 * them through the getters to load pages and switch which one shows. Sizes are fractions of the
 * figure Util.getWidth returns.
 */
package com.u8.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u8.sdk.common.Res;
import com.u8.sdk.common.Util;
import com.u8.sdk.language.Language;

public class SplashWebViewLayout extends RelativeLayout {

    private float textSizeM;
    private float textSizeS;
    private RelativeLayout closeButton;
    private RelativeLayout returnButton;
    private LinearLayout networkErrorView;
    private WebView webView;

    public SplashWebViewLayout(Context context) {
        super(context);
        _init(context);
    }

    private void _init(Context context){
        setGravity(Gravity.CENTER);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(layoutParams);

        // Text scales with the full width figure: 1.7% for the bar title and 1.45% for the error
        // message, e.g. 17 px and 14.5 px on a 1000 px width, converted by Util.px2sp.
        textSizeM = Util.px2sp(context,(float) (0.017 * Util.getWidth(context,1D)));
        textSizeS = Util.px2sp(context,(float) (0.0145 * Util.getWidth(context,1D)));

        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The bar is 5.9% of the width tall. Both buttons use MATCH_PARENT height, so their whole
        // 10%-wide area takes taps, not only the small centered icon.
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.getWidth(context,0.059D)));

        returnButton = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.getWidth(context,0.1D),LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        returnButton.setLayoutParams(params);

        ImageView imageView = new ImageView(context);
        // The return icon is 1.2% wide by 1.56% tall, while the close icon below is a 1.4% square.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(Util.getWidth(context,0.012D),Util.getWidth(context,0.0156D));
        imgParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(imgParams);
        imageView.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_RETURN);
        returnButton.addView(imageView);
        topLayout.addView(returnButton);

        TextView textView = new TextView(context);
        textView.setTextSize(textSizeM);
        textView.setText(Language.getInstance().getWebViewTitle());
        textView.setTextColor(Color.parseColor("#000000"));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        textView.setLayoutParams(textParams);
        textView.setTypeface(null, Typeface.BOLD);
        topLayout.addView(textView);

        closeButton = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams(Util.getWidth(context,0.1D),LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(params);

        imageView = new ImageView(context);
        imgParams = new RelativeLayout.LayoutParams(Util.getWidth(context,0.014D),Util.getWidth(context,0.014D));
        imgParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(imgParams);
        imageView.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_CLOSE);
        closeButton.addView(imageView);
        topLayout.addView(closeButton);

        linearLayout.addView(topLayout);

        ImageView dividerView = new ImageView(context);
        dividerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        dividerView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.getWidth(context,0.002D)));
        linearLayout.addView(dividerView);

        RelativeLayout webViewLayout = new RelativeLayout(context);
        webViewLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // As the last child of the vertical column, MATCH_PARENT fills the height left below the
        // bar and divider.
        webViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        networkErrorView = new LinearLayout(context);
        networkErrorView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams networkParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        networkParams.addRule(CENTER_IN_PARENT);
        networkErrorView.setLayoutParams(networkParams);

        ImageView errorImage = new ImageView(context);
        errorImage.setLayoutParams(new RelativeLayout.LayoutParams(Util.getWidth(context,0.29D), Util.getWidth(context, 0.19D)));
        errorImage.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // Shown only between the image and the text, giving a gap of 1.6% of the width.
        drawable.setSize(0,Util.getWidth(context,0.016D));
        networkErrorView.setDividerDrawable(drawable);
        networkErrorView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        networkErrorView.addView(errorImage);

        TextView networkErrorText = new TextView(context);
        networkErrorText.setGravity(Gravity.CENTER);
        networkErrorText.setTextColor(Color.parseColor("#4D4D4D"));
        networkErrorText.setTextSize(textSizeS);
        networkErrorText.setText(Language.getInstance().getNetWorkError());
        networkErrorView.addView(networkErrorText);
        networkErrorView.setVisibility(View.INVISIBLE);

        webView = new WebView(context);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
        // The error view is added after the WebView, so when both are visible it draws on top,
        // centered in the content area.
        webViewLayout.addView(webView);
        webViewLayout.addView(networkErrorView);
        linearLayout.addView(webViewLayout);
        addView(linearLayout);
    }

    /**
     * Neither this view nor the WebView is visible by default, so callers set their visibility
     * through these getters.
     */
    public LinearLayout getNetworkErrorView() {
        return networkErrorView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setCloseListener(View.OnClickListener clickListener){
        if(closeButton != null){
            closeButton.setOnClickListener(clickListener);
        }
    }

    public void setReturnListener(View.OnClickListener clickListener){
        if(returnButton != null){
            returnButton.setOnClickListener(clickListener);
        }
    }
}
