package push.style

import android.annotation.SuppressLint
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

class MaterialPicStyle : DefaultPushCallback() {
    override fun onNotificationClicked(
        pushId: Long,
        msgBody: ByteArray?,
        extra: String?,
        context: Context?,
        notificationId: Int
    ) {
        StatisticsDispatcher.getInstance().logKeyValue("OnNotificationClicked", "MaterialPicStyle")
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

    @JvmField
    val tag = "MaterialPicStyle"

    override fun onPushMessageReceived(
        pushId: Long,
        msgBody: ByteArray?,
        extra: String?,
        context: Context?,
        extras: MutableMap<String, String>?
    ) {
        msgBody?.let {
            val msgBodyStr = String(it)
            KLog.i(tag, "override fun onPushMessageReceived, msgBody = $msgBodyStr")
            val pushJsonObject = try {
                JsonParser().parse(msgBodyStr).asJsonObject
            } catch (e: Exception) {
                null
            }

            pushJsonObject?.let { pushJson ->
                val materialPicUrl = pushJson["material_pic"]?.asString
                val customTitle = pushJson["custom_title"]?.asString
                val customDesc = pushJson["custom_desc"]?.asString

                val pushMessage =
                    PushMessage.newBuilder(msgBodyStr).setPushId(pushId).setChannelType(extra).build()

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
                        showMaterialPic(message, customTitle, customDesc, materialPicUrl)
                    }
                }
            }
        }

    }

    private fun showMaterialPic(pushMessage: PushMessage, customTitle: String?, customDesc: String?, materialPicFile: String?) {
        KLog.i(tag, "dealMaterialPicMsg , currentThread name:" + Thread.currentThread().name)
        val simpleUserProfile = PushDelegate.getUserProvider()?.simpleUserProfile
        var pushTitle: String? = pushMessage.title
        var pushDescription: String? = pushMessage.desc
        if (simpleUserProfile != null) {
            if (customTitle?.contains("\$\$") == true && !TextUtils.isEmpty(simpleUserProfile.nickName)) {
                pushTitle = simpleUserProfile.nickName?.let { customTitle.replace("\$\$", it, true) }
            }
            if (customDesc?.contains("\$\$") == true && !TextUtils.isEmpty(simpleUserProfile.nickName)) {
                pushDescription = simpleUserProfile.nickName?.let { customDesc.replace("\$\$", it, true) }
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
            val picFile: String? = chooseLocalPic(materialPicFile)
            val bitmap = PushNotificationHelper.loadPictureAsBitmap(picFile, 84, 64)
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

    /**
     * 选择本地缓存的素材图片，随机选取其中一个；没有缓存时使用传入的图片
     */
    private fun chooseLocalPic(materialPicFile: String?): String? {
        val fileResultList: Collection<File>? = PushDelegate.getMaterialFileCache()?.getFiles()
        var finalCachePic: String? = null
        if (!fileResultList.isNullOrEmpty()) {
            val fileResult: File? = fileResultList.random()
            finalCachePic = fileResult?.absolutePath
        }
        if (!TextUtils.isEmpty(finalCachePic)) {
            return finalCachePic
        } else {
            return materialPicFile
        }
    }

    private fun getBundleValue(bundle: Bundle, key: String): String? {
        val value = bundle.get(key) ?: return null
        return if (value is String) (value as String) else value.toString()
    }

    @SuppressLint("WrongConstant")
    private fun notifyMessage(message: PushMessage, builder: NotificationCompat.Builder) {
        val managerCompat: NotificationManagerCompat = NotificationManagerCompat.from(RuntimeInfo.sAppContext)
        var id = message.createNotificationId()
        if (message.pushGroup == -1) {
            builder.setGroup(message.pushId.toString())
        }
        managerCompat.notify(id, builder.build())
    }
}
