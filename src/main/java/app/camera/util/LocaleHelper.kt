/*
 * Locale checks built from the default locale. getLocaleTag forms a language-country tag, and the
 * Chinese and language-type tests search that tag, lowercased, for substrings. isChinaRegion asks
 * CommonUtils for a country code and falls back on the simplified-Chinese check.
 */
package app.camera.util

import android.os.Build
import android.os.LocaleList
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.base.util.LanguageType
import java.util.Locale

object LocaleHelper {
    @JvmStatic
    fun getLocaleTag(): String {
        // From API 24 the first entry of the default locale list is used; earlier versions use
        // Locale.getDefault.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }
        return if (locale != null) {
            "${locale.language}-${locale.country}"
        } else {
            ""
        }
    }

    @JvmStatic
    fun getLanguageType(): LanguageType {
        var localeTag = getLocaleTag()
        localeTag = localeTag.lowercase(Locale.getDefault())
        // With substring tests, 'zh-cn' gives ZH, 'ja-jp' gives JP only through its country part,
        // and anything else, such as 'zh-tw', gives EN.
        return if (localeTag.contains("zh") && localeTag.contains("cn")) {
            LanguageType.ZH
        } else if (localeTag.contains("jp")) {
            LanguageType.JP
        } else LanguageType.EN
    }

    @JvmStatic
    fun isChineseLocale(): Boolean {
        val locale = getLocaleTag()
        val localeTag = locale.lowercase(Locale.getDefault())
        return localeTag.contains("zh") && localeTag.contains("cn")
    }

    @JvmStatic
    fun isChinaRegion(): Boolean {
        val country = CommonUtils.getCountryZipCode(RuntimeContext.getApplicationContext())
        return country.lowercase(Locale.getDefault())
            .contains("cn") || isSimplifiedChinese()
    }

    @JvmStatic
    fun isSimplifiedChinese(): Boolean {
        val language = Locale.getDefault().language
        val isChineseLanguage = Locale.SIMPLIFIED_CHINESE.language == language
        val script: CharSequence = Locale.getDefault().script
        // When a script is set, only 'Hans' counts; with no script, language 'zh' plus country
        // 'CN' counts as simplified.
        if (Build.VERSION.SDK_INT >= 21 && script.isNotEmpty()) {
            return isChineseLanguage && "Hans" == script
        }
        val country: CharSequence = Locale.getDefault().country
        return isChineseLanguage && Locale.SIMPLIFIED_CHINESE.country == country
    }

    @JvmStatic
    fun isNotChineseLocale(): Boolean {
        return !isChineseLocale()
    }
}
