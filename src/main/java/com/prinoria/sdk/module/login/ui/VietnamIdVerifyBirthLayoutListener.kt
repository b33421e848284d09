/*
 * After the first layout pass, stores the birth field's bottom edge on screen (its top Y plus its
 * height) in the fragment, then unregisters so it runs once.
 */
package com.prinoria.sdk.module.login.ui

import android.view.ViewTreeObserver
import android.widget.EditText

class VietnamIdVerifyBirthLayoutListener(
    private val editText: EditText,
    private val fragment: VietnamIdVerifyFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        editText.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val ints = IntArray(2)
        editText.getLocationOnScreen(ints)

        fragment.etBirthDialogPaddingTop = ints[1] + editText.height
    }
}
