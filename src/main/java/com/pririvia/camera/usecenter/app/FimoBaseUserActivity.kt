/*
 * Base screen that stays in step with the current user and with user status messages. On creation
 * it registers a forever observer on the user center service's user LiveData, and on destruction
 * it removes it, so onUserChanged runs for each user update while the screen exists. While
 * resumed, and if slyEnabled is true, it is subscribed to Sly, so a DEVICE_OFFLINE status shows a
 * toast and logs the user out.
 */
package com.pririvia.camera.usecenter.app

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.camera.util.BuglyHelper
import com.pririvia.camera.common.app.FimoBaseActivity
import ui.toast.FimoToast
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.api.bean.UserStatus
import com.pririvia.camera.usecenter.api.event.UserStatusChangedEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

abstract class FimoBaseUserActivity : FimoBaseActivity() {

    private var userLiveData: MutableLiveData<User?>? = null
    private var userObserver: androidx.lifecycle.Observer<User?>? = null
    var slyEnabled = true

    override fun onLayoutReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userObserver = androidx.lifecycle.Observer<User?> {
            onUserChanged(it)
        }
        userLiveData = Axis.getService(UserCenterService::class.java)?.user
        // observeForever ignores the lifecycle, so the removal in onDestroy is what keeps this
        // observer, and this activity, from being held. If the service is absent, nothing is
        // observed.
        userLiveData?.observeForever(userObserver!!)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (null != userObserver && null != userLiveData) {
            userLiveData?.removeObserver(userObserver!!)
        }
    }

    override fun onPause() {
        super.onPause()
        if (slyEnabled) Sly.unSubscribe(this)
    }

    override fun onResume() {
        super.onResume()
        if (slyEnabled) Sly.subscribe(this)
    }

    @MessageBinding(scheduler = 0)
    fun onUserStatus(event: UserStatusChangedEvent) {
        // 设备离线
        if (event.status == UserStatus.DEVICE_OFFLINE) {
            FimoToast.show(this, R.string.usercenter_device_offline)
            Axis.getService(UserCenterService::class.java)?.logout(this)
        }
    }

    open fun onUserChanged(user: User?) {
        // A null user is reported to the crash helper as id "0".
        BuglyHelper.setUserId(this, user?.id ?: "0")
    }
}
