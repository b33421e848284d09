package com.prinoria.sdk.constant;

/**
 * Account-server environment; SDKUrl picks the base URL by it.
 */
public enum EnvType {
    DEV, STAGING, STABLE, PROD
}
