package com.dorvitro.messenger.data.websocket;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dorvitro.messenger.data.websocket";
  public static final String BUILD_TYPE = "release";
  // Field from the project's or its dependencies' `BuildConfig` files.
  public static final String DORVITRO_APP_KEY = "YOUR_DORVITRO_APP_KEY";
}
