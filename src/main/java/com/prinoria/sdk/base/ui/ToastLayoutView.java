/*
 * Builds the whole view in its constructor: a full-size layout with one centred TextView. The text
 * colour and background colour come from named colour resources. The background is a rounded
 * GradientDrawable, and the corner radius and padding are scaled by screen width.
 */
package com.prinoria.sdk.base.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

/**
 * A short message on a dark rounded plate, in the middle of the screen.
 */
public class ToastLayoutView extends RelativeLayout {

    public ToastLayoutView(Context context, String msg) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ResourceUtils.getInstance().getColor(context, "gf_sdk_toast_text_color"));
        // The size is given in pixels: 10.66 sp converted by Util.sp2Pixel, so it does not depend
        // on how TextView would scale sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 10.66f));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ResourceUtils.getInstance().getColor(context, "gf_sdk_toast_bg"));
        bg.setCornerRadius(Util.calPxByScreenWidth(context, 16));
        tv.setBackground(bg);
        int h = Util.calPxByScreenWidth(context, 40);
        int v = Util.calPxByScreenWidth(context, 20);
        tv.setPadding(h, v, h, v);
        // Long messages wrap inside the width Util.getWidth gives for 0.5, rather than stretching
        // across the screen.
        tv.setMaxWidth(Util.getWidth(context, 0.5));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(tv, lp);
    }
}
