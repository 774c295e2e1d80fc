package com.dalrelin.playervd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrelin.playervd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "20190319";
  public static final boolean ENABLE_REST_LOG = false;
  public static final boolean ENABLE_STRICT_MODE = false;
  public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
}
