/*
 * Release build constants for the photo view package, including a deprecated legacy application ID
 * with the same value as the current one.
 */
package app.photoview;

public final class PhotoViewBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.github.chrisbanes.photoview";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.github.chrisbanes.photoview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
