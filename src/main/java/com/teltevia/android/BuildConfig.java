package com.teltevia.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.teltevia.android.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.1.9";
  /** The one server setting: a run or test points it elsewhere with -Dteltevia.server=http://127.0.0.1:PORT */
  public static final String SERVER_URL = System.getProperty("teltevia.server", "https://angler-hub.example");
  public static final String API_BASE_URL = SERVER_URL + "/api/1";
  public static final String FISH_STORE_AUTHORITY = "com.teltevia.app.AUTHORITY";
  public static final String IMAGES_BASE_URL = SERVER_URL;
  public static final String SITE_BASE_URL = "https://angler-hub.example/";
}
