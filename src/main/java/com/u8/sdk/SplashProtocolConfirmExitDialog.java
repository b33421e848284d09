/*
 * Shows a full-screen confirmation dialog built from SplashConfirmLayout and tells an optional
 * listener which of its two buttons was pressed. A caller creates it, attaches a listener through
 * the chainable setClickListener, and then calls show. onCreate wires both buttons so that each
 * one notifies the listener first and then dismisses the dialog. hideUI runs in onCreate and runs
 * again in show after the window appears, so the system bars stay hidden.
 */
package com.u8.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.u8.sdk.common.Res;
import com.u8.sdk.view.SplashConfirmLayout;

public class SplashProtocolConfirmExitDialog extends Dialog {
    public interface OnClickListener{
        void onConfirmClick();
        void onCancelClick();
    }

    /**
     * Read when a button is clicked, not when the dialog is built, so it may be set before or
     * after show; when it is null, a click only dismisses the dialog.
     */
    private OnClickListener s_onClickListener;

    public SplashProtocolConfirmExitDialog(Context context) {
        super(context, Res.style.CUSTOM_DIALOG_BACKGROUND);
    }

    /**
     * On API 28 and up the window extends into display cutouts on the short edges. On every
     * version the bars become translucent and are hidden, and SYSTEM_UI_FLAG_IMMERSIVE keeps them
     * hidden until the user swipes from an edge.
     */
    public void hideUI() {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashConfirmLayout confirmLayout = new SplashConfirmLayout(getContext());
        setContentView(confirmLayout);

        hideUI();

        // MATCH_PARENT for width and height, so the dialog window covers the whole screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Touches outside the dialog do nothing, but the back key can still cancel it, and that
        // path calls neither listener method.
        setCanceledOnTouchOutside(false);

        confirmLayout.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(s_onClickListener != null){
                    s_onClickListener.onConfirmClick();
                }
                // The listener runs before dismiss, so it still sees the dialog as showing.
                SplashProtocolConfirmExitDialog.this.dismiss();
            }
        });

        confirmLayout.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(s_onClickListener != null){
                    s_onClickListener.onCancelClick();
                }
                SplashProtocolConfirmExitDialog.this.dismiss();
            }
        });
    }

    public SplashProtocolConfirmExitDialog setClickListener(OnClickListener listener){
        s_onClickListener = listener;
        return this;
    }

    @Override
    public void show() {
        // 不可聚焦状态下显示，避免弹出时系统栏重新出现
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideUI();
        // Focus is given back only after hideUI has run on the shown window, so the buttons can
        // receive input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
