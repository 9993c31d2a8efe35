/*
 * onDialogShowChanged reports whether the dialog appeared, and onDialogClosed reports that it
 * closed.
 */
package app.core.subscribe

/**
 * Told when the subscription dialog opened from the start screen is shown, or not shown, and when
 * it closes.
 */
interface SubscribeCallback {
    fun onDialogClosed()

    fun onDialogShowChanged(show: Boolean)
}
