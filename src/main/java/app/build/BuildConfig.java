package app.build;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.yy.android.ofcamerarender";
	public static final String BUILD_TYPE = "release";
	// Fields from default config.
	public static final int VERSION_CODE = 1103;
	public static final String VERSION_NAME = "1.0.14.1-SNAPSHOT";
}
