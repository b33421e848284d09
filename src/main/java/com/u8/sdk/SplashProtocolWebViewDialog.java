package com.u8.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.u8.sdk.common.Res;
import com.u8.sdk.view.SplashWebViewLayout;

/**
 * In-app page of one protocol link: the web view layout in a full-screen dialog; return and close
 * both dismiss it.
 */
public class SplashProtocolWebViewDialog extends Dialog {
    private final SplashWebViewLayout layout;

    public SplashProtocolWebViewDialog(Context context, String url) {
        super(context, Res.style.CUSTOM_DIALOG);
        layout = new SplashWebViewLayout(context);
        setContentView(layout);
        View.OnClickListener dismiss = v -> dismiss();
        layout.setCloseListener(dismiss);
        layout.setReturnListener(dismiss);
        layout.getWebView().setVisibility(View.VISIBLE);
        layout.getWebView().loadUrl(url);
    }
}
