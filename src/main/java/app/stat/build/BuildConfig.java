package app.stat.build;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belviren.statissdk";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 22L;
  public static final String VERSION_NAME = "1.0.7-marki";
}
