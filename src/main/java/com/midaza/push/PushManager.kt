/*
 * A singleton front for BasePush. init2 sets the registration type and a RegistChannelLogger,
 * hands BasePush to the Hms, Oppo and Vivo registrars, then calls BasePush.init with the channel
 * keys and the single PushMsgProcessorDispatcher. That same dispatcher later answers
 * handlePushIntent, so SDK events and notification taps reach one object. The other methods
 * forward to BasePush, PushTokenHelper and PushDelegate and log what they return.
 */
package com.midaza.push

import android.content.Context
import android.content.Intent
import app.push.EmptyPushTokenCallback
import app.push.RegistChannelLogger
import app.push.core.notification.PushTokenHelper
import app.push.delegate.PushDelegate
import app.pushsdk.api.config.PushCallback2
import com.midaza.push.processor.PushMsgProcessorDispatcher
import com.yy.pushsvc.BasePush
import com.yy.pushsvc.newregist.RegisterType
import com.yy.pushsvc.register.RegisterHms
import com.yy.pushsvc.register.RegisterOppo
import com.yy.pushsvc.register.RegisterVivo
import tv.athena.klog.api.KLog

/**
 * The app's entry to the push SDK (BasePush, which drives YYPushManager): registers the vendor
 * channels, hands every push event to PushMsgProcessorDispatcher, binds accounts and reports tokens.
 */
object PushManager {

    private const val TAG = "PushManager"

    private val dispatcher = PushMsgProcessorDispatcher()

    /**
     * The registration type of the config picks who gets push events: 0 the SDK only, 1 the app
     * only, 2 both.
     */
    fun init2(context: Context, callback: PushCallback2?) {
        val push = BasePush.getInstance()
        val types = RegisterType.values()
        // A null callback gives index 0, and any value outside the enum is clamped to its first or
        // last entry, so -1 picks the first RegisterType.
        push.setRegistType(types[(callback?.getRegType() ?: 0).coerceIn(0, types.size - 1)])
        push.setIRegistChannel(RegistChannelLogger())
        RegisterHms.getInstance().init(push)
        RegisterOppo.getInstance().init(push)
        RegisterVivo.getInstance().init(push)
        val keys = callback?.getChannelKeys()
        // Without a callback or keys, empty strings go in as app id and app key.
        push.init(context, EmptyPushTokenCallback(), keys?.getAppId() ?: "", keys?.getAppKey() ?: "", dispatcher)
        KLog.i(TAG, "init2 regType:${callback?.getRegType()}")
    }

    fun bindAccount2(uid: String) {
        val result = BasePush.getInstance().bindAccount(uid, 0, "")
        KLog.i(TAG, "bindAccount2 uid:$uid result:$result")
    }

    fun unbindAccount(userId: String?) {
        val result = BasePush.getInstance().unBindAccount(userId)
        KLog.i(TAG, "unbindAccount uid:$userId result:$result")
    }

    /** Sends every token received in this process to the app's server. */
    fun reportTokenToVFly() {
        // Returns without reporting when PushDelegate has no reporter; otherwise each channel type
        // in PushTokenHelper.tokens gets one report.
        val reporter = PushDelegate.getTokenReporter() ?: return
        for ((channelType, token) in PushTokenHelper.tokens) {
            reporter.reportToken(channelType, token)
        }
    }

    /** True when a push style handled the clicked notification's intent. */
    fun handlePushIntent(intent: Intent): Boolean {
        return dispatcher.handleIntent(intent)
    }

    /** Small icon and large icon of push notifications. */
    fun getIconResIds(): Pair<Int, Int> {
        return Pair(PushDelegate.getNotificationLogo(), PushDelegate.getLauncherIcon())
    }
}
