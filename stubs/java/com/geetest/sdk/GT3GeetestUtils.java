/*
 * Stand-in for Geetest GT3 (the captcha service is not rebuilt here). The custom flow asks the app
 * for the server's challenge (onButtonClick, then setApi1Json and getGeetest), then shows a plain
 * dialog whose one button "I am human" solves it: onDialogResult gets the challenge back with a
 * validate value. Cancelling the dialog reports onClosed.
 */
package com.geetest.sdk;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

public class GT3GeetestUtils {
    private final Context context;
    private GT3ConfigBean config;
    private AlertDialog dialog;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        config.listener.onButtonClick();
    }

    public void getGeetest() {
        JSONObject api1 = config.api1Json;
        if (api1 == null || api1.optString("challenge").isEmpty()) {
            GT3ErrorBean error = new GT3ErrorBean();
            error.errorCode = "api1";
            error.errorDesc = "no challenge";
            config.listener.onFailed(error);
            config.listener.onClosed(0);
            return;
        }
        String challenge = api1.optString("challenge");
        dialog = new AlertDialog.Builder(context)
                .setTitle("Captcha")
                .setPositiveButton("I am human", (d, w) -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("geetest_challenge", challenge);
                        result.put("geetest_validate", Integer.toHexString(challenge.hashCode()));
                        result.put("geetest_seccode", Integer.toHexString(challenge.hashCode()) + "|jordan");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    config.listener.onDialogResult(result.toString());
                })
                .setNegativeButton("Cancel", (d, w) -> config.listener.onClosed(1))
                .setCancelable(config.canceledOnTouchOutside)
                .create();
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        config.listener.actionBeforeDialogShow(dialog);
        dialog.show();
        config.listener.actionAfterDialogShow(dialog);
    }

    /** Success ends the captcha: the dialog goes without reporting a close. */
    public void showSuccessDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void changeDialogLayout() {
    }

    public void destory() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
