package h.h.wechat;

/**
 * These are compile-time constants, so code that reads them inlines the values when it is
 * compiled.
 */
public final class WechatConfig {
  public static final boolean DEBUG = false;
  public static final String APP_PACKAGE = "com.zenmeto.wechat";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "GM";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  /** WeChat open-platform app id and secret; the WeChat host is a stand-in here, so any non-empty pair serves. */
  public static final String APP_ID = "wx0000000000000000";
  public static final String APP_SECRET = "0";
}
