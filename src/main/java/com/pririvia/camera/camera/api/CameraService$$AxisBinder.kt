/*
 * Builds the CameraService for AxisProvider lookups, returning a new CameraServiceImpl on every
 * call.
 */
package com.pririvia.camera.camera.api

import app.camera2.CameraServiceImpl

import tv.athena.core.axis.AxisProvider

class `CameraService$$AxisBinder`: AxisProvider<CameraService> {
    override fun buildAxisPoint(clazz: Class<CameraService>): CameraService {
        return CameraServiceImpl()
    }
}
