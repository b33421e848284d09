/*
 * Holds one OkHttp client, built lazily with SDKConst.LONG_DURATION_TIMEOUT milliseconds for
 * connect, read and write. HttpApi sends every request through it.
 */
package com.prinoria.sdk.base.http;

import com.prinoria.sdk.constant.SDKConst;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The account SDK's one HTTP client; cancel() drops every request in flight.
 */
public class NetWorkService {
    private OkHttpClient mClient;

    private static class Holder {
        private static final NetWorkService INSTANCE = new NetWorkService();
    }

    private NetWorkService() {
    }

    public static NetWorkService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls still build only one client.
     */
    public synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(SDKConst.LONG_DURATION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(SDKConst.LONG_DURATION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(SDKConst.LONG_DURATION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return mClient;
    }

    public void cancel() {
        // The dispatcher cancels both queued and running calls, and each cancelled call ends in
        // HttpApi's onFailure.
        getClient().dispatcher().cancelAll();
    }
}
