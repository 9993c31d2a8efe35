/*
 * Routes push SDK callbacks to payload-specific handlers, and falls back to the PushDelegate
 * fallback callback when none matches. For notification arrival, notification click and message
 * delivery, the payload bytes are decoded to a string. PayloadProcessor picks a handler by that
 * string, and the original arguments go to it or to the fallback. Intents go through
 * PushRouteResolver in the same way. Tokens are logged and recorded, third-party tokens are also
 * persisted, and then all are passed to the fallback.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import app.cache.CacheManager
import app.push.delegate.PushDelegate
import app.push.core.notification.PushTokenHelper
import app.push.core.notification.TokenStore
import push.dispatch.PayloadProcessor
import push.dispatch.PushRouteResolver
import push.style.DefaultPushCallback
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

class PushMsgProcessorDispatcher : DefaultPushCallback() {

    private val tag = "PushMsgrDispatcher"

    /**
     * Third-party tokens are also stored here by channel type, in addition to the cache entry that
     * saveToken writes.
     */
    private val tokenStore = TokenStore()
    private val callbackRegistry = PayloadProcessor()
    private val intentRouter = PushRouteResolver()

    /**
     * 记录推送消息日志
     * 包括消息ID、额外数据、通道类型和消息本文等信息的日志记录
     *
     * @param msgId 消息唯一标识符
     * @param channelType 推送通道类型
     * @param msgBody 消息本文内容
     * @param msgData 额外的消息数据
     */
    private fun logPushMessage(msgId: Long, channelType: String?, msgBody: ByteArray?, msgData: Map<String, String>?) {
        // The thread name is added only when a body exists; a null body is logged as "null".
        KLog.e(tag, "onPushMessageReceived got msg in yypushtest: msgid=$msgId,channelType = ${channelType}, msgbody = ${msgBody?.let { String(it) + ", thread name = " + Thread.currentThread().name }}")
        KLog.e(tag, "onPushMessageReceived//非自定义样式消息/透传/前台时的通知，通知栏显示业务端自行处理")
        msgData?.forEach {
            KLog.i(tag, "onPushMessageReceived msgData: key = ${it.key},value = ${it.value}")
        }
    }

    /**
     * 保存推送token到持久化存储
     *
     * @param channelType 推送通道类型
     * @param token 推送token（字节数组格式）
     */
    private fun saveToken(channelType: String?, token: ByteArray) {
        // Kotlin decodes the bytes as UTF-8. The channel type is unused, so every third-party
        // token goes under the same "pushToken" key.
        val tokenStr = String(token)
        PushDelegate.getContext()?.let {
            CacheManager.getInstance(it).putString("pushToken", tokenStr)
        }
    }

    override fun handleIntent(intent: Intent): Boolean {
        // When the resolver has no handler for the intent, the fallback's parseNotification
        // decides, and false is returned if there is no fallback either.
        return intentRouter.getHandler(intent)?.handleIntent(intent) ?: PushDelegate.getFallbackCallback()?.parseNotification(intent) ?: false
    }

    override fun onNotificationArrived(msgID: Long, payload: ByteArray?, channelType: String?, ctx: Context?, efoxType: Int) {
        // A null payload is dropped here, so neither a handler nor the fallback sees this
        // notification.
        payload?.let {
            val data = String(it)
            // The handler is picked by the decoded text, but it receives the raw payload bytes
            // unchanged.
            val handler = callbackRegistry.getHandler(data)
            if (handler == null) {
                PushDelegate.getFallbackCallback()?.onNotificationArrived(msgID, payload, channelType, ctx, efoxType)
            } else {
                handler.onNotificationArrived(msgID, payload, channelType, ctx, efoxType)
            }
        }
    }

    override fun onNotificationClicked(msgID: Long, payload: ByteArray?, channelType: String?, ctx: Context?, efoxType: Int) {
        KLog.i(tag, "${payload?.let { String(it) }}" + "channelType:" + channelType)
        // Dispatch works as on arrival; a null payload is logged as "null" above and then ignored.
        payload?.let {
            val data = String(it)
            val handle = callbackRegistry.getHandler(data)
            if (handle == null) {
                PushDelegate.getFallbackCallback()?.onNotificationClicked(msgID, payload, channelType, ctx, efoxType)
            } else {
                handle.onNotificationClicked(msgID, payload, channelType, ctx, efoxType)
            }
        }
    }

    /**
     * 处理收到的推送消息
     *
     * @param msgId 消息唯一标识符
     * @param msgBody 消息本文内容
     * @param channelType 推送通道类型
     * @param ctx 上下文
     * @param msgData 额外的消息数据
     */
    override fun onPushMessageReceived(msgId: Long, msgBody: ByteArray?, channelType: String?, ctx: Context?, msgData: MutableMap<String, String>?) {
        logPushMessage(msgId, channelType, msgBody, msgData)
        // Logging runs before this null check, so a message without a body is still logged along
        // with its msgData.
        msgBody?.let {
            val data = String(it)
            val handle = callbackRegistry.getHandler(data)
            if (handle == null) {
                PushDelegate.getFallbackCallback()?.onPushMessageReceived(msgId, msgBody, channelType, ctx, msgData)
            } else {
                handle.onPushMessageReceived(msgId, msgBody, channelType, ctx, msgData)
            }
        }
    }

    /**
     * 处理收到的推送token
     *
     * @param type 推送通道类型
     * @param token 推送token（字节数组格式）
     * @param isThirdPartyToken 是否为第三方token
     * @param ctx 上下文
     */
    override fun onTokenReceived(type: String?, token: ByteArray?, isThirdPartyToken: Boolean, ctx: Context?) {
        KLog.i(tag, "type:$type token:${token?.let { String(it) }} isThirdParty:$isThirdPartyToken")
        // The token work is wrapped in a heavy task run on CoroutinesTask.BG instead of running
        // inline in this callback.
        heavy {
            token?.let {
                val tkStr = String(it)
                PushTokenHelper.record(type, tkStr)
                // Every token is recorded with PushTokenHelper, but only third-party ones are also
                // written to the cache and to tokenStore.
                if (isThirdPartyToken) {
                    saveToken(type, it)
                    tokenStore.store(type, tkStr)
                }
                // The fallback hears of a token only when one is present, after the storing above.
                PushDelegate.getFallbackCallback()?.onTokenReceived(type, token, isThirdPartyToken, ctx)
            }
        }.runOn(CoroutinesTask.BG).run()
    }
}
