/*
 * The request code given to start is the one the caller later matches against the result.
 */
package tv.athena.util.permissions.setting

/**
 * A settings screen; start returns false when no screen could be opened.
 */
interface ISettingPage {

    fun start(requestCode: Int): Boolean
}
