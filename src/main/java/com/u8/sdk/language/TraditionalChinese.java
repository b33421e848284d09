/*
 * Supplies Traditional Chinese consent-dialog text with two clickable links, terms and privacy,
 * through LocalLanguage. getBody reads "termsUrl" and "privacyUrl" from the "splashProtocol"
 * object of U8LocalConfig. It fills each URL's "{language}" placeholder with "zh-tw" and sends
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

public class TraditionalChinese implements LocalLanguage {

    private final Context context;

    /**
     * Read at click time by the spans from getBody; while it is null, clicks are ignored.
     */
    private ClickSpan clickSpan;

    public TraditionalChinese(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "服務條款和隱私政策提示";
    }

    @Override
    public String getNetWorkError() {
        return "網路異常";
    }

    @Override
    public SpannableString getBody() {
        SpannableString spannableString = new SpannableString("感謝您使用本遊戲，您使用本遊戲前應當閱讀並同意 服務條款 、 隱私政策 。當您點擊同意並開始使用產品服務時，即表示您已理解並同意該條款內容，該條款將對您產生法律約束力。如您拒絕，將無法進入遊戲。");
        String finalTermsUrl;
        String finalPrivacyUrl;
        if (U8LocalConfig.getInstance().has("splashProtocol")) {
            JSONObject object = U8LocalConfig.getInstance().getJSONObject("splashProtocol");
            // Every occurrence of the literal "{language}" token is replaced. A missing key, or a
            // missing "splashProtocol", gives "", which still reaches openUrl on click.
            finalTermsUrl = object.has("termsUrl") ? object.optString("termsUrl", "").replace("{language}", "zh-tw") : "";
            finalPrivacyUrl = object.has("privacyUrl") ? object.optString("privacyUrl", "").replace("{language}", "zh-tw") : "";
        } else {
            finalTermsUrl = "";
            finalPrivacyUrl = "";
        }
        // Range 23 to 29 is chars 23..28: a space, 服務條款 and a space. Flag 33 is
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
                // ClickableSpan's base drawing already sets the underline; this only swaps in a
                // fixed color and removes any shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0098DC"));
                ds.clearShadowLayer();
            }
        }, 23, 29, 33);

        // Range 30 to 36 is chars 30..35: a space, 隱私政策 and a space; the 、 at 29 and the 。 at 36
        // stay plain.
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
        return "拒絕";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // No spans, so this message has no links.
        return new SpannableString("請您閱讀並同意服務條款和隱私政策後，再開始使用遊戲；如您拒絕將直接退出遊戲用戶端。");
    }

    @Override
    public String getExit() {
        return "退出";
    }

    @Override
    public String getReRead() {
        return "重新閱讀";
    }

    @Override
    public String getSystemNotice() {
        return "系統提示";
    }

    @Override
    public String getWebViewTitle() {
        return "協議內容";
    }

    @Override
    public void setClickSpan(ClickSpan action) {
        this.clickSpan = action;
    }
}
