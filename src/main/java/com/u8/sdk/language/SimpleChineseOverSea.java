/*
 * Supplies Simplified Chinese consent-dialog text with two clickable links, terms and privacy,
 * through LocalLanguage. getBody reads "termsUrl" and "privacyUrl" from the "splashProtocol"
 * object of U8LocalConfig. It fills each URL's "{language}" placeholder with "en-us" and sends
 * clicks to the ClickSpan set by setClickSpan.
 */
package com.u8.sdk.language;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.u8.sdk.base.U8LocalConfig;

import org.json.JSONObject;

public class SimpleChineseOverSea implements LocalLanguage {

    private final Context context;
    /**
     * Read at click time by the spans from getBody; while it is null, clicks are ignored.
     */
    private ClickSpan clickSpan;

    public SimpleChineseOverSea(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "用户协议和隐私政策提示";
    }

    @Override
    public String getNetWorkError() {
        return "网络异常";
    }

    @Override
    public SpannableString getBody() {
        SpannableString spannableString = new SpannableString("感谢您使用本游戏，您使用本游戏前应当阅读并同意 用户协议 、 隐私政策 。当您点击同意并开始使用产品服务时，即表示您已理解并同意该条款内容，该条款将对您产生法律约束力。如您拒绝，将无法进入游戏。");
        String finalTermsUrl;
        String finalPrivacyUrl;
        if (U8LocalConfig.getInstance().has("splashProtocol")) {
            JSONObject object = U8LocalConfig.getInstance().getJSONObject("splashProtocol");
            // Every occurrence of the literal "{language}" token is replaced. A missing key, or a
            // missing "splashProtocol", gives "", which is passed to openUrl unchanged on click.
            finalTermsUrl = object.has("termsUrl") ? object.optString("termsUrl", "").replace("{language}", "en-us") : "";
            finalPrivacyUrl = object.has("privacyUrl") ? object.optString("privacyUrl", "").replace("{language}", "en-us") : "";
        } else {
            finalTermsUrl = "";
            finalPrivacyUrl = "";
        }
        // Range 23 to 29 is chars 23..28: a space, 用户协议 and a space. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Any edit to the text means both ranges must be
        // recounted.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // There is no underline call here, but ClickableSpan's base drawing already turns
                // underline on; only the color is overridden.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.clearShadowLayer();
            }
        }, 23, 29, 33);

        // Range 30 to 36 is chars 30..35: a space, 隐私政策 and a space, stopping before the 。 at 36.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalPrivacyUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.clearShadowLayer();
            }
        }, 30, 36, 33);
        return spannableString;
    }

    @Override
    public String getConfirm() {
        return "接受";
    }

    @Override
    public String getCancel() {
        return "拒绝";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // No spans, so this message has no links.
        return new SpannableString("请您阅读并同意用户协议与隐私政策后，再开始使用游戏；如您拒绝将直接退出游戏客户端");
    }

    @Override
    public String getExit() {
        return "退出";
    }

    @Override
    public String getReRead() {
        return "重新阅读";
    }

    @Override
    public String getSystemNotice() {
        return "系统提示";
    }

    @Override
    public String getWebViewTitle() {
        return "协议内容";
    }

    @Override
    public void setClickSpan(ClickSpan action) {
        this.clickSpan = action;
    }
}
