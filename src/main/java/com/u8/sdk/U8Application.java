/*
 * Application base class that loads the native library RMS when the class loads and forwards each
 * application lifecycle callback to the U8SDK singleton.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 如需使用自定义Application需要集成此类
 */
public class U8Application extends Application{
			static {
				System.loadLibrary("RMS");
			}

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super, so the base context is already attached when the SDK receives it.
        U8SDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // onAppCreateAll runs before onAppCreate, and both run after the framework's own onCreate.
        U8SDK.getInstance().onAppCreateAll(this);
        U8SDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        U8SDK.getInstance().onTerminate(); 

    }
}
