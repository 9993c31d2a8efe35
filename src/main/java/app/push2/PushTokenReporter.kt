package app.push2

import app.camera.util.CommonUtils
import app.pushsdk.api.config.TokenReporter
import com.blankj.utilcode.util.LogUtils
import com.pririvia.push.api.ReportService
import com.yy.pushsvc.BasePush
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.athena.core.axis.Axis

/**
 * Clears the badge count first, then reports the token only when ReportService is available.
 */
class PushTokenReporter : TokenReporter {

    override fun reportToken(channelType: String, token: String?) {
        BasePush.getInstance().clearBadgeCount()
        // One branch maps the channel type to an integer id (-1 when unknown) and calls
        // reportPushToken. The other maps it to a string id (empty when unknown) and calls
        // reportPushToken2. Both subscribe and observe on Schedulers.io(), and results and failures
        // are only logged.
        if ("GM" == "GP") {
            Axis.getService(ReportService::class.java)?.let { service ->
                val channelTypeId = getAbroadChannelIdMap()[channelType] ?: -1
                service.reportPushToken(token, channelTypeId, CommonUtils.getDeviceInfo())
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.io())
                    ?.subscribe({
                        LogUtils.i("GP  上报token 成功 channelType=$channelType, channelTypeId: ${getAbroadChannelIdMap()[channelType] ?: -1} token=$token result=$it   hidoId: ${CommonUtils.getExtraInfo()}")
                    }) {
                        LogUtils.i("上报token失败， channelType=$channelType, throwable: $it")
                    }
            }

        } else {
            Axis.getService(ReportService::class.java)?.let { service ->
                val channelTypeId = getChannelIdMap()[channelType] ?: ""
                service.reportPushToken2(token, channelTypeId, CommonUtils.getDeviceInfo())
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.io())
                    ?.subscribe({
                        LogUtils.i("非 GP 上报token 成功 channelType=$channelType, channelTypeId: ${getChannelIdMap()[channelType] ?: ""} token=$token result=$it   hidoId: ${CommonUtils.getExtraInfo()}")
                    }) {
                        LogUtils.i("上报token失败， channelType=$channelType, throwable: $it")
                    }
            }
        }
    }
}
