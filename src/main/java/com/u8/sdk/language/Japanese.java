/*
 * Supplies the Japanese texts for the terms-and-privacy consent dialog. getBody looks up termsUrl
 * and privacyUrl under splashProtocol in U8LocalConfig, replaces {language} with ja-jp, and makes
 * the two document names in the body tappable. A tap hands its URL to the ClickSpan held at that
 * moment, or does nothing if none is set.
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

public class Japanese implements LocalLanguage {
    /**
     * Set only through setClickSpan and read only inside the span click handlers.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Japanese(Context context) {
        this.context = context;
    }

    @Override
    public String getSystemNotice() {
        return "お知らせ";
    }

    @Override
    public String getTitle() {
        return "利用規約とプライバシーポリシー";
    }

    @Override
    public SpannableString getBody() {
        SpannableString spannableString = new SpannableString("ご利用いただき、ありがとうございます。ゲームを開始する前に 利用規約 、 プライバシーポリシー をご確認ください。「同意」をクリックし、本サービスの利用を開始すると、お客様は規約内容を理解し、同意したものとみなされます。拒否した場合はゲームをプレイすることができません。");
        // Stay empty when the config lacks the object or either key.
        String TermsUrl = "";
        String PrivacyUrl = "";
        final boolean has = U8LocalConfig.getInstance().has("splashProtocol");
        if (has) {
            JSONObject jsonObject = U8LocalConfig.getInstance().getJSONObject("splashProtocol");
            if (jsonObject.has("termsUrl")) {
                TermsUrl = jsonObject.optString("termsUrl", "");
                TermsUrl = TermsUrl.replace("{language}", "ja-jp");
            }
            if (jsonObject.has("privacyUrl")) {
                PrivacyUrl = jsonObject.optString("privacyUrl", "");
                PrivacyUrl = PrivacyUrl.replace("{language}", "ja-jp");
            }
        }
        final String finalTermsUrl = TermsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Checked at tap time, so a listener set after getBody still receives the tap.
                if (clickSpan != null) clickSpan.openUrl(finalTermsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.clearShadowLayer();
            }
        }, 29, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        }, 36, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getConfirm() {
        return "同意";
    }

    @Override
    public String getCancel() {
        return "拒否";
    }

    @Override
    public String getWebViewTitle() {
        return "規約について";
    }

    @Override
    public String getNetWorkError() {
        return "ネットワークエラー";
    }

    @Override
    public String getExit() {
        return "閉じる";
    }

    @Override
    public String getReRead() {
        return "もう一度読む";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // No spans, so this reminder contains no links.
        return new SpannableString("ゲームプレイの前に利用規約、プライバシーポリシーをご確認のうえ、同意してください。拒否した場合はゲームを終了します。");
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }
}
