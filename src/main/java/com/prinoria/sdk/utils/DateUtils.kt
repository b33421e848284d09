package com.prinoria.sdk.utils

import com.prinoria.sdk.locale.LocaleManager
import com.prinoria.sdk.locale.SDKLocale
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {

    /**
     * Keys are lowercase language-region codes. Index 0 holds the date pattern and index 1 the
     * time pattern.
     */
    private val dateFormatMap = mapOf(
        "zh-cn" to arrayOf("yyyy/MM/dd", "HH:mm:ss"),
        "zh-tw" to arrayOf("yyyy/MM/dd", "HH:mm:ss"),
        "en-us" to arrayOf("yyyy-MM-dd", "HH:mm:ss"),
        "ja-jp" to arrayOf("yyyy/MM/dd", "HH:mm:ss"),
        "ko-kr" to arrayOf("yyyy. MM. dd", "HH:mm:ss"),
        "de-de" to arrayOf("dd.MM.yyyy", "HH:mm:ss"),
        "fr-fr" to arrayOf("dd/MM/yyyy", "HH:mm:ss"),
        "it-it" to arrayOf("dd/MM/yyyy", "HH:mm:ss"),
        "es-mx" to arrayOf("dd/MM/yyyy", "HH:mm:ss"),
        "pt-br" to arrayOf("dd/MM/yyyy", "HH:mm:ss"),
        "ru-ru" to arrayOf("dd.MM.yyyy", "HH:mm:ss"),
        "th-th" to arrayOf("dd/MM/yyyy", "HH:mm:ss"),
        "vi-vn" to arrayOf("dd/MM/yyyy", "HH:mm:ss"),
        "id-id" to arrayOf("dd/MM/yyyy", "HH:mm:ss")
    )

    /**
     * Formats a timestamp into a date and time string based on the current locale and whether
     * time information (HMS) should be included.
     *
     * @param timestamp The timestamp (in milliseconds) to be formatted.
     * @param includeHMS Whether to include time (hour, minute, second) in the formatted date and time.
     * @return The formatted date and time string.
     */
    @JvmStatic
    fun formatDate(timestamp: Long, includeHMS: Boolean): String {
        val curLocale = SDKLocale.getLocaleWithLanguageType()
        val dateTimeFormat = getCurrentDateFormat(includeHMS)

        // If formatting with the SDK locale throws, the same pattern is retried with the device
        // default locale. A second failure propagates to the caller.
        return try {
            SimpleDateFormat(dateTimeFormat, curLocale).format(timestamp)
        } catch (e: Throwable) {
            ULog.e("DateUtils", "formatDate $timestamp", e)
            SimpleDateFormat(dateTimeFormat, Locale.getDefault()).format(timestamp)
        }
    }

    @JvmStatic
    fun formatDateToYYYYMMDD(timestamp: Long): String {
        val curLocale = SDKLocale.getLocaleWithLanguageType()
        val dateTimeFormat = "yyyy-MM-dd"

        // The pattern is fixed whatever the language, and there is no fallback locale, so any
        // exception reaches the caller.
        return SimpleDateFormat(dateTimeFormat, curLocale).format(timestamp)
    }

    @JvmStatic
    fun getAllLanguageKeys(): Array<String> {
        return dateFormatMap.keys.toTypedArray()
    }

    @JvmStatic
    fun getCurrentDateFormat(includeHMS: Boolean = true): String {
        val curLanguage = LocaleManager.getInstance().getCurLanguage()
        return getDateFormat(curLanguage, includeHMS)
    }

    /**
     * Returns the date format string for the specified language and whether time (HMS) should be included.
     *
     * @param language The language code (e.g., "en-us", "zh-cn") for which the date format is required.
     * @param includeHMS Whether to include time (hour, minute, second) in the date format.
     * @return The date format string for the given language.
     */
    @JvmStatic
    fun getDateFormat(language: String, includeHMS: Boolean = true): String {
        // The lookup is an exact, case-sensitive match: "en-US" misses and gets "yyyy/MM/dd" plus
        // "HH:mm:ss".
        val dateFormatArray = dateFormatMap[language] ?: arrayOf("yyyy/MM/dd", "HH:mm:ss")
        val dateFormat = dateFormatArray[0]
        val timeFormat = dateFormatArray[1]
        return if (includeHMS) {
            "$dateFormat $timeFormat"
        } else {
            dateFormat
        }
    }

    /**
     * 根据出生日期判断是否已满 18 周岁。
     */
    @JvmStatic
    fun isAdult(birthDate: Calendar?): Boolean {
        // A null birth date counts as not adult.
        birthDate ?: return false
        val today = Calendar.getInstance()

        // The age is the year difference, minus one if this year's birthday (month and day) hasn't
        // come yet. Born 15 June: on 14 June eighteen years later, 18 - 1 = 17 gives false; on 15
        // June, 18 gives true.
        var age = today.get(Calendar.YEAR) - birthDate[Calendar.YEAR]
        if (!(today[Calendar.MONTH] > birthDate[Calendar.MONTH]
                    || today[Calendar.MONTH] == birthDate[Calendar.MONTH] && today[Calendar.DATE] >= birthDate[Calendar.DAY_OF_MONTH])
        ) {
            age--
        }

        return age >= 18
    }
}
