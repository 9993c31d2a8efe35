/*
 * Reads the country code of the app's current locale from RuntimeInfo.sAppContext and logs it.
 */
package tv.athena.feedback.hide.common

import android.content.res.Configuration
import android.os.Build
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import java.util.Locale

internal object Util {

    /**
     * From Android N on, the first entry of the locale list; before that, the deprecated single
     * locale.
     */
    @Suppress("DEPRECATION")
    private fun getLocal(configuration: Configuration): Locale? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.locales[0]
    } else {
        configuration.locale
    }

    fun getSysCountry(): String {
        val context = RuntimeInfo.sAppContext
        val resources = context.resources
        val config = resources.configuration
        val local = getLocal(config)
        // Empty when no locale is found.
        val country = local?.country ?: ""
        KLog.i("FeedbackData.Builder", "country=$country")
        return country
    }
}
