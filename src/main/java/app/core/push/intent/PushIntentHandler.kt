package app.core.push.intent

import android.content.Intent
import push.report.DauReporter
import push.style.CustomStylePushCallback
import push.style.FcmPushCallback
import push.style.IntentPushCallback

/**
 * Hands the intent that started the app to the callbacks for pushes that open the app directly
 * (custom style payload, FCM data extras); the first that consumes it dispatches its action.
 * Notification clicks of the app's own notifications go to their click activity instead. The
 * daily-active event is reported from the same intent.
 */
object PushIntentHandler {

    private val callbacks: List<IntentPushCallback> =
        listOf(CustomStylePushCallback(), FcmPushCallback())

    @JvmStatic
    fun handle(intent: Intent?) {
        if (intent == null) return
        DauReporter.reportDauDelayed(intent)
        callbacks.any { it.handleIntent(intent) }
    }
}
