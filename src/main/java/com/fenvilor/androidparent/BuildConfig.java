package com.fenvilor.androidparent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvilor.androidparent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "external";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "1.0.29";
  public static final boolean ENABLE_CRASH_LOGGING = true;
  public static final boolean LOG_TO_FILE = false;
}
