/*
 * Central holder of flags, preference key names, fixed hosts and URLs. Most values are
 * compile-time constants, while the getter-backed properties recompute on each read.
 */
package app.config2

import com.pririvia.camera.common.api.bean.Config

object ConfigConstants {
    const val FLAG_E = false
    const val FLAG_D = false
    const val DEFAULT_LIMIT = 999
    /**
     * Written as a literal rather than DEFAULT_LIMIT + 1, so changing one limit needs the other
     * changed by hand.
     */
    const val DEFAULT_LIMIT_PLUS_ONE: Int = 1000

    const val USER_REGISTER_TIME_BASE_LINE_KEY: String = "user_register_time_base_line"
    /**
     * 绑定手机弹窗出现次数限制
     */
    const val BIND_PHONE_DLG_COUNT_LIMIT_KEY: String = "bind_phone_dlg_count_limit"
    const val DOWNLOAD_PKG_URL_KEY: String = "key_download_pkg_url"
    const val TRIAL_TIMES_KEY = "sp_key_trail_times" ///< 用户点击可试用的次数

    const val POLAROID_URL = "https://mobile-cam.service-host.example/polaroid"
    const val BORDER_URL = "https://mobile.app-host.example/border"
    const val FRAME_URL = "https://mobile.app-host.example/frame"


    /**
     * Each read calls ConfigLoader.loadConfig, which parses the asset files again and returns a
     * fresh Config.
     */
    val config: Config
        get() = ConfigLoader.loadConfig()

    val appStoreUrl: String
        get() = APP_STORE_URL

    const val APP_STORE_URL: String = "https://android.myapp.com/myapp/detail.htm?apkName=com.pririvia.camera"

    /**
     * Forwards to SERVER_URL, whose getter reads the fimo.api.url system property on every access,
     * so setting the property at runtime affects later reads. When the property is unset, it falls
     * back to the fixed host.
     */
    val serverUrl: String
        get() = SERVER_URL

    val activityUrl: String
        get() = ACTIVITY_URL

    /**
     * 主要功能接口域名; the system property fimo.api.url (a base URL ending in "/") replaces both
     * hosts, e.g. with the stand-in server of stubs/apiserver.
     */
    val SERVER_URL: String get() = System.getProperty("fimo.api.url") ?: if (FLAG_D) {
        "https://server.service-host.example/"
    } else "https://server.service-host.example/"



    /**
     * activity相关接口
     */
    val ACTIVITY_URL: String get() = System.getProperty("fimo.api.url") ?: if (FLAG_D) {
        "https://cam-activity.service-host.example/"
    } else "https://cam-activity.service-host.example/"


    /**
     * FileProvider 的 authority
     */
    val fileProviderAuthority: String
        get() = FILE_PROVIDER_AUTHORITY

    /**
     * Exposes the preference key name, not a stored value.
     */
    val hdidResetTagKey: String
        get() = HDID_RESET_TAG_KEY

    const val FILE_PROVIDER_AUTHORITY: String = "com.pririvia.camera.fileProvider"

    /**
     * HDID是否需要重置的tag
     */
    const val HDID_RESET_TAG_KEY: String = "key_hdid_reset_tag"
}
