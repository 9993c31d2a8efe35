/*
 * getChannelID reads one application meta-data entry through the package manager and turns every
 * miss into "": a null context, a failed lookup, a missing meta-data bundle or a missing key.
 */
package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the app's manifest meta-data.
 */
object AppMetaDataUtil {

    private const val CHANNEL_KEY = "UMENG_CHANNEL"

    /** The market channel from the "UMENG_CHANNEL" meta-data, or "" when the manifest has none. */
    @JvmStatic
    fun getChannelID(context: Context?): String {
        context ?: return ""
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Any value type is accepted and turned into text, so an integer meta-data value of
            // 123 gives "123".
            info.metaData?.get(CHANNEL_KEY)?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
