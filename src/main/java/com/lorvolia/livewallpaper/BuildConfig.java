package com.lorvolia.livewallpaper;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lorvolia.livewallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 689;
  public static final String VERSION_NAME = "6.8.9";
  public static final String AdmobNativeID = "YOUR_ADMOB_NATIVE_ID";
  public static final String AdmobOpenID = "YOUR_ADMOB_OPEN_ID";
  public static final String PGAppId = "YOUR_PG_APP_ID";
  public static final String PGBannerId = "YOUR_PG_BANNER_ID";
  public static final String PGInsId = "YOUR_PG_INS_ID";
  public static final String PGOpenId = "YOUR_PG_OPEN_ID";
}
