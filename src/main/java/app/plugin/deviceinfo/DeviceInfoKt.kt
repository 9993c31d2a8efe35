/*
 * Top-level helpers that read device, locale and app package details from Android APIs for the
 * device-info channel. They share no state. Six of them catch exceptions, print the stack trace
 * and return null, an empty string or zero instead of throwing.
 */
package app.plugin.deviceinfo

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import java.util.Locale

/**
 * 获取手机型号
 */
fun getPhoneModel(): String {
    return Build.MODEL
}

/**
 * 获取设备id
 */
fun getDeviceId(context: Context): String? {
    return common.util.DeviceIdUtils.getDeviceId()
}

/**
 * 获取系统版本号
 */
fun getSysVerCode(): String {
    return Build.VERSION.SDK_INT.toString()
}

/**
 * 获取flutter业务版本号:需要在manifest中加标签
 * 如: <meta-data
 * android:name="flutter_biz_ver"
 * android:value="0.0.1"/>
 */
fun getFlutterBizVer(context: Context): String? {
    return try {
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA
        )
        // When the manifest declares no meta-data, metaData is null and this call throws. The
        // catch below then turns that into a null result.
        appInfo.metaData.getString("flutter_biz_ver")
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * 获取系统国家,如：中国此处返回CN
 */
fun getSysCountry(context: Context): String? {
    return try {
        val config = context.resources.configuration
        // From API 24 the configuration holds a locale list, and the first entry is the primary
        // locale. Older versions expose only the single locale field.
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        locale.country
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * 获取系统语言,如：中国此处返回zh
 */
fun getSysLanguage(context: Context): String? {
    try {
        val config = context.resources.configuration
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        return locale.language
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

/**
 * 获取app版本号
 */
fun getAppVerCode(context: Context): String {
    // Below API 28 only the int versionCode exists. It is widened to Long so both branches give
    // the same type, so 42 becomes "42" after toString.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            pi.versionCode.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    } else {
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            pi.longVersionCode
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }.toString()
}

/**
 * 获取app版本名
 */
fun getAppVerName(context: Context): String {
    return try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        pi.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}

/**
 * 获取app名称
 *
 * @return appName
 */
fun getAppName(context: Context): String {
    return try {
        val packageManager = context.packageManager
        val packageInfo = packageManager?.getPackageInfo(context.packageName, 0)
        return packageInfo?.applicationInfo?.run {
            // labelRes is the label's string resource id and is 0 when the label is not a
            // resource. In that case getString throws and the catch returns an empty string. The
            // inner return leaves the function directly, and a null package or application info
            // also yields an empty string.
            context.resources.getString(labelRes)
        } ?: ""
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
