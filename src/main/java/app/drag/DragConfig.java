package app.drag;

/**
 * Fixed build constants; DEBUG is always false here and VERSION_CODE is -1 with an empty
 * VERSION_NAME.
 */
public final class DragConfig {

  /** Whether this Application is debuggable. */
  public static final boolean DEBUG = false;

  /** The application id. */
  public static final String PACKAGE_NAME = "com.dralavo.draglayout";

  /**
   * Kept only as an alias; it always equals PACKAGE_NAME.
   */
  @Deprecated
  public static final String PACKAGE_ID = PACKAGE_NAME;

  /** Build type label. */
  public static final String BUILD_TYPE = "release";

  /** Build flavor. */
  public static final String FLAVOR = "";

  /** The version code of the application */
  public static final int VERSION_CODE = -1;

  /** The version name of the application */
  public static final String VERSION_NAME = "";
}
