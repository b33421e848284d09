package com.u8.sdk;

/**
 * Answer to U8UnityContext.requestPermission: true when every permission asked for was granted.
 */
public interface PermissionResultListener {
    void result(boolean allGranted);
}
