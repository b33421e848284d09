/*
 * Handles login outcomes about device limits by hiding the login page's dialog and showing a
 * follow-up dialog. In the two limit handlers, YES or CLOSE dismisses the dialog and routes back
 * to the login page, and every other choice opens customer service with empty parameters.
 * Test-device binding goes through two dialogs, a request and then a grant, and it keeps the
 * dialogs open so the user can try again.
 */
package com.prinoria.sdk.utils

import android.app.DialogFragment
import android.content.Context
import com.prinoria.sdk.GFSDK
import com.prinoria.sdk.base.http.NewApi
import com.prinoria.sdk.callback.GFSDKCallback
import com.prinoria.sdk.callback.LoginProxy
import com.prinoria.sdk.constant.SDKConst
import com.prinoria.sdk.module.login.LoginApi

object StatusCodeHandler {
    fun handlerGameDeviceBindNumLimit(context: Context, loginProxy: LoginProxy) {
        // hide() only hides the login dialog, so routeToLoginPage later has a page host to return
        // to.
        loginProxy.pageHost()?.dialog?.hide()
        DialogUtils.showGameDeviceNumReachMaxDialog(context) { type: SDKConst.DialogCallBackType?, dialog: DialogFragment ->
            if (type == SDKConst.DialogCallBackType.YES || type == SDKConst.DialogCallBackType.CLOSE) {
                dialog.dismissAllowingStateLoss()
                loginProxy.routeToLoginPage()
            } else {
                // The type is nullable here, so a null choice also falls through to customer
                // service.
                GFSDK.getInstance().openCustomerService(context, hashMapOf<String, Any>())
            }
        }
    }

    fun handlerTestDeviceBindNumLimit(context: Context, loginProxy: LoginProxy) {
        loginProxy.pageHost()?.dialog?.hide()
        DialogUtils.showTestDeviceNumReachMaxDialog(context) { type: SDKConst.DialogCallBackType?, dialog: DialogFragment ->
            if (type == SDKConst.DialogCallBackType.YES || type == SDKConst.DialogCallBackType.CLOSE) {
                dialog.dismissAllowingStateLoss()
                loginProxy.routeToLoginPage()
            } else {
                GFSDK.getInstance().openCustomerService(context, hashMapOf<String, Any>())
            }
        }
    }

    fun handlerTestDeviceBind(context: Context, testDeviceBindMaxNum: String, loginProxy: LoginProxy, callBack: GFSDKCallback) {
        loginProxy.pageHost()?.dialog?.hide()
        DialogUtils.showTestDeviceBindDialog(context, testDeviceBindMaxNum) { type: SDKConst.DialogCallBackType, bindAlertDialog: DialogFragment ->
            if (type == SDKConst.DialogCallBackType.YES) {
                DialogUtils.showTestDeviceBindConfirmDialog(context) { confirmType: SDKConst.DialogCallBackType, bindConfirmAlertDialog: DialogFragment ->
                    if (confirmType == SDKConst.DialogCallBackType.YES) {
                        // The loader is shown before the request starts. It is hidden first in the
                        // callback, whatever code comes back.
                        loginProxy.loadingShow()
                        NewApi.bindTestDevice(context) { code: Int, msg: String ->
                            loginProxy.loadingHide()
                            // Code 400005 closes both dialogs and then runs simpleGrant with the
                            // caller's callback. Any other code shows msg as a toast and leaves
                            // both dialogs on screen.
                            if (code == 400005) {
                                bindAlertDialog.dismissAllowingStateLoss()
                                bindConfirmAlertDialog.dismissAllowingStateLoss()
                                LoginApi.getInstance().simpleGrant(context, callBack)
                            } else {
                                Util.ToastMessage(context, msg)
                            }
                        }
                    } else {
                        // Declining the confirmation closes only that dialog and returns the user
                        // to the first binding dialog.
                        bindConfirmAlertDialog.dismissAllowingStateLoss()
                    }
                }
            } else {
                // Any non-YES answer on the first dialog abandons binding and returns to the login
                // page.
                bindAlertDialog.dismissAllowingStateLoss()
                loginProxy.routeToLoginPage()
            }
        }
    }
}
