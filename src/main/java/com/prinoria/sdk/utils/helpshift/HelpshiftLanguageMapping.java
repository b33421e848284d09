/*
 * Pairs each SDK language code with the code Helpshift expects. The lookup scans the constants in
 * declared order, ignoring case, so "ZH-CN" finds ZH_CN. Null or an unlisted code falls back to
 * EN_US.
 */
package com.prinoria.sdk.utils.helpshift;

/**
 * The customer-service language code for each SDK language; English for any other.
 */
public enum HelpshiftLanguageMapping {
    EN_US("en-us", "en"),
    ZH_CN("zh-cn", "zh-Hans"),
    ZH_TW("zh-tw", "zh-Hant"),
    JA_JP("ja-jp", "ja"),
    KO_KR("ko-kr", "ko"),
    DE_DE("de-de", "de"),
    FR_FR("fr-fr", "fr"),
    IT_IT("it-it", "it"),
    ES_MX("es-mx", "es"),
    PT_BR("pt-br", "pt"),
    RU_RU("ru-ru", "ru"),
    TH_TH("th-th", "th"),
    ID_ID("id-id", "id"),
    VI_VN("vi-vn", "vi");

    public final String sdkLanguage;
    public final String helpshiftLanguage;

    HelpshiftLanguageMapping(String sdkLanguage, String helpshiftLanguage) {
        this.sdkLanguage = sdkLanguage;
        this.helpshiftLanguage = helpshiftLanguage;
    }

    public static HelpshiftLanguageMapping getHelpshiftLanguageType(String sdkLanguage) {
        for (HelpshiftLanguageMapping mapping : values()) {
            // equalsIgnoreCase(null) is false, so a null language never matches and ends at EN_US.
            if (mapping.sdkLanguage.equalsIgnoreCase(sdkLanguage)) {
                return mapping;
            }
        }
        return EN_US;
    }
}
