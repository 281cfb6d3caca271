package com.cybezo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cybezo.nbox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nboxNormal";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  public static final String FLAVOR_tier = "nbox";
  public static final boolean DEVELOP_DEBUG = false;
  public static final boolean WECHAT_SHARE_ENABLE = true;
  public static final boolean WXWORK_SHARE_ENABLE = false;
  public static final boolean DINGDING_SHARE_ENABLE = true;
  public static final boolean QQ_SHARE_ENABLE = true;
  public static final String FLAVOR_minApi = "normal";
  public static final String BUILD_NUMBER = "1634182289606";
}
