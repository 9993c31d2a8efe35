/*
 * Release build constants for the lib package, with debugging off and its application ID, flavor
 * and version fields.
 */
package app.lib;

public final class LibBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pririvia.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GM";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
