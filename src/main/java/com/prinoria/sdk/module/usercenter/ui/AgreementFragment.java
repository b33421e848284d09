/*
 * Shows a web page on a card over a dimmed full-screen root. show packs the title and address into
 * the arguments and adds the fragment by tag; onCreateView builds every view in code and reads
 * those arguments back. The card holds a title bar over a WebView that loads the address. Closing
 * uses dismissAllowingStateLoss and no result is reported to any callback.
 */
package com.prinoria.sdk.module.usercenter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.base.ui.BaseFragment;

/**
 * An agreement page: its title over a WebView showing its URL (arguments title and url). The back
 * arrow or key closes it.
 */
public class AgreementFragment extends BaseFragment {

    /**
     * The context must be an Activity or the cast fails. The fragment is added by tag with no
     * container view, and committing with allowed state loss avoids an exception when the activity
     * has already saved its state.
     */
    public static void show(Context context, String title, String url) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "agreement_fragment").commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout root = new RelativeLayout(mContext);
        root.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg);

        RelativeLayout page = new RelativeLayout(mContext);
        page.setBackgroundResource(getDrawableId("gf_sdk_webview_bg"));
        // The page takes 60% of the screen width and 90% of its height, so a 1920x1080 screen
        // gives 1152x972 px, centred on the dimmed root.
        RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.6), (int) (mScreenHeight * 0.9));
        lpPage.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(page, lpPage);

        RelativeLayout top = new RelativeLayout(mContext);
        // This id lets the WebView below be placed under the bar with the BELOW rule.
        top.setId(R.id.gf_sdk_usercenter_rl_top);
        page.addView(top, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, calPxByScreenWidth(120)));
        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER);
        title.getPaint().setFakeBoldText(true);
        title.setTextColor(getColorFromResUtils("gf_sdk_webview_title_color"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Pixel(14));
        // Without arguments the title is empty, and a missing title key gives null, which a
        // TextView shows as empty text.
        title.setText(getArguments() == null ? "" : getArguments().getString("title"));
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        top.addView(title, lpTitle);
        ImageView back = new ImageView(mContext);
        back.setBackgroundResource(getDrawableId("gf_sdk_btn_back"));
        // The arrow is a square with sides of 3% of the screen width, so a 1920-wide screen gives
        // (int) 57.6 = 57 px.
        RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams((int) (mScreenWidth * 0.03), (int) (mScreenWidth * 0.03));
        lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
        lpBack.setMargins(calPxByScreenWidth(28), 0, 0, 0);
        top.addView(back, lpBack);
        back.setOnClickListener(v -> dismissAllowingStateLoss());

        WebView webView = new WebView(mContext);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(getColorFromResUtils("gf_sdk_webview_bg_color"));
        RelativeLayout.LayoutParams lpWeb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpWeb.addRule(RelativeLayout.BELOW, R.id.gf_sdk_usercenter_rl_top);
        lpWeb.setMargins(calPxByScreenWidth(28), 0, calPxByScreenWidth(28), calPxByScreenWidth(28));
        page.addView(webView, lpWeb);
        // With no url the WebView stays empty and nothing is loaded.
        if (getArguments() != null && getArguments().getString("url") != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        return root;
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true reports the key as consumed here.
        dismissAllowingStateLoss();
        return true;
    }

    @Override
    protected String onDialogPageName() {
        return "agreement";
    }

    @Override
    public String getLogTag() {
        return "AgreementFragment";
    }
}
