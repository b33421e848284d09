/*
 * Probes the Play Store app and its background service. checkGooglePlayStoreStatus asks
 * PackageManager about the com.android.vending package and turns the answer into a
 * GooglePlayAppStatus. wakeGoogleService opens an Install Referrer connection, which the Play
 * Store serves, and reports the setup result to an optional listener. getFailedMsgFromCode turns a
 * non-OK response code into the text passed to onFailed.
 */
package com.prinoria.sdk.module.pay.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.prinoria.sdk.module.pay.bean.GooglePlayAppStatus
import com.prinoria.sdk.utils.ULog

object GooglePlayServiceUtil {
    private fun error(msg: String?, r: Throwable) {
        ULog.e("GooglePayLink", "[Util]:" + msg, r)
    }

    fun log(msg: String?) {
        ULog.i("GooglePayLink", "[Util]:" + msg)
    }

    private const val GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending"
    private const val START_CONNECTION_THROWABLE = -999

    fun checkGooglePlayStoreStatus(context: Context): GooglePlayAppStatus {
        return try {
            // The checks run in order, disabled first and then force-stopped, so a package that is
            // both reports DISABLE. An absent package reports UNINSTALL and any other error
            // reports UNKNOWN.
            val packageInfo =
                context.packageManager.getApplicationInfo(GOOGLE_PLAY_STORE_PACKAGE, 0)
            if (!packageInfo.enabled) {
                return GooglePlayAppStatus.GOOGLE_PLAY_APP_DISABLE
            }
            // 检查该应用是否被强制停止
            if ((packageInfo.flags and ApplicationInfo.FLAG_STOPPED) != 0) {
                return GooglePlayAppStatus.GOOGLE_PLAY_APP_FORCE_STOP
            }

            return GooglePlayAppStatus.GOOGLE_PLAY_APP_RUNNING
        } catch (e: PackageManager.NameNotFoundException) {
            GooglePlayAppStatus.GOOGLE_PLAY_APP_UNINSTALL
        } catch (r: Throwable) {
            error("checkGooglePlayStoreStatus Throwable", r)
            GooglePlayAppStatus.GOOGLE_PLAY_APP_UNKNOWN
        }
    }


    /**
     * Codes -1 and 1 to 3 are the Install Referrer library's failure responses. OK never reaches
     * here, and START_CONNECTION_THROWABLE is reported without this lookup.
     */
    private fun getFailedMsgFromCode(responseCode: Int): String {
        return when (responseCode) {
            -1 -> "Service Disconnected"
            1 -> "Service Unavailable"
            2 -> "Feature Not Supported"
            3 -> "Developer Error"
            else -> "Unknown Code:$responseCode"
        }
    }

    fun wakeGoogleService(context: Context?, listener: WakeGoogleServiceListener?) {
        log("tryToWakeGoogleService start")
        // context!! throws before the try block when context is null, so in that case the listener
        // gets no callback.
        val client: InstallReferrerClient =
            InstallReferrerClient.newBuilder(context!!).build()
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    log("tryToWakeGoogleService end, onInstallReferrerSetupFinished responseCode=$responseCode")
                    // On OK the connection is ended and onSuccess follows. Any other code reaches
                    // onFailed with its text; for example, code 2 arrives as (2, "Feature Not
                    // Supported").
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        // 成功关闭连接
                        client.endConnection()
                        listener?.onSuccess()
                    } else {
                        listener?.onFailed(responseCode, getFailedMsgFromCode(responseCode))
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    log("tryToWakeGoogleService end, onInstallReferrerServiceDisconnected")
                }
            })
        } catch (r: Throwable) {
            error("InstallReferrerClient startConnection Throwable", r)
            // The value -999 lies outside the library's response codes and marks a failure to
            // start the connection at all. The exception's text is used as the message.
            listener?.onFailed(START_CONNECTION_THROWABLE, r.toString() + "")
        }
    }
}
