/*
 * After the first layout pass, stores the form body's height and on-screen top Y in the fragment,
 * then unregisters so it runs once; the date popup is sized from these.
 */
package com.prinoria.sdk.module.login.ui

import android.view.ViewTreeObserver
import android.widget.LinearLayout

class VietnamIdVerifyBodyLayoutListener(
    private val layout: LinearLayout,
    private val fragment: VietnamIdVerifyFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

        fragment.bodyViewHeight = layout.height

        val ints = IntArray(2)
        layout.getLocationOnScreen(ints)

        fragment.bodyViewY = ints[1]
    }
}
