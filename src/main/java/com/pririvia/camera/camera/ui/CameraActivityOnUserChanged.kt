package com.pririvia.camera.camera.ui

import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.usecenter.api.bean.User
import tv.athena.core.axis.Axis

/**
 * Flow body for [CameraActivity.onUserChanged].
 * Clears the person data when there is no user and updates the film box for subscription VIPs.
 */
internal fun onUserChangedFlow(user: User?, activity: CameraActivity) {
    if (user == null) {
        Axis.getService(PersonService::class.java)?.cleanSp()
    }
    // A null user compares as false here, so this step only runs for a signed-in user with the VIP
    // flag set.
    if (user?.subscriptionVip == true) {
        activity.filmBoxFragment?.dismissVipSubscribe()
    }
}
