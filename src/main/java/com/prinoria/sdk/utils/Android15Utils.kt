/*
 * Works out the usable screen width and height by subtracting window insets from the display
 * metrics on API level 35 and above, and sets how a window lays out around a display cutout. Both
 * size methods start from the raw size in the context's resources. Only on API 35+ do they
 * subtract insets, taken from WindowMetrics through a helper that treats any failure as no offset.
 * Cutout mode is written into layout params, and those params are then assigned back to the
 * window.
 */
package com.prinoria.sdk.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

object Android15Utils {
    @JvmStatic
    fun getAdapterWidth(context: Context): Int {
        // Example: a display 2400 pixels wide, with system bar insets of 0 left and 126 right and
        // cutout insets of 80 left and 0 right, gives an offset of 206 and a width of 2194.
        val screenWidth = context.resources.displayMetrics.widthPixels
        log("screenWidth:$screenWidth")
        var horizontalOffset = 0
        if (Build.VERSION.SDK_INT >= 35) {
            val windowMetrics = getCurrentWindowMetrics(context)
            if (windowMetrics != null) {
                // getInsetsIgnoringVisibility counts the bars even while they are hidden, so the
                // result does not change when the bars show or hide.
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                log("systemBarsInsets:$insets")

                val cutoutInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout())
                log("displayCutoutInsets:$cutoutInsets")
                val cutoutWidth = cutoutInsets.left + cutoutInsets.right
                horizontalOffset = insets.left + insets.right + cutoutWidth
            }
        }
        // Below API 35, or when the metrics are null, the offset stays 0 and the full display
        // width is returned.
        val adapterWidth = screenWidth - horizontalOffset
        log("getAdapterWidth $screenWidth-$horizontalOffset=$adapterWidth")
        return adapterWidth
    }

    @JvmStatic
    fun getAdapterHeight(context: Context): Int {
        val screenHeight = context.resources.displayMetrics.heightPixels
        var verticalOffset = 0
        if (Build.VERSION.SDK_INT >= 35) {
            val windowMetrics = getCurrentWindowMetrics(context)
            if (windowMetrics != null) {
                // Only navigation bars are counted vertically, so the status bar is not
                // subtracted, and a navigation bar placed at the side adds nothing here.
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                log("navigationBarsInsets:$insets")
                verticalOffset = insets.top + insets.bottom
            }
        }
        val adapterHeight = screenHeight - verticalOffset
        log("getAdapterHeight $screenHeight-$verticalOffset=$adapterHeight")
        return adapterHeight
    }

    private fun isGestureModeOn(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= 29 && Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) == 2
    }

    /**
     * Returns null on any Throwable, so callers fall back to a zero offset.
     */
    private fun getCurrentWindowMetrics(context: Context): WindowMetrics? {
        return try {
            // An Activity's own window manager reports that activity's window, and any other
            // context uses the system window service.
            if (context is Activity) {
                context.windowManager.currentWindowMetrics
            } else {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.currentWindowMetrics
            }
        } catch (ignore: Throwable) {
            null
        }
    }

    fun setWindowCutoutMode(window: Window?) {
        if (window == null)
            return
        val params: WindowManager.LayoutParams = window.attributes
        setLayoutParamsCutoutMode(params)
        // Assigning through the attributes setter is how the window is told to apply the changed
        // params.
        window.attributes = params
    }

    fun setLayoutParamsCutoutMode(params: WindowManager.LayoutParams) {
        // Below API 28 the cutout field does not exist, so the params are left alone; API 28 to 34
        // get SHORT_EDGES and API 35+ get ALWAYS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            } else {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    private fun log(msg: String) {
    }
}
