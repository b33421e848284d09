package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * An application proxy named in the manifest meta-data (U8_APPLICATION_PROXY_NAME,
 * U8_Game_Application): U8Application hands it the Application's lifecycle.
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyCreate();

    void onProxyTerminate();
}
