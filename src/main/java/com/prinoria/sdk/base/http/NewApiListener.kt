/*
 * Receives a NewApi outcome; handlerApiResponse calls exactly one method per reply.
 */
package com.prinoria.sdk.base.http

import org.json.JSONObject

interface NewApiListener {

    fun onSuccess(jsonObject: JSONObject?)
    fun onBizError(status: Int, msg: String)
    fun onNetworkError(code: Int, msg: String)
}
