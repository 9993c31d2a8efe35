/*
 * Lives only through onCreate. It gives the launching intent to PushManager.handlePushIntent,
 * starts the package's launch intent when nothing claimed it and one exists, and always finishes
 * itself.
 */
package com.midaza.push

import android.app.Activity
import android.os.Bundle
import tv.athena.klog.api.KLog

/**
 * Opened by a tap on a notification that the app posted: hands the message (in the extras) to
 * the push styles, which run its action, then opens the app when none did, and closes.
 */
open class DefaultNotificationClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handled = PushManager.handlePushIntent(intent)
        KLog.i("DefaultNotificationClick", "handled:$handled")
        if (!handled) {
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        }
        finish()
    }
}
