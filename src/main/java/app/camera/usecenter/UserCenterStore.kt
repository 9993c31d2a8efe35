/*
 * Keeps the signed-in user's id, token, name, avatar, phone, login type and subscription as
 * strings in a shared preference store, under keys that all share one prefix, and rebuilds a User
 * from them when asked. Every PrefsStore method is passed straight to SharedPrefsStore. The typed
 * getters and setters here therefore read and write the same storage as any other user of that
 * store. The subscription is kept as Gson JSON and parsed again on each read.
 */
package app.camera.usecenter

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription
import com.pririvia.camera.usecenter.api.bean.User
import com.google.gson.Gson
import app.prefs.PrefsStore
import app.prefs.SharedPrefsStore

object UserCenterStore : PrefsStore {

    /**
     * Prefix on every key below; it keeps these entries apart from other keys in the same backing
     * store.
     */
    const val KEY_PREFIX = "usercenter@"

    const val KEY_ID = KEY_PREFIX + "id"

    const val KEY_NAME = KEY_PREFIX + "Name"

    const val KEY_AVATAR = KEY_PREFIX + "avatar"

    const val KEY_PHONE = KEY_PREFIX + "phone"

    const val KEY_TOKEN = KEY_PREFIX + "token"

    const val KEY_LOGIN_TYPE = KEY_PREFIX + "LoginType"

    const val KEY_SUBSCRIPTION = KEY_PREFIX + "Subscription"

    /**
     * Backing store for this object. Every override delegates to it, and every typed accessor
     * reaches it through getString or putString.
     */
    private val preferences: PrefsStore = SharedPrefsStore

    fun getAvatar(): String {
        return getString(KEY_AVATAR, "")
    }

    fun setAvatar(value: String) {
        putString(KEY_AVATAR, value)
    }

    fun getId(): String {
        // A missing id reads back as "0", not as an empty string, so a check for an empty id does
        // not detect that none was stored.
        return getString(KEY_ID, "0")
    }

    fun setId(value: String) {
        putString(KEY_ID, value)
    }

    fun getLoginType(): String? {
        return getString(KEY_LOGIN_TYPE, "")
    }

    /**
     * A null login type is stored as an empty string, so getLoginType never actually returns null,
     * and null and "" read back the same.
     */
    fun setLoginType(loginType: String?) {
        putString(KEY_LOGIN_TYPE, loginType ?: "")
    }

    fun getName(): String {
        return getString(KEY_NAME, "")
    }

    fun setName(value: String) {
        putString(KEY_NAME, value)
    }

    fun getPhone(): String {
        return getString(KEY_PHONE, "")
    }

    fun setPhone(value: String) {
        putString(KEY_PHONE, value)
    }

    fun getSubscription(): UserSubscription? {
        // An absent entry reads as an empty string, and Gson's fromJson returns null for empty
        // input, so a subscription that was never set yields null.
        val subscriptionJson = getString(KEY_SUBSCRIPTION, "")
        return try {
            Gson().fromJson(subscriptionJson, UserSubscription::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun setSubscription(subscription: UserSubscription?) {
        // Gson turns a null subscription into the text "null", which fromJson later parses back to
        // null, so clearing round-trips.
        val subscriptionJson = try {
            Gson().toJson(subscription)
        } catch (e: Exception) {
            LogUtils.i("sp序列化UserSubscription失败")
            ""
        }
        putString(KEY_SUBSCRIPTION, subscriptionJson)
    }

    fun getToken(): String {
        return getString(KEY_TOKEN, "")
    }

    fun setToken(value: String) {
        putString(KEY_TOKEN, value)
    }

    fun getUser(): User {
        val subscription = getSubscription()
        // The subscribed flag comes from subscription?.valid and falls back to false when nothing
        // is stored or parsing fails. The subscription itself is passed alongside it, parsed again
        // by a second getSubscription call.
        return User(
            getId(),
            getToken(),
            getName(),
            getAvatar(),
            getPhone(),
            subscription?.valid ?: false,
            getLoginType(),
            getSubscription()
        )
    }

    /**
     * From here on, each PrefsStore member, including the resource-id variants, forwards its
     * arguments unchanged to preferences.
     */
    override fun getIntRes(resId: Int, defaultValue: Int): Int {
        return preferences.getIntRes(resId, defaultValue)
    }

    override fun getFloatRes(resId: Int, defaultValue: Float): Float {
        return preferences.getFloatRes(resId, defaultValue)
    }

    override fun putBooleanRes(resId: Int, value: Boolean) {
        preferences.putBooleanRes(resId, value)
    }

    /**
     * Delegated as-is; nothing here limits the clearing to keys carrying KEY_PREFIX.
     */
    override fun clear() {
        preferences.clear()
    }

    override fun getStringRes(resId: Int, defaultValue: String): String {
        return preferences.getStringRes(resId, defaultValue)
    }

    override fun putIntRes(resId: Int, value: Int) {
        preferences.putIntRes(resId, value)
    }

    override fun putFloatRes(resId: Int, value: Float) {
        preferences.putFloatRes(resId, value)
    }

    override fun setBoolean(key: String, value: Boolean) {
        preferences.setBoolean(key, value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun getFloat(key: String, defaultValue: Float): Float {
        return preferences.getFloat(key, defaultValue)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    /**
     * Every typed getter above funnels through this method, and every typed setter through
     * putString.
     */
    override fun getString(key: String, defaultValue: String): String {
        return preferences.getString(key, defaultValue)
    }

    override fun putStringRes(resId: Int, value: String) {
        preferences.putStringRes(resId, value)
    }

    override fun putLongRes(resId: Int, value: Long) {
        preferences.putLongRes(resId, value)
    }

    override fun getBooleanRes(resId: Int, defaultValue: Boolean): Boolean {
        return preferences.getBooleanRes(resId, defaultValue)
    }

    override fun getLongRes(resId: Int, defaultValue: Long): Long {
        return preferences.getLongRes(resId, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.putBoolean(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        preferences.putFloat(key, value)
    }

    override fun putInt(key: String, value: Int) {
        preferences.putInt(key, value)
    }

    override fun putLong(key: String, value: Long) {
        preferences.putLong(key, value)
    }

    override fun putString(key: String, value: String) {
        preferences.putString(key, value)
    }

    override fun remove(key: String) {
        preferences.remove(key)
    }

}
