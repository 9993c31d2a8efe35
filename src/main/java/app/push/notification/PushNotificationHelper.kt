/*
 * Builds and posts push notifications from a PushMessage, either as a plain title-and-text
 * notification or as one of three custom RemoteViews styles picked by the message's style number.
 * Every path starts from buildBaseNotification, which sets the click intent, icons, priority,
 * ongoing flag and channel. Posting then goes through sendNotify, or the same steps inline in
 * sendDefaultNotification, which groups by push id and posts under the id from
 * createNotificationId. Custom styles block on Glide to fetch pictures and fall back to a bundled
 * drawable. The channel is created once on API 26+ and cached, and the action tag helpers mark and
 * recognise push-originated action strings.
 */
package app.push.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.file.DisplayUtils
import app.push.delegate.PushDelegate

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object PushNotificationHelper {
    val STATE_NONE = 0

    const val STATE_FIRST = 1

    const val STATE_SECOND = 2

    const val actionTagKey = "action_tag"

    const val pushTag = "push"

    /**
     * Holds the channel id once getNotificationChannelId has created the channel. It is null until
     * then, and it stays null below API 26 because that path returns before caching.
     */
    var cachedChannelId: String? = null

    fun isPushAction(action: String): Boolean {
        val uri = Uri.parse(action)
        val actionTag = uri.getQueryParameter(actionTagKey)
        KLog.d("whs", "action tag = " + actionTag)
        return pushTag == actionTag
    }

    fun sendDefaultNotification(pushMessage: PushMessage) {
        // A title is required: an empty or null title logs the channel and id and posts nothing.
        if (TextUtils.isEmpty(pushMessage.title)) {
            KLog.e(
                "whs",
                "sendDefaultNotification fail: title empty. channel=%s id=%s",
                pushMessage.channelType,
                pushMessage.id
            )
            return
        }

        // Throws if the delegate has no context yet, so this must run only after PushDelegate has
        // one.
        val context = PushDelegate.getContext()!!


        val smallIcon = PushManager.getIconResIds().first
        val largeIcon = PushManager.getIconResIds().second
        val base = buildBaseNotification(
            context = context,
            message = pushMessage,
            clickActivityClass = DefaultNotificationClickActivity::class.java,
            @Suppress("UNCHECKED_CAST") (smallIcon as Int),
            @Suppress("UNCHECKED_CAST") (largeIcon as Int)
        )

            .setContentTitle(pushMessage.title)
        // The description is optional; when it is empty the notification shows the title alone.
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            base.setContentText(pushMessage.desc)
        }
        val notificationManager = NotificationManagerCompat.from(PushDelegate.getContext()!!)
        val notifyId = pushMessage.createNotificationId()
        KLog.d("Notification", "sendDefaultNotification notifyId=$notifyId")
        // These are the same grouping and posting steps as sendNotify, but they use the delegate's
        // context instead of the runtime app context.
        if (pushMessage.pushGroup == -1) {
            base.setGroup(pushMessage.pushId.toString())
        }
        notificationManager.notify(notifyId, base.build())
    }

    /**
     * Returns true only when a custom-style notification was posted. A null message, an empty
     * title, an unknown style, a style method declining, or any exception thrown while building
     * all yield false.
     */
    fun showMultiStyleNotification(pushMessage: PushMessage?): Boolean {
        if (pushMessage == null) return false
        if (TextUtils.isEmpty(pushMessage.title)) return false
        try {
            val multiStyle = pushMessage.style
            // 1: 小图, 2: 小图加按钮, 3: 小图加大图
            return when (multiStyle) {
                1 -> showSmallPicMultiStyle(pushMessage)

                2 -> showButtonMultiStyle(pushMessage)

                3 -> showSmallPicAndBigPicStyle(pushMessage)

                else -> false
            }
        } catch (e: Exception) {
            KLog.e("whs", "处理多样式推送消息异常")
            return false
        }
    }

    fun showSmallPicMultiStyle(pushMessage: PushMessage): Boolean {
        val context = RuntimeInfo.getSAppContext()

        val icons = PushManager.getIconResIds()
        val smallIcon = icons.first
        val largeIcon = icons.second

        val builder = buildBaseNotification(
            context = context,
            message = pushMessage,
            clickActivityClass = DefaultNotificationClickActivity::class.java,
            @Suppress("UNCHECKED_CAST") (smallIcon as Int),
            @Suppress("UNCHECKED_CAST") (largeIcon as Int)
        )

        val smallRemoteViews =
            RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic)

        smallRemoteViews.setTextViewText(R.id.title_tv, pushMessage.title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            smallRemoteViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }

        // A missing multiStyle still posts, using the default background because
        // loadPictureAsBitmap(null) returns null. A present multiStyle with an empty pic returns
        // false and posts nothing. A pic that fails to load also falls back to the default
        // background.
        if (pushMessage.multiStyle == null || !TextUtils.isEmpty(pushMessage.multiStyle?.pic)) {
            loadPictureAsBitmap(pushMessage.multiStyle?.pic)?.also {
                smallRemoteViews.setImageViewBitmap(R.id.pic_iv, it)
            } ?: smallRemoteViews.setImageViewResource(
                R.id.pic_iv,
                R.drawable.default_multi_style_push_bg
            )
            builder.setCustomContentView(smallRemoteViews)
        } else {
            return false
        }

        sendNotify(pushMessage, builder)
        return true
    }

    fun appendPushActionTag(action: String): String {
        return "$action&$actionTagKey=$pushTag"
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getNotificationChannelId(context: Context): String {
        // On API 26+ the first call registers a high-importance, vibrating channel named
        // push_message and caches its id, and later calls return the cached id. Below API 26 there
        // are no channels and an empty id is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return cachedChannelId ?: run {
                val notificationChannel = NotificationChannel(
                    "push_message",
                    "PushMessage",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.description = "PushMessage"
                notificationChannel.enableVibration(true)
                val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
                cachedChannelId = "push_message"
                cachedChannelId!!
            }
        }
        return ""
    }

    fun buildBaseNotification(
        context: Context,
        message: PushMessage,
        clickActivityClass: Class<out DefaultNotificationClickActivity>,
        @DrawableRes smallIcon: Int,
        @DrawableRes largeIcon: Int
    ): NotificationCompat.Builder {
        // The click intent carries the whole message as extras so the click activity can rebuild
        // it. SINGLE_TOP with CLEAR_TOP reuses an existing instance and clears activities above
        // it, rather than stacking a new one.
        val clickIntent = Intent(context, clickActivityClass)
        clickIntent.putExtras(message.toBundle())
        clickIntent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Sticky messages (stickyPush == 1) pass IMPORTANCE_DEFAULT and all others pass
        // IMPORTANCE_MIN, for the click activity to read.
        clickIntent.putExtra(
            "importance",
            if (message.stickyPush == 1) {
                NotificationManager.IMPORTANCE_DEFAULT
            } else {
                NotificationManager.IMPORTANCE_MIN
            }
        )

        // The request code is the notification id, so different messages get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT makes a repeated id overwrite the earlier
        // intent's extras. Messages without a positive pushId all share the fallback code and
        // therefore one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context, getNotificationId(message), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The channel given to the constructor is replaced by setChannelId below, which picks the
        // max or default channel string resource by stickyPush. Priority follows the same split:
        // MAX for sticky and HIGH otherwise. Auto-cancel removes the notification on tap, while
        // isOngoing can keep it pinned.
        val builder =
            NotificationCompat.Builder(
                context,
                getNotificationChannelId(context)
            )
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(
                    if (message.stickyPush == 1) {
                        NotificationCompat.PRIORITY_MAX
                    } else {
                        NotificationCompat.PRIORITY_HIGH
                    }
                )
                .setOngoing(isOngoing(message))
                .setChannelId(
                    if (message.stickyPush == 1) {
                        context.getString(R.string.max_notification_channel_id)
                    } else {
                        context.getString(R.string.default_notification_channel_id)
                    }
                )
        return builder
    }

    fun showButtonMultiStyle(pushMessage: PushMessage): Boolean {
        val context = RuntimeInfo.getSAppContext()
        val icons = PushManager.getIconResIds()
        val smallIcon = icons.first
        val largeIcon = icons.second
        val builder = buildBaseNotification(
            context = context,
            message = pushMessage,
            clickActivityClass = DefaultNotificationClickActivity::class.java,
            @Suppress("UNCHECKED_CAST") (smallIcon as Int),
            @Suppress("UNCHECKED_CAST") (largeIcon as Int)
        )
        val buttonRemoteViews =
            RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic_btn)

        buttonRemoteViews.setTextViewText(R.id.title_tv, pushMessage.title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            buttonRemoteViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }

        // Uses the same picture rule as the small-picture style: a null multiStyle gives the
        // default background, and an empty pic aborts with false.
        if (pushMessage.multiStyle == null || !TextUtils.isEmpty(pushMessage.multiStyle?.pic)) {
            loadPictureAsBitmap(pushMessage.multiStyle?.pic)?.also {
                buttonRemoteViews.setImageViewBitmap(R.id.pic_iv, it)
            } ?: buttonRemoteViews.setImageViewResource(
                R.id.pic_iv,
                R.drawable.default_multi_style_push_bg
            )
        } else {
            return false
        }


        // The button label is replaced only when btnText is non-empty; otherwise the layout's own
        // text stays.
        if (pushMessage.multiStyle != null && !TextUtils.isEmpty(pushMessage.multiStyle?.btnText)) {
            buttonRemoteViews.setTextViewText(R.id.make_btn, pushMessage.multiStyle?.btnText)
        }

        builder.setCustomContentView(buttonRemoteViews)
        sendNotify(pushMessage, builder)
        return true
    }

    @SuppressLint("ObsoleteSdkInt")
    fun loadPictureAsBitmap(
        picUrl: String?,
        reqWith: Int = 84,
        reqHeight: Int = 64
    ): Bitmap? {
        // Loads a picture synchronously through Glide, sized in pixels converted from dp. Empty or
        // null input returns null without loading.
        if (TextUtils.isEmpty(picUrl)) {
            return null
        }
        return try {
            val appContext: Context = RuntimeInfo.getSAppContext()
            // 宽度为 -1 时使用屏幕宽度
            val pixelWith =
                if (reqWith == -1) DisplayUtils.getScreenWidth() else DisplayUtils.dipToPixels(
                    reqWith.toFloat()
                )
            val pixelHeight = DisplayUtils.dipToPixels(reqHeight.toFloat())
            if (picUrl == null) {
                return null
            }
            // Any string starting with "http" (https included) is loaded as a URL; any other
            // string is treated as a local file path.
            val future = if (picUrl.startsWith("http")) {
                Glide.with(appContext).asBitmap().load(picUrl).submit(pixelWith, pixelHeight)
            } else {
                Glide.with(appContext).asBitmap().load(File(picUrl)).submit(pixelWith, pixelHeight)
            }

            // Blocks the calling thread for up to 10 seconds. A timeout, a failed load or any
            // other exception is logged and becomes null, so callers fall back to the default
            // drawable.
            future.get(10, TimeUnit.SECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            KLog.e("whs", "loadPictureAsBitmap fail")
            null
        }
    }

    fun isOngoing(message: PushMessage?): Boolean {
        // Only an ongoing value of exactly 1 pins the notification; a null message counts as not
        // ongoing.
        return message != null && message.ongoing == 1
    }

    fun showSmallPicAndBigPicStyle(pushMessage: PushMessage): Boolean {
        val context = RuntimeInfo.getSAppContext()

        val icons = PushManager.getIconResIds()
        val smallIcon = icons.first
        val largeIcon = icons.second
        val builder = buildBaseNotification(
            context = context,
            message = pushMessage,
            clickActivityClass = DefaultNotificationClickActivity::class.java,
            @Suppress("UNCHECKED_CAST") (smallIcon as Int),
            @Suppress("UNCHECKED_CAST") (largeIcon as Int)
        )

        val smallRemoteViews =
            RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic)
        //收起状态下的标题和描述
        smallRemoteViews.setTextViewText(R.id.title_tv, pushMessage.title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            smallRemoteViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        //优先使用小图，小图为空时使用大图
        if (!TextUtils.isEmpty(pushMessage.multiStyle?.pic)
            || !TextUtils.isEmpty(pushMessage.multiStyle?.bigPic)
        ) {
            val picUrl =
                if (!TextUtils.isEmpty(pushMessage.multiStyle?.pic)) pushMessage.multiStyle?.pic else pushMessage.multiStyle?.bigPic
            picUrl?.run {
                loadPictureAsBitmap(this, 84, 64)?.also {
                    smallRemoteViews.setImageViewBitmap(R.id.pic_iv, it)
                    return@run it
                } ?: smallRemoteViews.setImageViewResource(
                    R.id.pic_iv,
                    R.drawable.default_multi_style_push_bg
                )
            }
        } else {
            return false
        }

        builder.setCustomContentView(smallRemoteViews)

        val bigRemoteViews =
            RemoteViews(context.packageName, R.layout.multi_style_push_message_big_pic)

        bigRemoteViews.setTextViewText(R.id.title_tv, pushMessage.title)
        bigRemoteViews.setImageViewResource(R.id.pushLogoIv, PushDelegate.getLogoRes())

        if (!TextUtils.isEmpty(pushMessage.desc)) {
            bigRemoteViews.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        //优先使用大图，大图为空时使用小图
        if (!TextUtils.isEmpty(pushMessage.multiStyle?.bigPic)
            || !TextUtils.isEmpty(pushMessage.multiStyle?.pic)
        ) {
            val picUrl =
                if (!TextUtils.isEmpty(pushMessage.multiStyle?.bigPic)) pushMessage.multiStyle?.bigPic else pushMessage.multiStyle?.pic
            picUrl?.run {
                loadPictureAsBitmap(this, -1, 157)?.also {
                    bigRemoteViews.setImageViewBitmap(R.id.big_pic_iv, it)
                    return@run it
                } ?: bigRemoteViews.setImageViewResource(
                    R.id.big_pic_iv,
                    R.drawable.default_multi_style_push_bg
                )
            }
        } else {
            return false
        }

        builder.setCustomBigContentView(bigRemoteViews)
        sendNotify(pushMessage, builder)
        return true
    }

    fun getNotificationId(message: PushMessage?): Int {
        // Falls back to a fixed id when there is no message or the pushId is not positive.
        // Otherwise it uses the message's own notification id, the same one sendNotify posts
        // under.
        return if (message == null || message.pushId <= 0) {
            10086
        } else {
            message.createNotificationId()
        }
    }

    fun parsePayloadToMap(payloadJson: JsonObject): java.util.HashMap<String, String> {
        val map = HashMap<String, String>()
        // Absent keys become "-1" for pushId and id and "" for the string fields, so every key is
        // always in the map. A present value that is JSON null or cannot be converted makes Gson
        // throw instead.
        map["pushId"] = (payloadJson.get("pushId")?.asLong?.toString() ?: "-1")

        map["id"] = (payloadJson.get("id")?.asLong?.toString() ?: "-1")
        map["action"] = (payloadJson.get("action")?.asString ?: "")
        map["title"] = (payloadJson.get("title")?.asString ?: "")
        map["desc"] = (payloadJson.get("desc")?.asString ?: "")
        map["yypushskiplink"] = (payloadJson.get("yypushskiplink")?.asString ?: "")
        map["channelType"] = (payloadJson.get("channelType")?.asString ?: "")

        return map
    }

    fun sendNotify(
        pushMessage: PushMessage,
        builder: NotificationCompat.Builder
    ) {
        val notificationManager =
            NotificationManagerCompat.from(RuntimeInfo.getSAppContext())

        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        val notifyId = pushMessage.createNotificationId()

        KLog.d("Notification", "sendNotify notifyId=$notifyId")
        // A pushGroup of -1 groups the notification under its pushId as a string; other values
        // leave it ungrouped.
        if (pushMessage.pushGroup == -1) {
            builder.setGroup(pushMessage.pushId.toString())
        }

        notificationManager.notify(notifyId, builder.build())
    }
}
