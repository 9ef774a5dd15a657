package com.garretro.campalviper;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.garretro.campalviper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "VIPER";
  public static final String g_appname = "VIPER C3625";
  public static final String VERSION_NAME = "3.3.4";
  public static final int VERSION_CODE = 20240811;
  public static final boolean DEBUG = false;
  public static final int g_current_oem = 5;
}
