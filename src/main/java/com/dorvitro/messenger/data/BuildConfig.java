package com.dorvitro.messenger.data;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dorvitro.messenger.data";
  public static final String BUILD_TYPE = "release";
  public static final String DORVITRO_APP_KEY = "YOUR_DORVITRO_APP_KEY";
  public static final String VERSION_NAME = "appVersionName";
}
