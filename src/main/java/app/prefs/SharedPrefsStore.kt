/*
 * Implements PrefsStore as one shared object over a single private SharedPreferences file named by
 * PREFS_NAME. init must run before any other call, because until then the lateinit fields are
 * unset. The Res methods look up the resource string with appContext.getString and use its text as
 * the key, so putIntRes(id, 3) and getInt with that same text read and write one entry. Every
 * write goes through edit(), a single change, and then apply().
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsStore : PrefsStore {
    const val PREFS_NAME = "fimo_sp"

    private var initialized = false

    private lateinit var appContext: Context
    /**
     * Reading this before init throws UninitializedPropertyAccessException, which is why init has
     * to come first.
     */
    private lateinit var instance: SharedPreferences

    override fun getIntRes(resId: Int, def: Int): Int {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning def.
        return instance.getInt(appContext.getString(resId), def)
    }

    override fun getFloatRes(resId: Int, def: Float): Float {
        return instance.getFloat(appContext.getString(resId), def)
    }

    override fun putBooleanRes(resId: Int, value: Boolean) {
        // apply updates the in-memory values at once and writes to disk without blocking the
        // caller, so a following get already sees the new value.
        instance.edit().putBoolean(appContext.getString(resId), value).apply()
    }

    override fun clear() {
        instance.edit().clear().apply()
    }

    override fun getStringRes(resId: Int, defaultValue: String): String {
        // The elvis operator covers a null coming back from the platform getString, so callers
        // always receive a non-null String.
        return instance.getString(appContext.getString(resId), defaultValue) ?: defaultValue
    }

    override fun putIntRes(resId: Int, value: Int) {
        instance.edit().putInt(appContext.getString(resId), value).apply()
    }

    override fun putFloatRes(resId: Int, value: Float) {
        instance.edit().putFloat(appContext.getString(resId), value).apply()
    }


    /**
     * Stores the same entry putBoolean would, so the two calls are interchangeable.
     */
    override fun setBoolean(key: String, value: Boolean) {
        instance.edit().putBoolean(key, value).apply()
    }

    override fun getBoolean(key: String, def: Boolean): Boolean {
        return instance.getBoolean(key, def)
    }

    override fun getFloat(key: String, def: Float): Float {
        return instance.getFloat(key, def)
    }

    override fun getInt(key: String, def: Int): Int {
        return instance.getInt(key, def)
    }

    override fun getLong(key: String, def: Long): Long {
        return instance.getLong(key, def)
    }

    override fun getString(key: String, defaultValue: String): String {
        return instance.getString(key, defaultValue) ?: defaultValue
    }

    override fun putStringRes(resId: Int, value: String) {
        instance.edit().putString(appContext.getString(resId), value).apply()
    }

    override fun putLongRes(resId: Int, value: Long) {
        instance.edit().putLong(appContext.getString(resId), value).apply()
    }

    override fun getBooleanRes(resId: Int, def: Boolean): Boolean {
        return instance.getBoolean(appContext.getString(resId), def)
    }

    override fun getLongRes(resId: Int, def: Long): Long {
        return instance.getLong(appContext.getString(resId), def)
    }

    /**
     * Only the first call has any effect: a later call with a different context is ignored. The
     * context is stored as given and the file is opened in MODE_PRIVATE.
     */
    fun init(context: Context) {
        if (!initialized) {
            initialized = true
            appContext = context
            instance = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        instance.edit().putBoolean(key, value).apply()
    }

    override fun putFloat(key: String, value: Float) {
        instance.edit().putFloat(key, value).apply()
    }

    override fun putInt(key: String, value: Int) {
        instance.edit().putInt(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        instance.edit().putLong(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        instance.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        // Deletes a single key, whereas clear empties the whole file, including keys written
        // through the Res methods.
        instance.edit().remove(key).apply()
    }
}
