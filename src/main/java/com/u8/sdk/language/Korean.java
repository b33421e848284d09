/*
 * Supplies the Korean texts for the terms-and-privacy consent dialog. getBody resolves termsUrl
 * and privacyUrl from the splashProtocol entry of U8LocalConfig with {language} set to ko-kr. It
 * then marks the two document names in the body as blue links whose taps go to the ClickSpan
 * current at tap time.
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

public class Korean implements LocalLanguage {
    /**
     * Null until setClickSpan runs; link taps are dropped while it is null.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Korean(Context context) {
        this.context = context;
    }

    @Override
    public String getSystemNotice() {
        return "시스템 알림";
    }

    @Override
    public String getTitle() {
        return "서비스 이용약관 및 개인정보 처리 방침 안내";
    }

    @Override
    public SpannableString getBody() {
        SpannableString spannableString = new SpannableString("본 게임을 이용해 주셔서 감사합니다. 게임 이용 전에 서비스 이용약관 및 개인정보 처리 방침 을 반드시 읽고 동의하셔야 합니다. 동의를 클릭하고 제품 서비스를 시작함으로써, 귀하께서는 해당 약관의 내용을 이해하고 동의한 것으로 간주되며, 이 약관은 귀하에게 법적 구속력이 생깁니다. 만약 귀하께서 거부할 경우 게임에 접속할 수 없습니다.");
        // Left empty when splashProtocol or the matching key is absent.
        String TermsUrl = "";
        String PrivacyUrl = "";
        final boolean has = U8LocalConfig.getInstance().has("splashProtocol");
        if (has) {
            JSONObject jsonObject = U8LocalConfig.getInstance().getJSONObject("splashProtocol");
            if (jsonObject.has("termsUrl")) {
                TermsUrl = jsonObject.optString("termsUrl", "");
                TermsUrl = TermsUrl.replace("{language}", "ko-kr");
            }
            if (jsonObject.has("privacyUrl")) {
                PrivacyUrl = jsonObject.optString("privacyUrl", "");
                PrivacyUrl = PrivacyUrl.replace("{language}", "ko-kr");
            }
        }
        final String finalTermsUrl = TermsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Read at tap time rather than build time, so the listener may be set later.
                if (clickSpan != null) clickSpan.openUrl(finalTermsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.clearShadowLayer();
            }
        }, 29, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        }, 40, 52, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getConfirm() {
        return "동의";
    }

    @Override
    public String getCancel() {
        return "거부";
    }

    @Override
    public String getWebViewTitle() {
        return "약관 및 정책";
    }

    @Override
    public String getNetWorkError() {
        return "네트워크가 불안정합니다.";
    }

    @Override
    public String getExit() {
        return "종료";
    }

    @Override
    public String getReRead() {
        return "돌아가기";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Plain reminder text without spans, so it holds no links.
        return new SpannableString("게임 이용 전에 서비스 이용약관 및 개인정보 처리 방침을 읽고 동의해 주시기 바랍니다. 거부할 경우 게임 클라이언트가 자동으로 종료됩니다.");
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;

    }
}
