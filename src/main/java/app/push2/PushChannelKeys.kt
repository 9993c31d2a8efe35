/*
 * Returns fixed literal strings for both the app id and the app key.
 */
package app.push2

import app.pushsdk.api.config.ChannelKeyProvider

class PushChannelKeys : ChannelKeyProvider {
    override fun getAppId(): String {
        return "YOUR_APP_ID"
    }

    override fun getAppKey(): String {
        return "YOUR_APP_KEY"
    }
}
