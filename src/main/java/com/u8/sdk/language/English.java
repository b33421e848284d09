/*
 * Supplies the English texts for the terms-and-privacy consent dialog and builds its body with two
 * tappable links. getBody reads the optional splashProtocol object from U8LocalConfig, fills the
 * {language} placeholder of each URL with en-us, and attaches one ClickableSpan per link. Each
 * span forwards its URL to whatever ClickSpan the field holds at tap time, so setClickSpan may be
 * called before or after getBody.
 */
package com.u8.sdk.language;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.u8.sdk.base.U8LocalConfig;

import org.json.JSONObject;

public class English implements LocalLanguage {
    /**
     * Stays null until setClickSpan is called; taps on the links are ignored while it is null.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public English(Context context) {
        this.context = context;
    }

    @Override
    public String getSystemNotice() {
        return "System Notice";
    }

    @Override
    public String getTitle() {
        return "Terms of Service and Privacy Policy Notice";
    }

    @Override
    public SpannableString getBody() {
        SpannableString spannableString = new SpannableString("Thank you for downloading the game. Please read and agree to  Terms of Service  and  Privacy Policy  before starting the game. Checking agree and using the application and services indicate that you understand and agree to comply with the said Terms and Policy. You cannot enter the game if you disagree with the said Terms and Policy.");
        // Both URLs stay empty when splashProtocol or its key is missing, and a tap then passes an
        // empty string to openUrl.
        String TermsUrl = "";
        String PrivacyUrl = "";
        final boolean has = U8LocalConfig.getInstance().has("splashProtocol");
        if (has) {
            JSONObject jsonObject = U8LocalConfig.getInstance().getJSONObject("splashProtocol");
            if (jsonObject.has("termsUrl")) {
                TermsUrl = jsonObject.optString("termsUrl", "");
                // Only the literal {language} token is replaced, so a value ending in
                // /{language}/terms ends in /en-us/terms, and a value without the token passes
                // through unchanged.
                TermsUrl = TermsUrl.replace("{language}", "en-us");
            }
            if (jsonObject.has("privacyUrl")) {
                PrivacyUrl = jsonObject.optString("privacyUrl", "");
                PrivacyUrl = PrivacyUrl.replace("{language}", "en-us");
            }
        }
        // Copied into a final local so the anonymous span can capture it.
        final String finalTermsUrl = TermsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) clickSpan.openUrl(finalTermsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the link colour set by the default draw state while keeping its
                // underline, and removes any shadow.
                ds.setColor(Color.parseColor("#0098DC"));
                ds.clearShadowLayer();
            }
        }, 61, 79, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final String finalPrivacyUrl = PrivacyUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) clickSpan.openUrl(finalPrivacyUrl);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.clearShadowLayer();
            }
        }, 84, 100, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getConfirm() {
        return "Agree";
    }

    @Override
    public String getCancel() {
        return "Disagree";
    }

    @Override
    public String getWebViewTitle() {
        return "TERMS AND POLICIES";
    }

    @Override
    public String getNetWorkError() {
        return "Network Error.";
    }

    @Override
    public String getExit() {
        return "Exit";
    }

    @Override
    public String getReRead() {
        return "Read Again";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Plain text with no spans, so nothing in this reminder is tappable.
        return new SpannableString("Please read and agree to the Terms of Service and Privacy Policy before starting the game. You will exit the game if you disagree with the said Terms and Policy.");
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }
}
