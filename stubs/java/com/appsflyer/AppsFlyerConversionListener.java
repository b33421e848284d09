/*
 * Stand-in for the AppsFlyer SDK's conversion listener type (the code passes null for it).
 */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
