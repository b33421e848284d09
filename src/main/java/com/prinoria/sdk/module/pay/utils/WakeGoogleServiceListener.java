package com.prinoria.sdk.module.pay.utils;

/**
 * Result of GooglePlayServiceUtil.wakeGoogleService: the Play services connection came up, or the
 * install referrer response code (or -999 when startConnection threw) with its message.
 */
public interface WakeGoogleServiceListener {
    void onSuccess();

    void onFailed(int code, String msg);
}
