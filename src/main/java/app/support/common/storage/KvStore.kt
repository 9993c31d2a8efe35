/*
 * Caches one KvStore per group name in a concurrent map, each wrapping the preferences file
 * kv_<name>; the default group is named default. Writes use apply, so they return before reaching
 * disk, while later reads in this process already see them.
 */
package app.support.common.storage

import android.content.Context
import android.content.SharedPreferences
import tv.athena.util.RuntimeInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Key-value store in named groups, each kept in its own preferences file. A missing key reads as
 * false or "" unless a default is given.
 */
class KvStore private constructor(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = prefs.getBoolean(key, defValue)

    /**
     * prefs.getString returns a nullable String, so the elvis gives defValue whenever it yields
     * null.
     */
    fun getString(key: String, defValue: String = ""): String = prefs.getString(key, defValue) ?: defValue

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) = putBoolean(key, value)

    companion object {
        private const val DEFAULT_GROUP = "default"
        private val groups = ConcurrentHashMap<String, KvStore>()

        /**
         * Needs RuntimeInfo's context, which the application sets before anything else runs.
         */
        @JvmStatic
        fun group(name: String): KvStore = groups.getOrPut(name) {
            // e.g. group("camera") opens kv_camera. The !! throws if RuntimeInfo.sAppContext is
            // still null, and getOrPut keeps only one instance per name.
            KvStore(RuntimeInfo.sAppContext!!.getSharedPreferences("kv_$name", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun defaultStore(): KvStore = group(DEFAULT_GROUP)

        @JvmStatic
        fun getInstance(): KvStore = defaultStore()

        @JvmStatic
        fun getInstance(name: String): KvStore = group(name)
    }
}
