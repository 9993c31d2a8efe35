/*
 * Answers MainService calls and is registered through @ServiceRegister. It builds a profile from
 * the current user and routes an incoming action either to a running CameraActivity or to
 * StartService.
 */
package app.mainservice

import android.content.Context
import com.pririvia.camera.camera.ui.CameraActivity
import com.pririvia.camera.init.api.StartService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.push.api.MainService
import push.profile.SimpleUserProfile
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = MainService::class)
class MainServiceImpl : MainService {


    override fun getSimpleUserProfile(): SimpleUserProfile {
        val user: User? = Axis.getService(UserCenterService::class.java)?.user?.value
        // With no service or no user value, the profile holds empty strings.
        if (user != null) {
            return SimpleUserProfile(user.name, user.avatar, user.avatar)
        }
        return SimpleUserProfile("", "", "")
    }

    override fun start(context: Context, action: String) {
        println("action: $action")
        // While CameraActivity is alive, the action is only stored on CameraActivity.message.
        // Otherwise, if StartService is missing, nothing happens.
        if (CameraActivity.isAlive){
            CameraActivity.message = action
        }else{
            Axis.getService(StartService::class.java)?.toStartFromPush(context, action)
        }

    }
}
