/*
 * Forwards each line from OkHttp's logging interceptor to LogHelper, behind a fixed prefix that
 * marks it as HTTP traffic.
 */
package com.quadavio.cloud.game.archive.base.http;

import com.quadavio.cloud.game.archive.base.utils.LogHelper;

import okhttp3.logging.HttpLoggingInterceptor;

class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        LogHelper.Log("HttpLogger++++++"+message);
    }

}
