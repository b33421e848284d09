/*
 * Handles the result of the skip request. On either error it hides the loading indicator and shows
 * the message as a toast, leaving both dialogs open. On success it closes the skip confirmation,
 * then the verification fragment, and reports result 0 to that fragment's callback.
 */
package com.prinoria.sdk.module.login.ui

import android.app.DialogFragment

import com.prinoria.sdk.base.http.NewApiListener
import com.prinoria.sdk.utils.Util

import org.json.JSONObject

class VietnamIdVerifySkipListener(
    private val fragment: VietnamIdVerifyFragment,
    private val dialogFragment: DialogFragment
) : NewApiListener {

    override fun onBizError(status: Int, msg: String) {
        fragment.loadingHide()
        Util.ToastMessage(fragment.activity, msg)
    }

    override fun onNetworkError(errCode: Int, message: String) {
        fragment.loadingHide()
        Util.ToastMessage(fragment.activity, message)
    }

    override fun onSuccess(jsonObject: JSONObject?) {
        fragment.loadingHide()

        dialogFragment.dismissAllowingStateLoss()
        fragment.dismissAllowingStateLoss()

        fragment.mCallback?.onFragmentResult(0, null)
    }
}
