/*
 * Text view that turns hyphenation off and, on Android 10 and later, uses the high-quality
 * line-break strategy. Each constructor applies these settings after the base class constructor
 * has finished.
 */
package com.prinoria.sdk.base.ui

import android.content.Context
import android.graphics.text.LineBreaker
import android.os.Build
import android.util.AttributeSet

class NoBreakTextView : BaseGLTextView {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // The strategy is set only from API 29 on; older devices keep the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            breakStrategy = LineBreaker.BREAK_STRATEGY_HIGH_QUALITY
        }
        hyphenationFrequency = LineBreaker.HYPHENATION_FREQUENCY_NONE
    }
}
