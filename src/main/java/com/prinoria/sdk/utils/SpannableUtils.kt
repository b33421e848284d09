/*
 * Builds styled text by finding each model's text inside a main string and colouring it, adding
 * the model's ClickableSpan when there is one. Matches are searched in model order, and each
 * search tries to begin after the previous match, so repeated words mark successive occurrences.
 * An optional listener can also make the text before the first match clickable.
 */
package com.prinoria.sdk.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import com.prinoria.sdk.utils.spannable.SpannableModel

object SpannableUtils {
    
    private fun setSpan(lastSpanEndIndex: Int, spannableStringBuilder: SpannableStringBuilder, model: SpannableModel?): Int {
        // Searches from the start first. If that hit lies before the previous match's end, it
        // searches again from that end. With "a b a" and two models for "a", the first model
        // matches 0, which leaves the end at 1. The second model first finds 0, which is below 1,
        // so it searches again from 1 and gets 4. model!! throws when a null model is passed.
        var spanIndex = spannableStringBuilder.indexOf(model!!.text)
        if (spanIndex == -1) return -1 // 没有这个文案
        if (spanIndex < lastSpanEndIndex)
            spanIndex = spannableStringBuilder.indexOf(model.text, lastSpanEndIndex)
        if (spanIndex == -1) return -1
        // EXCLUSIVE_INCLUSIVE lets text inserted at the end of the match extend the span, but text
        // inserted at its start does not.
        spannableStringBuilder.setSpan(ForegroundColorSpan(model.textColor),
            spanIndex,
            spanIndex + model.text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        if (model.clickableSpan != null) {
            spannableStringBuilder.setSpan(model.clickableSpan,
                spanIndex,
                spanIndex + model.text.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return spanIndex
    }

    fun buildSpannableString(mainText: String, models: List<SpannableModel>): SpannableStringBuilder? {
        return buildSpannableString(mainText, models, null)
    }

    fun buildSpannableString(mainText: String, models: List<SpannableModel>, prefixTextClickListener: ClickableSpan?): SpannableStringBuilder? {
        val spannableStringBuilder = SpannableStringBuilder(mainText)
        if (models.isNotEmpty()) {
            // Starting at -1 means the first model's search is never pushed forward.
            var lastSpanEndIndex = -1
            for (i in models.indices) {
                val index = setSpan(lastSpanEndIndex, spannableStringBuilder, models[i])
                // After a miss, index is -1, so the previous end index is kept.
                if (index != -1) lastSpanEndIndex = index + models[i].text.length
                // The prefix span runs from 0 up to the first model's match. It is set only when
                // that first model is found, so a miss on model 0 leaves the prefix plain.
                if (i == 0 && index != -1 && prefixTextClickListener != null) {
                    spannableStringBuilder.setSpan(prefixTextClickListener, 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
        }
        return spannableStringBuilder
    }

    /*
    * 生成SpannableStringBuilder
    * clickableSpan可为空*/
    fun createSpannableStringBuilder(spannableModel: SpannableModel): SpannableStringBuilder {
        // Colours the whole text, and also makes all of it clickable when a span is supplied.
        val builder = SpannableStringBuilder(spannableModel.text)
        builder.setSpan(ForegroundColorSpan(spannableModel.textColor),
            0,
            spannableModel.text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableModel.clickableSpan?.let {
            builder.setSpan(it,
                0,
                spannableModel.text.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return builder
    }
}
