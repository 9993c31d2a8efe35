package com.melvirex.vfly

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import app.pushsdk.api.config.PushCallback2

/**
 * Kept from shrinking so the binder below can still find this interface by name, and default
 * methods on it stay intact.
 */
@Keep
interface PushService{

    /**
     * init push
     */
    fun initPush(context: Context, callback: PushCallback2? = null)

    /**
     * bind uid
     */
    fun bindAccount(uid: String)

    /**
     * unbind uid
     */
    fun unBindAccount(uid: String?)

    /**
     * report push token
     */
    fun reportTokenToVFly()

    /**
     * clear push token
     */
    fun clearToken()

    /**
     * current push token, may be null
     */
    fun getToken(): String?


    /**
     * 解析intent中的push通知
     */
    fun parseYYPushNotification(intent: Intent): Boolean


    /**
     * action是否含有push标记
     */
    fun actionHasPushTag(action: String): Boolean

    /**
     * 处理全屏push的action
     */
    fun onScreenAction(context: Context, action: String)
}
