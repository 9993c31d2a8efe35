package imageloader;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.dralavo.imageloader";

    /**
     * Debug buildType
     */
    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    /**
     * empty string constant
     */
    public static final String EMPTY_VALUE = "";

    /**
     * int constant with a value of -1
     */
    public static final int UNSET_INT = -1;
}
