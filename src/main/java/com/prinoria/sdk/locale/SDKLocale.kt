/*
 * Maps the SDK's lowercase language-country tags to Java Locale objects and supplies the Locale
 * for the language that LocaleManager currently reports. The tag constants double as the keys of
 * sdkLanguageAndroidLocaleMap, so each language needs both a constant and a map entry.
 * initSDKLanguage passes English (US) to LocaleManager unless SDKConst.isInitLan is already set.
 */
package com.prinoria.sdk.locale

import com.prinoria.sdk.constant.SDKConst
import java.util.Locale

object SDKLocale {
    const val SDK_LANGUAGE_TYPE_EN_US: String = "en-us"
    const val SDK_LANGUAGE_TYPE_ZH_CN: String = "zh-cn"
    const val SDK_LANGUAGE_TYPE_ZH_TW: String = "zh-tw"
    const val SDK_LANGUAGE_TYPE_JAPAN: String = "ja-jp"
    const val SDK_LANGUAGE_TYPE_KOREA: String = "ko-kr"
    const val SDK_LANGUAGE_TYPE_DE_DE: String = "de-de"
    const val SDK_LANGUAGE_TYPE_FR_FR: String = "fr-fr"
    const val SDK_LANGUAGE_TYPE_IT_IT: String = "it-it"

    const val SDK_LANGUAGE_TYPE_ES_MX: String = "es-mx"
    const val SDK_LANGUAGE_TYPE_PT_BR: String = "pt-br"

    const val SDK_LANGUAGE_TYPE_RU_RU: String = "ru-ru"
    const val SDK_LANGUAGE_TYPE_TH_TH: String = "th-th"
    const val SDK_LANGUAGE_TYPE_ID_ID: String = "id-id"
    const val SDK_LANGUAGE_TYPE_VI_VN: String = "vi-vn"


    /**
     * Languages without a ready-made Locale constant are built from ISO language and country
     * codes; for example, pt-br becomes Locale("pt", "BR"). zh-tw maps to the zh_TW constant.
     */
    private val sdkLanguageAndroidLocaleMap: Map<String, Locale> = mapOf(
        SDK_LANGUAGE_TYPE_EN_US to Locale.US,
        SDK_LANGUAGE_TYPE_ZH_CN to Locale.SIMPLIFIED_CHINESE,
        SDK_LANGUAGE_TYPE_ZH_TW to Locale.TRADITIONAL_CHINESE,
        SDK_LANGUAGE_TYPE_JAPAN to Locale.JAPAN,
        SDK_LANGUAGE_TYPE_KOREA to Locale.KOREA,
        SDK_LANGUAGE_TYPE_DE_DE to Locale.GERMANY,
        SDK_LANGUAGE_TYPE_FR_FR to Locale.FRANCE,
        SDK_LANGUAGE_TYPE_IT_IT to Locale.ITALY,
        SDK_LANGUAGE_TYPE_ES_MX to Locale("es", "MX"),
        SDK_LANGUAGE_TYPE_PT_BR to Locale("pt", "BR"),
        SDK_LANGUAGE_TYPE_RU_RU to Locale("ru", "RU"),
        SDK_LANGUAGE_TYPE_TH_TH to Locale("th", "TH"),
        SDK_LANGUAGE_TYPE_ID_ID to Locale("id", "ID"),
        SDK_LANGUAGE_TYPE_VI_VN to Locale("vi", "VN")
    )

    private fun mapSystemLocaleToSdkLanguage(systemLocale: Locale): String {
        val countryCodeArray = arrayOf("HK", "MO", "TW")

        var isContainsCountryCode = false
        if (systemLocale.language == "zh") {
            for (countryCode in countryCodeArray) {
                if (countryCode == systemLocale.country) {
                    isContainsCountryCode = true
                    break
                }
            }
        }
        if (isContainsCountryCode) {
            return "zh-tw"
        }
        if (systemLocale.language == "zh" && !countryCodeArray.contains(systemLocale.country)) {
            return "zh-cn"
        }

        var best: Map.Entry<String, Locale>? = null

        for (entry in sdkLanguageAndroidLocaleMap.entries) {
            if (systemLocale.language == entry.value.language && systemLocale.country == entry.value.country) {
                best = entry
                break
            }
        }

        val bestSdkLanguage = best?.key ?: "en-us"
        return bestSdkLanguage
    }

    @JvmStatic
    fun getLocaleWithLanguageType(): Locale {
        // Keys are matched exactly and case-sensitively, and any tag missing from the map falls
        // back to Locale.US. For example, zh-tw gives zh_TW, while ZH-CN or xx-yy give en_US.
        return sdkLanguageAndroidLocaleMap[LocaleManager.getInstance().getCurLanguage()] ?: Locale.US
    }

    @JvmStatic
    fun initSDKLanguage() {
        if (SDKConst.isInitLan) {
            return
        }
        LocaleManager.getInstance().initLanguage(SDK_LANGUAGE_TYPE_EN_US)
    }
}
