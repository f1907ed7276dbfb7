package com.valleto.classes.valleto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valleto.classes.valleto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "4.1.1";
  public static final boolean LOG_DEBUG = true;
  public static final boolean U_DEBUG = false;
}
