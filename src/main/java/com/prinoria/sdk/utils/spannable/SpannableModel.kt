/*
 * Holds the text, colour and optional ClickableSpan that describe one styled piece of a spannable
 * string.
 */
package com.prinoria.sdk.utils.spannable

import android.text.style.ClickableSpan

data class SpannableModel(
    val text: String,
    val textColor: Int,
    val clickableSpan: ClickableSpan?
)
