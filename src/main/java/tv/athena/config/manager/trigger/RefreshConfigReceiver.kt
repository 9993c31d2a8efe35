/*
 * Turns the refresh broadcast into a RefreshConfigEvent posted through Sly. Every received intent
 * is logged, but only this action posts the event.
 */
package tv.athena.config.manager.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * DESC：收到刷新广播后发送刷新配置事件
 */
class RefreshConfigReceiver : BroadcastReceiver() {

    companion object {
        /**
         * RefreshConfigTimer puts this action on its alarm intent, so both must stay equal for
         * alarms to cause refreshes.
         */
        const val ACTION_REFRESH_INTENT = "action.com.duowan.config.refresh"
    }

    override fun onReceive(context: Context, intent: Intent) {

        KLog.i("AppConfig", "Receive intent: $intent")

        if (ACTION_REFRESH_INTENT == intent.action) {
            Sly.postMessage(RefreshConfigEvent())
        }
    }

}
