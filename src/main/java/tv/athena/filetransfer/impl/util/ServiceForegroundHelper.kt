/*
 * Puts the wrapped Service into the foreground with a notification whose tap opens
 * FileTransferProcess, and takes it out again. generateNotification builds that notification or
 * returns null. startForeground acts directly on the target service. The inner connection, once a
 * ForegroundAssistService is bound, starts both services in the foreground under one id and
 * notification, then drops the assist service's foreground state and unbinds.
 */
package tv.athena.filetransfer.impl.util

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService
import tv.athena.klog.api.KLog

internal class ServiceForegroundHelper {
    companion object {
        private const val TAG = "ServiceForegroundHelper"
        /**
         * The current process id serves as the notification id for both services.
         */
        private val PID = android.os.Process.myPid()
    }

    private var mTargetService: Service? = null
    private var mConnection: AssistServiceConnection? = null

    constructor(targetService: Service) {
        this.mTargetService = targetService
    }

    /**
     * Uses build() from API 16 and the older notification property below that. Any exception is
     * swallowed and gives null, so callers must check the result.
     */
    private fun generateNotification(icon: Int): Notification? {
        var notification: Notification? = null
        try {
            val pendingIntent = PendingIntent.getActivity(
                mTargetService,
                0,
                Intent(mTargetService, FileTransferProcess::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            val builder = Notification.Builder(mTargetService)
            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder.setSmallIcon(icon)
                    .setContentIntent(pendingIntent)
                    .build()
            } else {
                notification = builder.setSmallIcon(icon).setContentIntent(pendingIntent)
                    .notification
            }
        } catch (ex: Exception) {
        }
        return notification
    }

    fun startForeground(assistServiceCls: Class<out ForegroundAssistService>?) {
        val notification = generateNotification(0)
        // Only below API 18 is anything done; from 18 up this call has no effect.
        if (Build.VERSION.SDK_INT < 18) {
            if (notification != null) {
                mTargetService?.startForeground(PID, generateNotification(0))
            }
        }
    }

    fun stopForeground() {
        mTargetService?.stopForeground(true)
    }

    inner class AssistServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            KLog.i(TAG, "onServiceConnected")
            val service = (binder as ForegroundAssistService.LocalBinder).service
            val notification = generateNotification(10211211)

            if (notification != null) {
                service.startForeground(PID, notification)
                mTargetService?.startForeground(PID, notification)
            }
            // Runs even when no notification was built; true also asks to remove the assist
            // service's notification.
            service.stopForeground(true)
            mTargetService?.unbindService(mConnection)
            // Must come after unbindService, which reads mConnection; clearing it first would pass
            // null.
            mConnection = null
        }

        override fun onServiceDisconnected(name: ComponentName) {
            KLog.d(TAG, "onServiceDisconnected")
        }
    }
}
