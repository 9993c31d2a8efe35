/*
 * Holds one constant, TAG, a log tag string.
 */
package app.push2

object PushTokenConstants {

    const val TAG = "FimoPushTokenBinder"
}
