/*
 * Gives list item clicks the same 500 ms filter. Item clicks that pass are forwarded with all
 * their arguments to the abstract onClick, and clicks that come too soon are logged and dropped.
 * All items share one timer per listener instance.
 */
package com.prinoria.sdk.utils.ui

import android.view.View
import android.widget.AdapterView

import com.prinoria.sdk.utils.ULog

abstract class NoDoubleItemClick : AdapterView.OnItemClickListener {
    private val MIN_CLICK_DELAY_TIME = 500L
    private var lastClickTime: Long = 0

    private fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // lastClickTime starts at 0, so the first click always passes. Later clicks pass only once
        // 500 ms have gone by since the last click, whether or not that click was accepted.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            return false
        }
        lastClickTime = currentTime
        return true
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (isFastClick()) {
            ULog.i("NoDoubleItemClick", "onClick failed by fast click")
            return
        }
        onClick(parent, view, position, id)
    }

    abstract fun onClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    )
}
