/*
 * Wraps View clicks so that a click arriving less than 500 ms after the previous one is logged and
 * dropped, and every other click reaches onNoDoubleClick. The timer is kept per listener instance.
 */
package com.prinoria.sdk.utils.ui

import android.view.View

import com.prinoria.sdk.utils.ULog

abstract class NoDoubleClick : View.OnClickListener {
    private val MIN_CLICK_DELAY_TIME = 500L
    private var lastClickTime: Long = 0

    private fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            return false
        }
        // Rejected clicks also reset the timer, so taps every 300 ms keep being dropped after the
        // first one.
        lastClickTime = currentTime
        return true
    }

    override fun onClick(v: View) {
        if (isFastClick()) {
            ULog.i("NoDoubleClick", "onClick failed by fast click")
            return
        }
        onNoDoubleClick(v)
    }

    abstract fun onNoDoubleClick(v: View)
}
