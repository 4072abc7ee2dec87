package com.vallenor.ctpcontrolmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.vallenor.ctpcontrolmobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2.0";
  public static final int VERSION_CODE = 42;
}
