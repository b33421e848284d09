package com.prinoria.sdk.callback;

/**
 * Unread customer-service messages: the count, or -1 with the reason when it can't be read.
 */
public interface GFSDKUnreadMessageCallback {
    void onUnreadMessageCount(int count, String msg);
}
