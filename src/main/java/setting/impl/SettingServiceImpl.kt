/*
 * Implements SettingService and is registered with Axis through the annotation, so callers get it
 * by interface. Each method opens a settings-related page from the given context. The two list
 * methods forward to WebService, found through Axis. If that service is not available, they do
 * nothing.
 */
package setting.impl

import android.content.Context
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.setting.page.FeedbackActivity
import com.pririvia.camera.setting.page.LogOutActivity
import com.pririvia.camera.setting.page.SettingActivity
import com.pririvia.camera.web.api.WebService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 *   实现SettingService接口
 */
@ServiceRegister(serviceInterface = SettingService::class)
class SettingServiceImpl : SettingService {
    override fun toLogOut(context: Context) {
        LogOutActivity.launch(context)
    }

    override fun toSetting(context: Context) {
        SettingActivity.start(context)
    }

    override fun toFeedback(context: Context) {
        FeedbackActivity.startFeedback(context)
    }

    /**
     * This overload passes a film name on to the feedback page.
     */
    override fun toFeedback(context: Context, filmName: String) {
        FeedbackActivity.startFeedbackWithFilm(context, filmName)
    }

    override fun toUserInfoList(context: Context) {
        // The safe call means nothing opens when no WebService is registered.
        Axis.getService(WebService::class.java)?.toUserInfoList(context)
    }

    override fun toUserThirdShareList(context: Context) {
        Axis.getService(WebService::class.java)?.toUserThirdShareList(context)
    }

}
