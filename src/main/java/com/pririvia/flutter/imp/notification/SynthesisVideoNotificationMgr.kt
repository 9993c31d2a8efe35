/*
 * Posts and updates one status-bar notification (id 100) for video synthesis progress, and then
 * its completion, which replaces the progress notice. The notification manager and channels are
 * created lazily on first use, and builders are cached across calls. When app notifications are
 * disabled, a progress update does not post anything. Instead it opens a permission dialog on the
 * main thread for the activity last given to setActivity. Once the user answers that dialog, a
 * stored flag stops it from appearing again. A tap on the notification sends a broadcast whose
 * action is built from the package name and which carries the latest film tip.
 */
package com.pririvia.flutter.imp.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.prefs.SharedPrefsStore
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.common.api.bean.PermissionType
import com.pririvia.camera.common.util.permission.PicturePermissionDialog
import com.pririvia.flutter.imp.R
import java.lang.ref.SoftReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.util.RuntimeInfo

object SynthesisVideoNotificationMgr {
    const val completeChannelId = "synthesis_complete_channel"
    const val processingChannelId = "synthesis_channel"

    // Set once the user has answered the notification permission dialog
    const val refuseFlagKey = "had_refuse"
    /**
     * Returns this same singleton object.
     */
    val instance: SynthesisVideoNotificationMgr get() = this
    /**
     * Stays null until createNotificationChannels runs, so the null check doubles as "channels not
     * yet created".
     */
    private var notificationManager: NotificationManager? = null
    private var processingBuilder: NotificationCompat.Builder? = null
    private var completeBuilder: NotificationCompat.Builder? = null
    private var permissionDialog: PicturePermissionDialog? = null
    private var activityRef: SoftReference<AppCompatActivity>? = null
    /**
     * Holds the film tip from the last updateProgressNotification call. Every pending intent
     * carries it, including the one on the processed notification.
     */
    private var currentFilmTip = ""

    private fun isNotificationEnabled(): Boolean {
        return NotificationManagerCompat.from(RuntimeContext.getApplicationContext())
            .areNotificationsEnabled()
    }

    /**
     * For package "a.b", the action is "a.b.processed.notification" or
     * "a.b.processing.notification". Because the two actions differ, they give two distinct
     * pending intents.
     */
    private fun buildPendingIntent(isCompleted: Boolean, context: Context): PendingIntent {
        val intent = Intent("${context.packageName}.${if (isCompleted) "processed" else "processing"}.notification")
        intent.putExtra("filmTip", currentFilmTip)
        intent.setPackage(context.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the existing pending intent for the same
        // action and replaces its filmTip extra with the current value.
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createNotificationChannels() {
        if (notificationManager == null) {
            notificationManager =
                RuntimeInfo.getSAppContext().applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        // Channels exist only from API 26. On older versions the manager is still set, and
        // builders ignore the channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            var channel = NotificationChannel(
                processingChannelId,
                "Processing",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Both channels turn off lights, vibration and sound, so progress steps post silently.
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setSound(null, null)
            notificationManager?.createNotificationChannel(channel)

            channel = NotificationChannel(
                completeChannelId,
                "Processed",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setSound(null, null)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Cancels every notification this app has posted, not only id 100. It has no effect before the
     * manager exists.
     */
    fun cancelNotifications() {
        notificationManager?.cancelAll()
    }

    fun setActivity(activity: AppCompatActivity) {
        // Because the reference is soft, the activity can be reclaimed. The permission dialog is
        // then skipped until setActivity is called again.
        activityRef = SoftReference(activity)
    }

    fun showProcessedNotification() {
        val context = RuntimeInfo.getSAppContext().applicationContext
        // Unlike progress updates, this path returns silently without asking for permission.
        if (!isNotificationEnabled()) {
            return
        }

        // Clears the ongoing progress notification before posting the result. On the first call
        // the manager is still null, so this does nothing.
        notificationManager?.cancelAll()

        if (notificationManager == null) {
            createNotificationChannels()
        }
        // Title and text are fixed once the builder is built. Only the content intent is refreshed
        // on each call.
        if (completeBuilder == null) {
            completeBuilder = NotificationCompat.Builder(context, processingChannelId)
                .setContentTitle(context.getString(R.string.video_videos_processed))
                .setContentText(context.getString(R.string.video_click_to_check_result))
                .setSmallIcon(context.applicationInfo.icon)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        context.applicationInfo.icon
                    )
                )
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setSound(null)
                .setOngoing(false)
        }
        completeBuilder?.setContentIntent(buildPendingIntent(true, context))
        // Uses the same id as the progress notification, so it replaces it in place.
        notificationManager?.notify(100, completeBuilder?.build())
    }

    /**
     * progressValue and total fill the title format, while progress is the bar value out of 100.
     * For example, (tip, 3, 10, 30) gives a title built from 3 and 10 and a bar at 30.
     */
    fun updateProgressNotification(
        filmTip: String,
        progressValue: Int,
        total: Int,
        progress: Int
    ) {
        // Stored before the enabled check, so a later processed intent still carries the tip even
        // when this update posts nothing.
        currentFilmTip = filmTip

        val context = RuntimeInfo.getSAppContext().applicationContext
        if (!isNotificationEnabled()) {
            showPermissionDialog()
            return
        }

        if (notificationManager == null) {
            createNotificationChannels()
        }
        if (processingBuilder == null) {
            processingBuilder = NotificationCompat.Builder(context, processingChannelId)
                .setContentTitle(
                    context.getString(
                        R.string.video_processing_video,
                        progressValue,
                        total
                    )
                )
                .setSmallIcon(context.applicationInfo.icon)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        context.applicationInfo.icon
                    )
                )
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setSound(null)
                .setOngoing(true)
                .setProgress(100, 0, false)
        } else {
            processingBuilder?.setContentTitle(
                context.getString(
                    R.string.video_processing_video,
                    progressValue,
                    total
                )
            )
            processingBuilder?.setProgress(100, progress, false)
        }

        processingBuilder?.setContentIntent(buildPendingIntent(false, context))
        // Skips notify if the builder is somehow null.
        notificationManager?.notify(100, processingBuilder?.build() ?: return)
    }

    @Synchronized
    private fun showPermissionDialog() {
        // Either dialog button sets this persisted flag, so once answered the dialog never
        // returns.
        if (SharedPrefsStore.getBoolean(refuseFlagKey, false)) {
            return
        }

        // Once created, the dialog is never cleared, so it is built at most once per process.
        if (permissionDialog != null) {
            return
        }

        // Showing the dialog has to run on the main thread, and callers may be on other threads.
        val mainScope = CoroutineScope(Dispatchers.Main)
        mainScope.launch {
            // With no activity, or a reclaimed one, nothing is shown and the field stays null, so
            // a later update tries again.
            activityRef?.get()?.also { activity ->
                if (permissionDialog == null) {
                    permissionDialog =
                        PicturePermissionDialog(activity, PermissionType.PUSH).also {
                            it.addPositiveListener {
                                SharedPrefsStore.setBoolean(
                                    refuseFlagKey,
                                    true
                                )
                                permissionDialog?.dismiss()
                            }
                            it.addNegativeListener {
                                SharedPrefsStore.setBoolean(
                                    refuseFlagKey,
                                    true
                                )
                                permissionDialog?.dismiss()
                            }
                        }
                }
                permissionDialog?.show()
            }
        }
    }

    // Steps a test progress notification from 0 to 100, then shows the processed one
    fun startTextNotification() {
        CoroutineScope(Dispatchers.Default).launch {
            // Runs 101 steps 300 ms apart, about 30 seconds in all, with the step number used as
            // both count and percentage.
            for (i in 0..100) {
                delay(300L)
                updateProgressNotification("fimoHK200", i, 100, i)
            }
            // Runs after the loop finishes and replaces the progress notification with the
            // processed one.
            showProcessedNotification()
        }
    }
}
