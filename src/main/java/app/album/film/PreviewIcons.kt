package app.album.film

import app.camera.util.LocaleHelper
import app.device.AppPreferences
import com.pririvia.camera.album.R

/**
 * 预览按钮图标管理器
 *
 * Preview Button Icon Manager
 *
 * 提供预览底栏、制作底栏按钮的图标资源获取。
 *
 * Provides icon resources for preview bottom bar and make bottom bar buttons.
 */
object PreviewIcons {

    /**
     * 获取预览禁用图标
     *
     * Get preview disable icon
     *
     * @return 预览禁用图标资源 ID / Preview disable icon resource ID
     */
    fun getPreviewDisableIcon(): Int {
        // 读取样式，结果未使用
        AppPreferences.instance.lordeVoBtnStyle
        // The style preference is read here, but the icon returned never depends on it.
        return R.mipmap.album_preview_disable
    }

    /**
     * 获取制作禁用图标
     *
     * Get make disable icon
     *
     * @return 制作禁用图标资源 ID / Make disable icon resource ID
     */
    fun getMakeDisabledIcon(): Int {
        // Only a tag containing both "zh" and "cn" selects the Chinese artwork; every other locale
        // gets the "_en" variant.
        val isCN = LocaleHelper.isChineseLocale()
        AppPreferences.instance.lordeVoBtnStyle
        return if (isCN) {
            R.mipmap.album_preview_make_disable
        } else {
            R.mipmap.album_preview_make_en_disable
        }
    }

    /**
     * 获取制作图标
     *
     * Get make icon
     *
     * @return 制作图标资源 ID / Make icon resource ID
     */
    fun getMakeIcon(): Int {
        // Same locale rule as the disabled icon, so the enabled and disabled make icons always
        // match in language.
        val isCN = LocaleHelper.isChineseLocale()
        AppPreferences.instance.lordeVoBtnStyle
        return if (isCN) {
            R.mipmap.album_preview_make
        } else {
            R.mipmap.album_preview_make_en
        }
    }

    /**
     * 获取预览图标
     *
     * Get preview icon
     *
     * @return 预览图标资源 ID / Preview icon resource ID
     */
    fun getPreviewIcon(): Int {
        AppPreferences.instance.lordeVoBtnStyle
        return R.mipmap.album_preview
    }

    /**
     * 记录样式标识
     *
     * Records the current style identifier.
     *
     * @param flag 样式标识 / Style flag
     */
    fun recordFlag(flag: String) {
        // Stores the flag that the icon getters read; it does not change which icon they return.
        AppPreferences.instance.lordeVoBtnStyle = flag
    }
}
