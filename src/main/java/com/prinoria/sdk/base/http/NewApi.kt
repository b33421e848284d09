/*
 * Builds JSON requests for email-change checks, identity verification, phone codes and test-device
 * binding, sends them to the remote base URL through HttpApi, and turns each reply into one
 * NewApiListener call. Public entry points fill a JSONObject, mostly with the current session
 * token plus fixed fields. Most then pass it to postApi as a body. The status check instead
 * flattens it into a query string for getApi. Both transport helpers end in handlerApiResponse,
 * which parses the body and chooses success, business error or network error from the transport
 * code and the response status.
 */
package com.prinoria.sdk.base.http

import android.content.Context
import com.prinoria.sdk.callback.GFSDKCallback
import com.prinoria.sdk.constant.SDKConfig
import com.prinoria.sdk.constant.SDKUrl
import com.prinoria.sdk.locale.ResourceHelper
import com.prinoria.sdk.module.login.bean.CurrentUser
import com.prinoria.sdk.utils.ULog
import com.prinoria.sdk.utils.Util
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

object NewApi {
    private const val TAG = "NewApi"

    /**
     * Paths relative to SDKUrl remoteUrl; getApi and postApi prepend the base URL by plain
     * concatenation, so each path starts with a slash.
     */
    private const val canChangeEmailUrl = "/user/info/v1/can_change_email"
    private const val authenticateUrl = "/user/info/v1/authenticate"
    private const val authenticateStatusUrl = "/user/info/v1/authenticate_status"
    private const val sendPhoneCodeUrl = "/general/v1/send_phone_code"
    private const val testDeviceBindUrl = "/user/info/v1/bind_device"

    @JvmStatic
    fun canChangeEmail(context: Context, callback: NewApiListener) {
        val jsonObject = JSONObject()
        try {
            // A JSONException from put is swallowed, so the request is still sent with whatever
            // keys were added before the failure.
            jsonObject.put("token", CurrentUser.sToken)
        } catch (e: JSONException) {
        }
        postApi(context, canChangeEmailUrl, jsonObject, callback)
    }

    @JvmStatic
    fun checkAuthenticateStatus(context: Context, callback: NewApiListener) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("token", CurrentUser.sToken)
            jsonObject.put("origin", 1)
        } catch (e: JSONException) {
        }
        // The same kind of fields travel as a query string instead of a body, e.g. token abc and
        // origin 1 give authenticateStatusUrl?token=abc&origin=1, in the order keys() returns
        // them.
        getApi(context, appendJsonToUrl(authenticateStatusUrl, jsonObject), callback)
    }

    @JvmStatic
    fun requestAuthenticate(
        context: Context,
        mobile: String,
        name: String,
        birth: String,
        code: String,
        callback: NewApiListener
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("token", CurrentUser.sToken)
            jsonObject.put("origin", 1)
            jsonObject.put("mobile", mobile)
            jsonObject.put("name", name)
            jsonObject.put("birth", birth)
            jsonObject.put("code", code)
            // The area code is fixed here whatever mobile is passed, the same value
            // sendVietnamPhoneCode uses.
            jsonObject.put("areaCode", "84")
            // False marks a real submission; skipAuthenticate posts to the same endpoint with skip
            // true and no personal fields.
            jsonObject.put("skip", false)
        } catch (e: JSONException) {
        }
        authenticate(context, jsonObject, callback)
    }

    @JvmStatic
    fun skipAuthenticate(context: Context, callback: NewApiListener) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("token", CurrentUser.sToken)
            jsonObject.put("origin", 1)
            jsonObject.put("skip", true)
        } catch (e: JSONException) {
        }
        authenticate(context, jsonObject, callback)
    }

    /**
     * Shared by requestAuthenticate and skipAuthenticate; only the skip flag and the fields
     * present in the body tell the two apart.
     */
    private fun authenticate(
        context: Context,
        jsonObject: JSONObject,
        callback: NewApiListener
    ) {
        postApi(context, authenticateUrl, jsonObject, callback)
    }

    @JvmStatic
    fun sendPhoneCode(
        context: Context,
        mobile: String,
        areaCode: String,
        type: Int,
        callback: NewApiListener
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("mobile", mobile)
            jsonObject.put("areaCode", areaCode)
            jsonObject.put("type", type)
        } catch (e: JSONException) {
        }
        postApi(context, sendPhoneCodeUrl, jsonObject, callback)
    }

    @JvmStatic
    fun sendVietnamPhoneCode(
        context: Context,
        mobile: String,
        callback: NewApiListener
    ) {
        // Fixes area code 84 and type 1 for sendPhoneCode.
        sendPhoneCode(context, mobile, "84", 1, callback)
    }

    /*****************内部方法*****************/
    private fun appendJsonToUrl(url: String, jsonObject: JSONObject): String {

        // Every value goes through optString, so numbers and booleans become text, e.g. origin 1
        // becomes "1"; keys and values are form-encoded as UTF-8, so a space turns into +.
        val queryParams = jsonObject.keys().asSequence().map { key ->
            val value = jsonObject.optString(key)
            val encodedKey = URLEncoder.encode(key, "UTF-8")
            val encodedValue = URLEncoder.encode(value, "UTF-8")
            "$encodedKey=$encodedValue"
        }.joinToString("&")

        // An existing query is extended with &. An empty object gives an empty queryParams and so
        // a URL ending in a bare ? or &.
        return if (url.contains("?")) {
            "$url&$queryParams"
        } else {
            "$url?$queryParams"
        }
    }

    private fun log(string: String) {
        ULog.i(TAG, string)
    }

    private fun error(string: String, throwable: Throwable?) {
        ULog.e(TAG, string, throwable)
    }

    private fun getApi(context: Context, url: String, callback: NewApiListener) {
        val realUrl = SDKUrl.getInstance().remoteUrl + url
        // the query string carries the session token, so it is kept out of the log
        val logUrl = realUrl.substringBefore("?")
        log("API(GET) start url:$logUrl")
        // The lambda gets the transport code and the raw body, and every outcome is routed through
        // handlerApiResponse.
        HttpApi.getInstance().sendGetRequest(realUrl) { iCode, sMessage ->
            log("API(GET) end url:$logUrl code:$iCode msg:$sMessage")
            handlerApiResponse(context, iCode, sMessage, callback)
        }
    }

    private fun postApi(
        context: Context,
        url: String,
        jsonObject: JSONObject,
        callback: NewApiListener
    ) {
        val realUrl = SDKUrl.getInstance().remoteUrl + url
        // params are not logged because they may carry the session token
        log("API(POST) start url:$realUrl")
        HttpApi.getInstance().sendPostRequest(jsonObject, realUrl) { iCode, sMessage ->
            log("API(POST) end url:$realUrl code:$iCode msg:$sMessage")
            handlerApiResponse(context, iCode, sMessage, callback)
        }
    }

    private fun handlerApiResponse(
        context: Context,
        iCode: Int,
        sMessage: String,
        callback: NewApiListener
    ) {
        // A body that cannot be parsed yields null, which falls back to status -1, empty msg and
        // empty data.
        val baseResponse = Util.getResponseFromJson(sMessage)
        val responseStatus = baseResponse?.status ?: -1
        val responseMsg = baseResponse?.msg ?: ""
        val responseData = baseResponse?.data ?: ""
        var jsonObject: JSONObject? = null
        try {
            // Data that is not a JSON object leaves jsonObject null, so onSuccess can receive
            // null.
            jsonObject = JSONObject(responseData)
        } catch (e: Throwable) {
            //ignore
        }
        // iCode is the transport result; only 0 lets the parsed status decide the outcome.
        when (iCode) {
            0 -> {
                when (responseStatus) {
                    0 -> {
                        callback.onSuccess(jsonObject)
                    }

                    -1 -> {
                        // Status -1 also covers an unparsable body; an empty message is replaced
                        // by "200" before the text lookup, and the code reported is always -1.
                        val msg = responseMsg.ifEmpty { "200" }
                        val message = ResourceHelper.getGfSdkNetworkError(context, msg)
                        callback.onNetworkError(-1, message)
                    }

                    else -> {
                        // 出错 onBizError
                        callback.onBizError(responseStatus, responseMsg)
                    }
                }
            }
            //客户端需要检查网络并重试
            1, 200, 100000, 200100 -> {
                // For these codes the raw body, not a parsed message, is handed to the error-text
                // lookup.
                val message = ResourceHelper.getGfSdkCheckNetworkError(context, sMessage)
                callback.onNetworkError(iCode, message)
            }

            else -> {
                //Retry later -> 3
                if (responseStatus == 3) {
                    callback.onBizError(responseStatus, responseMsg)
                } else {
                    //客户端需要检查HTTP协议并在稍后重试
                    val message = ResourceHelper.getGfSdkNetworkError(context, iCode.toString())
                    callback.onNetworkError(iCode, message)
                }
            }
        }

    }

    @JvmStatic
    fun bindTestDevice(
        context: Context, callback: GFSDKCallback
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("appCode", SDKConfig.APP_CODE)
            jsonObject.put("token", CurrentUser.sToken)
        } catch (e: JSONException) {
        }

        // Maps the three listener outcomes to GFSDKCallback result codes: success 400005 with an
        // empty message, business error 400006, network error 400007.
        postApi(context, testDeviceBindUrl, jsonObject, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                callback.onResult(400005, "")
            }

            override fun onNetworkError(code: Int, message: String) {
                callback.onResult(400007, message)
            }

            override fun onBizError(status: Int, message: String) {
                callback.onResult(400006, message)
            }
        })
    }
}
