/*
 * Scales design sizes to the device using the longer or shorter of the width and height from
 * Android15Utils, and builds solid-colour drawables with rounded corners.
 */
package com.prinoria.sdk.utils.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable

import com.prinoria.sdk.utils.Android15Utils

import kotlin.math.max
import kotlin.math.min

object NewUI {
    private const val STANDARD_SCREEN_MAX_EDGE = 1920f

    private fun maxEdge(context: Context): Int {
        return max(Android15Utils.getAdapterWidth(context), Android15Utils.getAdapterHeight(context))
    }

    fun dp2Px(context: Context, designPixelSize: Float): Int {
        // The size is taken as a share of a 1920 reference edge and then truncated. For example,
        // 96 on a screen whose longer edge is 2400 gives 96 / 1920 * 2400 = 120.
        return (designPixelSize / STANDARD_SCREEN_MAX_EDGE * maxEdge(context)).toInt()
    }

    fun sp2Px(context: Context, spValue: Float): Float {
        // Text uses 850 as its reference edge and keeps the fraction, so 17 on a 1700 edge gives
        // 34.0.
        return spValue / 850f * maxEdge(context)
    }

    fun getRoundDrawable(cornerRadius: Int, color: Int): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setColor(color)
        gradientDrawable.cornerRadius = cornerRadius.toFloat()

        return gradientDrawable
    }

    fun minEdge(context: Context): Int {
        return min(Android15Utils.getAdapterWidth(context), Android15Utils.getAdapterHeight(context))
    }
}
