/*
 * Builds its view in code rather than from a layout. A full-screen RelativeLayout holds a centred
 * image of the "gf_sdk_loading" drawable, 96 units scaled by screen width. The image is started
 * only if that drawable is a frame animation.
 */
package com.prinoria.sdk.base.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Full-screen page with the turning loading image; it blocks input and back until dismissed.
 */
public class LoadingFragment extends BaseFragment {

    @Override
    public String getLogTag() {
        return "LoadingFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // A clickable root takes every touch, so taps never reach the views underneath.
        root.setClickable(true);
        ImageView image = new ImageView(getActivity());
        Drawable drawable = getDrawable("gf_sdk_loading");
        image.setImageDrawable(drawable);
        int size = calPxByScreenWidth(96);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(image, lp);
        // Only an AnimationDrawable is started; any other drawable shows as a still image.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        return root;
    }
}
