/*
 * Measures a content view, wraps it in a non-focusable, transparent PopupWindow with immersive
 * system UI flags, and shows it centred below an anchor view. The caller gets the window back, so
 * it can dismiss it, and its listener runs on dismissal.
 */
package com.prinoria.sdk.utils.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow

object PopWindowUtils {
    fun show(anchorView: View, rootView: View, dismissListener: PopupWindow.OnDismissListener): PopupWindow {
        // Both specs are UNSPECIFIED with size 0, so the view reports the size it wants. The
        // centring below needs that measured width before the window is shown.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(0, 0),
            View.MeasureSpec.makeMeasureSpec(0, 0)
        )
        val actualWidth = rootView.measuredWidth
        rootView.measuredHeight

        // -2 is WRAP_CONTENT for width and height, and false makes the window non-focusable.
        val popWindow = PopupWindow(rootView, -2, -2, false)
        popWindow.setBackgroundDrawable(ColorDrawable(0))
        popWindow.setOnDismissListener(dismissListener)
        popWindow.isOutsideTouchable = false
        popWindow.contentView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // Centre the popup horizontally below the anchor
        val position = IntArray(2)
        anchorView.getLocationOnScreen(position)
        // Gravity 0 makes x and y absolute screen coordinates. For example, an anchor at x 100 and
        // 300 wide with a popup 200 wide gives x = 100 + 50 = 150.
        popWindow.showAtLocation(anchorView, 0, position[0] + (anchorView.width - actualWidth) / 2, position[1] + anchorView.height)
        return popWindow
    }
}
