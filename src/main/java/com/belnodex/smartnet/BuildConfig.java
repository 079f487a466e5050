package com.belnodex.smartnet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnodex.powerrecharge";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "powerrecharge";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
