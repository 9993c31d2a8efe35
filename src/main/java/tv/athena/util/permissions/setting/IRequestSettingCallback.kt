/*
 * Single no-argument callback, so no result from the settings screen is passed back.
 */
package tv.athena.util.permissions.setting

/**
 * Called when the user comes back from a settings screen.
 */
interface IRequestSettingCallback {

    fun onFromSettingReturn()
}
