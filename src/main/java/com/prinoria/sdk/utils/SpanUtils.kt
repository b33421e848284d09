/*
 * Thin wrappers that put a bold or foreground-colour span over the range [left, right) of a
 * builder. Any Throwable from setSpan is logged through ULog.e and not rethrown, for example the
 * IndexOutOfBoundsException raised when right < left or either index lies past the text length.
 */
package com.prinoria.sdk.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

object SpanUtils {
    private const val TAG = "SpanUtils"

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    private fun error(msg: String, throwable: Throwable) {
        ULog.e(TAG, msg, throwable)
    }

    fun setStyleBoldSpan(spannableStringBuilder: SpannableStringBuilder, left: Int, right: Int) {
        try {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the range out
            // of the bold style.
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), left, right,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Throwable) {
            error("setStyleBoldSpan", e)
        }
    }

    fun setColorSpan(spannableStringBuilder: SpannableStringBuilder, highLightTextColor: Int, left: Int, right: Int) {
        try {
            spannableStringBuilder.setSpan(ForegroundColorSpan(highLightTextColor), left,
                right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Throwable) {
            error("setColorSpan", e)
        }
    }
}
