/*
 * Release build constants for the push package, plus push app ID and app key strings kept with the
 * usual build fields.
 */
package app.push2;

public final class PushBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pririvia.push";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GM";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
  public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
}
