/*
 * Stand-in for Geetest GT3's listener (the captcha service is not rebuilt here): the members
 * U8GT3Verify overrides.
 */
package com.geetest.sdk;

import android.app.Dialog;

public abstract class GT3Listener {
    public abstract void onDialogResult(String result);

    public abstract void onStatistics(String result);

    public abstract void onClosed(int num);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onButtonClick();

    public void onReceiveCaptchaCode(int code) {
    }

    public void onWindowFocusChanged(Dialog dialog, boolean hasFocus) {
    }

    public void actionBeforeDialogShow(Dialog dialog) {
    }

    public void actionAfterDialogShow(Dialog dialog) {
    }
}
