/*
 * Supplies a new LocationServiceImpl each time the axis framework asks for a LocationService.
 */
package com.pririvia.camera.location.api

import com.pririvia.camera.location.LocationServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * 定位服务提供
 */
class `LocationService$$AxisBinder` :AxisProvider<LocationService>{
    override fun buildAxisPoint(clazz: Class<LocationService>): LocationService = LocationServiceImpl()

}
