package tv.athena.hiido.api

import h.e0.d.a.i_2
import h.e0.d.d.k.a_2

/**
 * Settings holder with crash monitoring on by default, while every other field stays null until
 * set.
 */
class HiidoConfig {
    var statisListener: i_2? = null
    var isOpenCrashMonitor = true
    var actAdditionListener: a_2? = null
    var appId: String? = null
    var appkey: String? = null
    var version: String? = null
    var fromChannel: String? = null
    var testServer: String? = null
}
