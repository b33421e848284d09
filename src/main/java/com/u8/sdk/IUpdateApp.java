/*
 * Declares one app-upgrade call that takes a key, a URL and a version.
 */
package com.u8.sdk;

public interface IUpdateApp {

    void updateApp(String key, String url, String version);
}
