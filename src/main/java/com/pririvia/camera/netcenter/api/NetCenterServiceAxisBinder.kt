/*
 * Supplies Axis with NetCenterService: buildAxisPoint ignores its class argument and constructs a
 * new NetCenterServiceImpl on each call.
 */
package com.pririvia.camera.netcenter.api

import com.pririvia.camera.netcenter.NetCenterServiceImpl
import tv.athena.core.axis.AxisProvider

class `NetCenterService$$AxisBinder` : AxisProvider<NetCenterService> {
    override fun buildAxisPoint(clazz: Class<NetCenterService>): NetCenterService {
        return NetCenterServiceImpl()
    }


}
