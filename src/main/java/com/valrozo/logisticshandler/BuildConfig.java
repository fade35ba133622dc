package com.valrozo.logisticshandler;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wecare.handler";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "handler_ng";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.2";
}
