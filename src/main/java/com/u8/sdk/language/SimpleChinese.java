/*
 * Supplies the Simplified Chinese text for a consent dialog about a game's license, privacy and
 * data-sharing terms, through the LocalLanguage methods. Most methods return fixed strings.
 * getBody builds the agreement paragraph and makes four bracketed document titles clickable. Each
 * title is tied to a URL read from the "splashProtocol" object of U8LocalConfig. Clicks go to the
 * ClickSpan given by setClickSpan, which is read at click time, so it may be set before or after
 * getBody.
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

public class SimpleChinese implements LocalLanguage {

    private final Context context;

    /**
     * Receives the link clicks from getBody; while it is null, tapping a link does nothing.
     */
    private ClickSpan clickSpan;

    public SimpleChinese(Context context) {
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
        SpannableString spannableString = new SpannableString("感谢您使用本游戏，您使用本游戏前应当阅读并同意 《游戏使用许可》 、 《个人信息保护政策》 、 《儿童个人信息保护政策》 、 《第三方信息共享清单》 。当您点击同意并开始使用产品服务时，即表示您已理解并同意该条款内容，该条款将对您产生法律约束力。如您拒绝，将无法进入游戏。");
        String finalGameUseProtocolUrl;
        String finalUserInfoProtocolUrl;
        String finalChildInfoProtocolUrl;
        String finalThirdInfoProtocolUrl;
        // Each URL falls back to "" when the whole "splashProtocol" object or its own key is
        // missing. The link is still drawn and clickable with no config, and openUrl then gets an
        // empty string.
        if (U8LocalConfig.getInstance().has("splashProtocol")) {
            JSONObject object = U8LocalConfig.getInstance().getJSONObject("splashProtocol");
            finalChildInfoProtocolUrl = object.has("childrenPrivacyUrl") ? object.optString("childrenPrivacyUrl", "") : "";
            finalThirdInfoProtocolUrl = object.has("thirdPartyInfoUrl") ? object.optString("thirdPartyInfoUrl", "") : "";
            finalGameUseProtocolUrl = object.has("gameLicenseUrl") ? object.optString("gameLicenseUrl", "") : "";
            finalUserInfoProtocolUrl = object.has("privacyPolicyUrl") ? object.optString("privacyPolicyUrl", "") : "";
        } else {
            finalChildInfoProtocolUrl = "";
            finalThirdInfoProtocolUrl = "";
            finalGameUseProtocolUrl = "";
            finalUserInfoProtocolUrl = "";
        }
        // Offsets are UTF-16 char indexes into the text above, with an exclusive end: 23 to 33
        // covers chars 23..32, which are a space, 《游戏使用许可》 and the following space. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Any edit to the text shifts these indexes, so all four
        // ranges must then be recounted.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The field is read when the link is clicked, not when the span is made, so a
                // later setClickSpan still takes effect.
                if (clickSpan != null) {
                    clickSpan.openUrl(finalGameUseProtocolUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // ClickableSpan's own drawing sets the link color and underline; the lines below
                // replace the color with a fixed one and drop any shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 23, 33, 33);

        // Covers chars 34..45: a space, 《个人信息保护政策》 and a space; char 33 is the 、 separator, left
        // plain.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalUserInfoProtocolUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 34, 46, 33);

        // Covers chars 47..60: a space, 《儿童个人信息保护政策》 and a space.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalChildInfoProtocolUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 47, 61, 33);

        // Covers chars 62..74, the fourth title with its spaces; char 75 is the closing 。 and
        // stays outside the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalThirdInfoProtocolUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 62, 75, 33);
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
        // Plain text with no spans, so nothing in this message is clickable.
        return new SpannableString("请您阅读并同意游戏使用许可协议与隐私条款后，再开始使用游戏；如您拒绝将直接退出游戏客户端");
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
        // Replaces any earlier handler; spans already returned by getBody use the new one on their
        // next click.
        this.clickSpan = action;
    }
}
