/*
 * Lets Axis build the UserCenterService, creating a new UserCenterServiceImpl on each
 * buildAxisPoint call.
 */
package com.pririvia.camera.usecenter.api

import com.pririvia.user.UserCenterServiceImpl
import tv.athena.core.axis.AxisProvider

class `UserCenterService$$AxisBinder` : AxisProvider<UserCenterService> {
    override fun buildAxisPoint(clazz: Class<UserCenterService>): UserCenterService =
        UserCenterServiceImpl()
}
