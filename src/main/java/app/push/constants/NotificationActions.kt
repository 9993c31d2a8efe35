/*
 * Holds the action-name constant used as a statistics key for notification clicks.
 */
package app.push.constants

object NotificationActions {
    const val onNotificationClicked = "OnNotificationClicked"
}
