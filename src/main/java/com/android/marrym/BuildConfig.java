package com.android.marrym;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.marrym";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "marrymebaidu";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.2.3";
}
