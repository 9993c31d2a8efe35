/*
 * A fresh instance is empty, with mode "all" and version 0. The copy constructor copies the three
 * collections one level deep, which is enough because their elements are immutable strings.
 */
package tv.athena.config.manager.data

import java.io.Serializable

/**
 * One business's configs as the config centre returns them; also what the cache file holds.
 * The copy constructor copies the maps, so a snapshot is not changed with the original.
 */
class ConfigResponse() : Serializable {
    var result: Int = 0
    var bssCode: String = ""
    var bssMode: String = "all"
    var bssVersion: Long = 0L
    var configs: MutableMap<String, String> = HashMap()
    var deletes: MutableList<String> = ArrayList()
    /**
     * Declared as a read-only Map but backed by a HashMap, and the copy keeps it that way.
     */
    var extendInfo: Map<String, String> = HashMap()

    constructor(other: ConfigResponse) : this() {
        result = other.result
        bssCode = other.bssCode
        bssMode = other.bssMode
        bssVersion = other.bssVersion
        configs = HashMap(other.configs)
        deletes = ArrayList(other.deletes)
        extendInfo = HashMap(other.extendInfo)
    }
}
