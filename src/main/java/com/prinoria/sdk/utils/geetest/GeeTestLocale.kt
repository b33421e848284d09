/*
 * Translates the current language tag from LocaleManager into the language code listed for it in
 * geeTestLanguageMap, and falls back to "eng" for any tag the map lacks.
 */
package com.prinoria.sdk.utils.geetest

import com.prinoria.sdk.locale.LocaleManager

object GeeTestLocale {
    private val geeTestLanguageMap = mapOf(
        "en-us" to "eng",
        "zh-cn" to "zho",
        "zh-tw" to "zho-tw",
        "ja-jp" to "jpn",
        "ko-kr" to "kor",
        "de-de" to "deu",
        "fr-fr" to "fra",
        "it-it" to "ita",
        "es-mx" to "spa",
        "pt-br" to "pon",
        "ru-ru" to "rus",
        "th-th" to "tha",
        "id-id" to "ind",
        "vi-vn" to "vie",
    )

    @JvmStatic
    fun getLocaleWithLanguageType(): String {
        // The lookup needs an exact match on the lower-case, hyphenated key, so a tag such as
        // "en-gb" or "EN-US" returns "eng".
        return geeTestLanguageMap[LocaleManager.getInstance().getCurLanguage()] ?: "eng"
    }
}
