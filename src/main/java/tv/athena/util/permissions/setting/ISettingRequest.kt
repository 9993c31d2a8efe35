/*
 * onComeback returns the request so that it chains before start.
 */
package tv.athena.util.permissions.setting

/**
 * Opens the app's system settings page; the callback runs when the user comes back.
 */
interface ISettingRequest {

    fun onComeback(callback: IRequestSettingCallback): ISettingRequest

    fun start()
}
