package com.prinoria.sdk.module.login.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinoria.sdk.base.ui.BaseFragment;
import com.prinoria.sdk.callback.FragmentResultCallback;
import com.prinoria.sdk.constant.SDKConfig;

/**
 * Apple (login_type 4) and Twitter (login_type 5) sign-in in a web page: the config's third-party
 * redirect address (SDKConfig.CALLBACK_URL) runs the provider's sign-in for the channel and comes
 * back to that address with the channel token ("token") or the provider's error ("status").
 * Result: 0 with "token", 2 with "status", 1 when the user backs out.
 */
public class OauthFragment extends BaseFragment {
    private FragmentResultCallback mCallback;
    private boolean mDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (TextUtils.isEmpty(SDKConfig.CALLBACK_URL)) {
            finish(2, "");
            return null;
        }
        WebView webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onRedirect(request.getUrl());
            }
        });
        int loginType = getArguments() == null ? 0 : getArguments().getInt("login_type");
        webView.loadUrl(Uri.parse(SDKConfig.CALLBACK_URL).buildUpon()
                .appendQueryParameter("channelId", String.valueOf(loginType)).build().toString());
        return webView;
    }

    /**
     * Only the way back to the redirect address with a token or a status ends the page; every
     * other address (the provider's pages) loads as usual.
     */
    private boolean onRedirect(Uri uri) {
        Uri back = Uri.parse(SDKConfig.CALLBACK_URL);
        if (!TextUtils.equals(uri.getHost(), back.getHost()) || !TextUtils.equals(uri.getPath(), back.getPath())) {
            return false;
        }
        String token = uri.getQueryParameter("token");
        String status = uri.getQueryParameter("status");
        if (!TextUtils.isEmpty(token)) {
            finish(0, token);
        } else if (status != null) {
            finish(2, status);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onBackPressed() {
        finish(1, null);
        return true;
    }

    private void finish(int code, String value) {
        if (mDone) {
            return;
        }
        mDone = true;
        dismissAllowingStateLoss();
        if (mCallback != null) {
            Bundle data = new Bundle();
            if (code == 0) {
                data.putString("token", value);
            } else if (code == 2) {
                data.putString("status", value);
            }
            mCallback.onFragmentResult(code, data);
        }
    }

    public void setFragmentResultCallback(FragmentResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public String getLogTag() {
        return "OauthFragment";
    }
}
