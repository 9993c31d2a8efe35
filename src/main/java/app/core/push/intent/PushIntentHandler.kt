/*
 * Runs once for each intent that starts the app; a null intent does nothing at all, not even the
 * daily-active report.
 */
package app.core.push.intent

import android.content.Intent
import app.push.notification.PushNotificationHelper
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

    /**
     * The order matters: the custom style callback is asked before the FCM one.
     */
    private val callbacks: List<IntentPushCallback> =
        listOf(CustomStylePushCallback(), FcmPushCallback())

    @JvmStatic
    fun handle(intent: Intent?) {
        if (intent == null) return
        // Reported before the push-action check, so intents that return early are still counted.
        DauReporter.reportDauDelayed(intent)
        // The app's own start from a push (StartActivity.launchFromPush) carries an action that
        // the push side already dispatched (it has the push tag): it goes to the first screen.
        if (intent.getStringExtra("action")?.let { PushNotificationHelper.isPushAction(it) } == true) return
        // any stops at the first callback that returns true, so at most one callback dispatches an
        // action for an intent.
        callbacks.any { it.handleIntent(intent) }
    }
}
