package com.dz.mfxsydb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dz.mfxsydb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1010602;
  public static final String VERSION_NAME = "1.6.02.1010";
  public static final String CHANNEL_ID = "K801008";
  public static final String COMMIT_ID = "1096b91d";
  public static final String GIT_TAG = "git1";
  public static final boolean PAY_ENABLED = true;
  public static final boolean AD_ENABLED = true;
}
