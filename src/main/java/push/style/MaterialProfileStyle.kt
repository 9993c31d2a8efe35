package push.style

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.push.delegate.PushDelegate
import app.push.notification.PushNotificationHelper
import app.push.notification.PushReporter2
import app.stats.StatisticsDispatcher
import app.thread.ThreadUtils
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.HashMap

/**
 * 动态素材下推
 */
class MaterialProfileStyle : DefaultPushCallback() {

    @JvmField
    val tag = "MaterialProfileStyle"
    override fun onPushMessageReceived(
        pushId: Long,
        msgBody: ByteArray?,
        extra: String?,
        context: Context?,
        extras: MutableMap<String, String>?
    ) {
        msgBody?.let {
            val msgBodyStr = String(it)
            KLog.i(tag, "onPushMessageReceived, msgBody = $msgBodyStr")
            val pushJsonObject = try {
                JsonParser().parse(msgBodyStr).asJsonObject
            } catch (e: Exception) {
                null
            }
            pushJsonObject?.let { pushJson ->
                val picUrl = pushJson["pic_url"]?.asString
                val customTitle = pushJson["custom_title"]?.asString
                val customDesc = pushJson["custom_desc"]?.asString

                val pushMessage = PushMessage.newBuilder(msgBodyStr).setPushId(pushId).setChannelType(extra).build()
                pushMessage?.let { message ->
                    // report push message shown event
                    PushReporter2.reportPushShown(message)
                    if (message.action != null) {
                        // 打印通知事件埋点
                        PushDelegate.getContext()?.let {
                            val isEnabled = NotificationManagerCompat.from(it).areNotificationsEnabled()
                            if (isEnabled) {
                                PushReporter2.reportEfoxShow(message)
                            }
                        }

                        showProfilePic(message, customTitle, customDesc, picUrl)
                    }
                }
            }
        }

    }

    /**
     * 用户头像下拉
     */
    private fun showProfilePic(pushMessage: PushMessage, customTitle: String?, customDesc: String?, picUrl: String?) {
        val simpleUserProfile = PushDelegate.getUserProvider()?.simpleUserProfile
        var pushTitle: String? = pushMessage.title
        var pushDescription: String? = pushMessage.desc
        var finalPicUrl: String? = picUrl
        if (simpleUserProfile != null) {
            if (customTitle?.contains("\$\$") == true && !TextUtils.isEmpty(simpleUserProfile.nickName)) {
                pushTitle = simpleUserProfile.nickName?.let { customTitle.replace("\$\$", it, true) }
            }
            if (customDesc?.contains("\$\$") == true && !TextUtils.isEmpty(simpleUserProfile.nickName)) {
                pushDescription = simpleUserProfile.nickName?.let { customDesc.replace("\$\$", it, true) }
            }
            if (!TextUtils.isEmpty(simpleUserProfile.avatarPath)) {
                finalPicUrl = simpleUserProfile.avatarPath
            }
        }
        val context = RuntimeInfo.sAppContext
        val notificationIconAndBgRes = PushManager.getIconResIds()
        val builder: NotificationCompat.Builder = PushNotificationHelper.buildBaseNotification(
            context, pushMessage, DefaultNotificationClickActivity::class.java, notificationIconAndBgRes.first, notificationIconAndBgRes.second
        )
        val remoteViews = RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic)
        remoteViews.setTextViewText(R.id.title_tv, pushTitle)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            remoteViews.setTextViewText(R.id.desc_tv, pushDescription)
        }
        ThreadUtils.executeAsync {
            val mPicPath: String? = if (finalPicUrl != null && File(finalPicUrl).exists()) {
                finalPicUrl
            } else {
                if (!TextUtils.isEmpty(simpleUserProfile?.avatarUrl)) {
                    simpleUserProfile?.avatarUrl
                } else {
                    finalPicUrl
                }
            }
            val bitmap = PushNotificationHelper.loadPictureAsBitmap(mPicPath, 84, 64)
            ThreadUtils.postToMainThread {
                if (bitmap != null) {
                    remoteViews.setImageViewBitmap(R.id.pic_iv, bitmap)
                } else {
                    remoteViews.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
                }
                builder.setCustomContentView(remoteViews)
                notifyMessage(pushMessage, builder)
            }
        }

    }

    private fun getBundleValue(bundle: Bundle, key: String): String? {
        val value = bundle.get(key) ?: return null
        return if (value is String) (value as String) else value.toString()
    }

    private fun notifyMessage(message: PushMessage, builder: NotificationCompat.Builder) {
        val managerCompat: NotificationManagerCompat = NotificationManagerCompat.from(RuntimeInfo.sAppContext)
        val id = message.createNotificationId()
        if (message.pushGroup == -1) {
            builder.setGroup(message.pushId.toString())
        }
        KLog.d("Notification", "profile sendNotify notifyId=$id")
        managerCompat.notify(id, builder.build())
    }

    override fun handleIntent(intent: Intent): Boolean {
        val notifyBundle: Bundle? = intent.extras
        if (notifyBundle != null) {
            val map = HashMap<String, String>()
            for (key in notifyBundle.keySet()) {
                val value = getBundleValue(notifyBundle, key) ?: continue
                map.put(key, value)
            }
            map.put("from", "1")
            val pushMessage = PushMessage.newBuilder(map).build()
            val action = pushMessage.action
            return if (TextUtils.isEmpty(action)) {
                KLog.w("whs", "onClickNotification title=%s 跳转地址为空", "fcm")
                false
            } else {
                KLog.i("whs", "onClickNotification channel=%s action=%s", "fcm", action)
                PushReporter2.reportPushReceived(pushMessage)
                val pushCallback = PushDelegate.getPushCallback()
                pushCallback?.handleAction(PushNotificationHelper.appendPushActionTag(action))
                true
            }
        } else {
            return false
        }
    }

    override fun onNotificationClicked(
        pushId: Long,
        msgBody: ByteArray?,
        extra: String?,
        context: Context?,
        notificationId: Int
    ) {
        StatisticsDispatcher.getInstance().logKeyValue("OnNotificationClicked", "MaterialProfileStyle")
    }
}
