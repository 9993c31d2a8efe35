/*
 * The regex checks must match the whole string; needsCustomFont instead scans each character for
 * the HAN script.
 */
package app.device

/**
 * Text checks: which texts need the bundled Latin font, and contact formats.
 */
object FontTextChecker {

    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    /** WeChat id: 6 to 20 letters, digits, _ or -, starting with a letter. */
    private val WECHAT_ID = Regex("^[A-Za-z][A-Za-z0-9_-]{5,19}$")

    /** A mobile number, which WeChat also takes as an alias. */
    private val WECHAT_ALIAS = Regex("^1\\d{10}$")

    /** True for non-empty text with no CJK character in it. */
    fun needsCustomFont(text: CharSequence?): Boolean {
        if (text.isNullOrEmpty()) return false
        // Latin letters, digits and punctuation give true; a single Han character anywhere, as in
        // "ok好", gives false.
        return text.none { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
    }

    fun isEmail(text: String): Boolean = EMAIL.matches(text)

    fun isWechatAccount(text: String): Boolean = WECHAT_ID.matches(text)

    fun isWechatAlias(text: String): Boolean = WECHAT_ALIAS.matches(text)
}
