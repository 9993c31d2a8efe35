/*
 * Two mutable fields are set from outside through their setters and read back by the getters.
 * Every other value is computed on each call from Build, the locale, system properties or
 * RuntimeContext.
 */
package app.camera.util

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.pririvia.camera.base.app.RuntimeContext
import java.util.Locale

/**
 * Ids and facts about this app and device that requests carry. The stats device id (hdid) and the
 * client id are set once the SDKs that make them have started.
 */
object CommonUtils {

    /**
     * Null until setExtraInfo runs; in that case getDeviceId returns an empty string.
     */
    private var extraInfo: String? = null

    /**
     * Null until setClientId runs, and getClientId passes that null on.
     */
    private var clientId: String? = null

    @JvmStatic
    fun getExtraInfo(): String? = extraInfo

    @JvmStatic
    fun setExtraInfo(value: String?) {
        extraInfo = value
    }

    @JvmStatic
    fun getClientId(): String? = clientId

    @JvmStatic
    fun setClientId(value: String?) {
        clientId = value
    }

    /** The device id that uploads carry: the hdid, or "" before it is known. */
    @JvmStatic
    fun getDeviceId(): String = extraInfo ?: ""

    @JvmStatic
    fun getVersionName(): String = getAppVersionName(RuntimeContext.getAppContext())

    @JvmStatic
    fun getAppVersionName(context: Context): String = RuntimeContext.getAppVersionName(context) ?: ""

    /**
     * The package name is returned, so every process of the app gives the same value.
     */
    @JvmStatic
    fun processName(context: Context): String = context.packageName

    @JvmStatic
    fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"

    /**
     * Reads the http.agent system property, the platform's default user agent, and falls back to
     * an empty string when it is unset.
     */
    @JvmStatic
    fun getUserAgent(): String = System.getProperty("http.agent") ?: ""

    @JvmStatic
    fun getCountry(): String = Locale.getDefault().country

    /** The SIM's country code, else the locale's (upper case, e.g. "CN"). */
    @JvmStatic
    fun getCountryZipCode(context: Context): String {
        // With no telephony service or no SIM country, the locale is used instead: simCountryIso
        // "us" gives "US", and an empty one with locale country "GB" gives "GB".
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val iso = tm?.simCountryIso
        // Locale.ROOT keeps the upper-casing independent of the device language.
        return (if (iso.isNullOrEmpty()) getCountry() else iso).uppercase(Locale.ROOT)
    }
}
