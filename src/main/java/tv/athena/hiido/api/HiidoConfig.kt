/*
 * Holds settings for IHiidoService.init: app identity, channel, test server, listeners, and crash
 * monitoring, on by default.
 */
package tv.athena.hiido.api

import statis.sdk.core.api.ConfigStore
import statis.sdk.core.info.listener.Callback2

class HiidoConfig {
    var statisListener: ConfigStore? = null
    var isOpenCrashMonitor = true
    var actAdditionListener: Callback2? = null
    var appId: String? = null
    var appkey: String? = null
    var version: String? = null
    var fromChannel: String? = null
    var testServer: String? = null
}
