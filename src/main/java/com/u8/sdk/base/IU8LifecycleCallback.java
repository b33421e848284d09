/*
 * Lets a component receive the host Activity's lifecycle and result events, one method per event.
 * This includes activity results, configuration changes, back presses and permission results.
 */
package com.u8.sdk.base;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity 生命周期回调
 */
public interface IU8LifecycleCallback {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onNewIntent(Intent intent);
    void onRestart();
    void onDestroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onConfigurationChanged(Configuration newConfig);
    void onBackPressed();
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onCreate();
}
