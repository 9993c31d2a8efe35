/*
 * A singleton, made lazily, wraps one private SharedPreferences file. Writes go through apply, so
 * they return before the change reaches disk while reads see the new value at once.
 */
package tv.athena.util.pref

import android.content.Context
import android.content.SharedPreferences
import tv.athena.util.RuntimeInfo

/**
 * App-wide key/value settings kept in the SharedPreferences file "CommonPref".
 */
class CommonPref private constructor(private val pref: SharedPreferences) {

    companion object {
        private const val NAME = "CommonPref"

        @Volatile
        private var sInstance: CommonPref? = null

        /** Null until RuntimeInfo has the app context. */
        @JvmStatic
        fun instance(): CommonPref? {
            // Once the instance exists this path takes no lock; the volatile field makes the
            // published instance visible to other threads.
            sInstance?.let { return it }
            // Returns null instead of throwing while there is no app context; the instance is made
            // on the first call after the context is set.
            val context = RuntimeInfo.sAppContext ?: return null
            return synchronized(this) {
                // Checked again inside the lock, so two threads that both pass the first check
                // still build only one instance.
                sInstance ?: CommonPref(context.getSharedPreferences(NAME, Context.MODE_PRIVATE)).also { sInstance = it }
            }
        }
    }

    fun contain(key: String): Boolean = pref.contains(key)

    /**
     * A null value removes the key, as putString does with null.
     */
    fun put(key: String, value: String?) = pref.edit().putString(key, value).apply()

    fun getString(key: String): String? = pref.getString(key, null)

    fun putInt(key: String, value: Int) = pref.edit().putInt(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = pref.getInt(key, defValue)

    fun putBoolean(key: String, value: Boolean) = pref.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = pref.getBoolean(key, defValue)
}
