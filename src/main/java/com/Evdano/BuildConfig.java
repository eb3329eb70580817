package com.Evdano;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.Evdano";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.64";
  public static final int VERSION_CODE = 29;
}
