/*
 * Holds the one localisation chosen for the consent dialog and forwards each text request to it.
 * getLanguage must run first: it picks the simplified Chinese set when its argument is "cn", and
 * otherwise maps the SDK's own language code to a locale class, falling back to English. Until
 * then every getter returns an empty string or an empty SpannableString, and setClickSpan does
 * nothing.
 */
package com.u8.sdk.language;

import android.content.Context;
import android.text.SpannableString;

import com.u8.sdk.U8SDK;

public class Language {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Language ourInstance = new Language();

    public static Language getInstance() {
        return ourInstance;
    }

    private LocalLanguage localLanguage;

    /**
     * language must not be null, because equals is called on it; any value other than "cn" defers
     * to the language set in U8SDK.
     */
    public void getLanguage(Context context, String language) {
        if (language.equals("cn")) {
            // Each call replaces the previous instance and drops any ClickSpan given to it, so
            // setClickSpan has to be called again after getLanguage.
            localLanguage = new SimpleChinese(context);
        } else {
            String language1 = U8SDK.getInstance().getLanguage();
            switch (language1) {
                case "zh-cn":
                    // 海外简体中文
                    localLanguage = new SimpleChineseOverSea(context);
                    break;
                case "ja-jp":
                    localLanguage = new Japanese(context);
                    break;
                case "ko-kr":
                    localLanguage = new Korean(context);
                    break;
                case "zh-tw":
                    localLanguage = new TraditionalChinese(context);
                    break;
                // Codes that match no case exactly, including ones that differ only in letter case
                // such as "JA-JP", get English.
                default:
                    localLanguage = new English(context);
                    break;
            }
        }
    }

    public String getTitle() {
        return localLanguage != null ? localLanguage.getTitle() : "";
    }

    public SpannableString getNoticeBody() {
        return localLanguage != null ? localLanguage.getBody() : new SpannableString("");
    }

    public String getAccept() {
        return localLanguage != null ? localLanguage.getConfirm() : "";
    }

    public String getCancel() {
        return localLanguage != null ? localLanguage.getCancel() : "";
    }

    public String getWebViewTitle() {
        return localLanguage != null ? localLanguage.getWebViewTitle() : "";
    }


    public String getNetWorkError() {
        return localLanguage != null ? localLanguage.getNetWorkError() : "";
    }

    public String getSysNotice() {
        return localLanguage != null ? localLanguage.getSystemNotice() : "";
    }

    public String getExit() {
        return localLanguage != null ? localLanguage.getExit() : "";
    }

    public String getReRead() {
        return localLanguage != null ? localLanguage.getReRead() : "";
    }

    public SpannableString getSysNoticeBody() {
        return localLanguage != null ? localLanguage.getConfirmExitText() : new SpannableString("");
    }

    /**
     * Ignored before getLanguage; the listener is not kept for a locale chosen later.
     */
    public void setClickSpan(ClickSpan clickSpan) {
        if (localLanguage != null) {
            localLanguage.setClickSpan(clickSpan);
        }
    }
}
