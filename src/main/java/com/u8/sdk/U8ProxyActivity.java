/*
 * Base for objects that receive an activity's lifecycle, new-intent, result and configuration
 * callbacks, built around a U8UnityContext; each hook is a no-op, so subclasses override only the
 * ones they need.
 */
package com.u8.sdk;

import android.content.Intent;
import android.content.res.Configuration;

public abstract class U8ProxyActivity {

    private U8UnityContext m_Context;
    public U8ProxyActivity(U8UnityContext context){
        this.m_Context = context;
    }

    public void onProxyStart(){}
	public void onProxyResume(){}
	public void onProxyRestart() {}
    public void onProxyStop() {}
    public void onProxyCreate(){}
    public void onProxyDestroy(){}
    public void onProxyNewIntent(Intent intent){}
    public void onProxyActivityResult(int requestCode, int resultCode, Intent data){}
	public void onProxyPause() {}
	public void onConfigurationChanged(Configuration newConfig) {}

}
