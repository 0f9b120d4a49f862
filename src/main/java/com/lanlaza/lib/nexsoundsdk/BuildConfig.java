package com.lanlaza.lib.nexsoundsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanlaza.lib.nexsoundsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "3.0.0";
  // Fields from build type: release
  public static final String buildType = "Release";
  public static final String code = "9";
  public static final String version = "3.0.0";
}
