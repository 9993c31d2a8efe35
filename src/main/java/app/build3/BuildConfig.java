package app.build3;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "zlc.season.downloadx";
    public static final String BUILD_TYPE = "release";
}
