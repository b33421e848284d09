package com.prinoria.sdk;

import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.prinoria.sdk.base.http.NetWorkService;
import com.prinoria.sdk.config.SDKLocalConfig;
import com.prinoria.sdk.constant.SDKConst;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.Dispatcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a new game process starts with, for tests that share one JVM (and the SDK's singletons)
 * with the test classes before them.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    /**
     * Lets the SDK's requests an earlier test left on their way land (a late answer would reach
     * this test's SDK), then clears the state a new process would not have and, as Android does
     * when a process starts, creates each content provider the app declares (Robolectric creates
     * one only when it is first asked for).
     */
    public static void start() throws Exception {
        Dispatcher calls = NetWorkService.getInstance().getClient().dispatcher();
        long end = System.currentTimeMillis() + 60000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        GameSDKImpl.getInstance().onDestroy();
        SDKConst.isInit = false;
        SDKConst.isNeedConfig = true;
        // the local config as before its first read (an earlier test may have ended before its read landed)
        for (Field f : SDKLocalConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            for (String authority : provider.authority.split(";")) {
                ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
                if (client != null) {
                    client.close();
                }
            }
        }
    }

    /** Waits for init's read of the local config (a thread, then the main looper) to land. */
    public static void localConfigRead() throws Exception {
        Field loading = SDKLocalConfig.class.getDeclaredField("isLoading");
        loading.setAccessible(true);
        long end = System.currentTimeMillis() + 60000;
        while ((boolean) loading.get(null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("the local config was not read", !(boolean) loading.get(null));
    }
}
