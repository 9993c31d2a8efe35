/*
 * Declares a key-value preferences store for booleans, ints, longs, floats and strings. Each type
 * has two families of accessors: one keyed by a plain String, and a Res family keyed by an Int
 * resource id that the implementation turns into the key. Getters take a default that is returned
 * when nothing is stored, and clear and remove delete entries.
 */
package app.prefs

interface PrefsStore {
    fun getIntRes(resId: Int, def: Int): Int
    fun getFloatRes(resId: Int, def: Float): Float
    fun putBooleanRes(resId: Int, value: Boolean)
    fun clear()
    fun getStringRes(resId: Int, defaultValue: String): String
    fun putIntRes(resId: Int, value: Int)
    fun putFloatRes(resId: Int, value: Float)
    fun setBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, def: Boolean): Boolean
    fun getFloat(key: String, def: Float): Float
    fun getInt(key: String, def: Int): Int
    fun getLong(key: String, def: Long): Long
    fun getString(key: String, defaultValue: String): String
    fun putStringRes(resId: Int, value: String)
    fun putLongRes(resId: Int, value: Long)
    fun getBooleanRes(resId: Int, def: Boolean): Boolean
    fun getLongRes(resId: Int, def: Long): Long
    fun putBoolean(key: String, value: Boolean)
    fun putFloat(key: String, value: Float)
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putString(key: String, value: String)
    fun remove(key: String)
}
