package com.u8.sdk;

/**
 * An application proxy that is also told, before every proxy's onProxyCreate, that the
 * Application is being created.
 */
public interface IFullApplicationListener extends IApplicationListener {
    void onProxyCreateAll();
}
