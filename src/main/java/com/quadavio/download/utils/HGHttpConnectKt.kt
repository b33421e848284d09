package com.quadavio.download.utils

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The downloads' OkHttp client: a stalled connection ends in SocketTimeoutException. */
class HGHttpConnectKt {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    fun getOkHttpClient(): OkHttpClient = client
}
