package app.push2

import app.pushsdk.api.config.UserInfo
import push.profile.SimpleUserProfile
import com.pririvia.push.api.MainService
import tv.athena.core.axis.Axis

class SimpleUserProfileProvider : UserInfo {

    /**
     * Without MainService or a stored profile, the nickname and both avatar fields are null.
     */
    override fun getSimpleUserProfile(): SimpleUserProfile {
        var mainService = Axis.getService(MainService::class.java)
        var userInfo = mainService?.simpleUserProfile
        return SimpleUserProfile(userInfo?.nickName,
                userInfo?.avatarPath,
                userInfo?.avatarUrl)
    }

}
