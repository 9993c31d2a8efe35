package app.push2

import app.pushsdk.api.config.UserInfo
import app.pushsdk.api.model.SimpleUserProfile
import com.pririvia.push.api.MainService
import tv.athena.core.axis.Axis

class SimpleUserProfileProvider : UserInfo {

    /**
     * Without MainService or a stored profile, the uid, nickname and avatar are all null.
     */
    override fun getSimpleUserProfile(): SimpleUserProfile {
        var mainService = Axis.getService(MainService::class.java)
        var userInfo = mainService?.simpleUserProfile
        return SimpleUserProfile(userInfo?.uid,
                userInfo?.nickname,
                userInfo?.avatar)
    }

}
