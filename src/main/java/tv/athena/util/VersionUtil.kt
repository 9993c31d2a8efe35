/*
 * getLocalVer wraps the name from getAppVersionName in Ver, which can also give it without a
 * trailing "-SNAPSHOT", so "1.2.0-SNAPSHOT" becomes "1.2.0".
 */
package tv.athena.util

import android.content.Context

/**
 * The installed app's version.
 */
object VersionUtil {

    class Ver(val versionName: String) {
        /** The version name without a "-SNAPSHOT" suffix. */
        val versionNameWithoutSnapshot: String
            get() = versionName.removeSuffix("-SNAPSHOT")
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String = try {
        // A package manager failure and a null versionName both give "".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getLocalVer(context: Context): Ver = Ver(getAppVersionName(context))
}
