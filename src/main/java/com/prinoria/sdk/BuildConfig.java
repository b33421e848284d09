package com.prinoria.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.prinoria.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_CONFIG = "";
  public static final boolean ENABLE_LONG_TOAST = false;
  public static final int VERSION_CODE = 1200;
  public static final String VERSION_NAME = "1.20.0";
}
