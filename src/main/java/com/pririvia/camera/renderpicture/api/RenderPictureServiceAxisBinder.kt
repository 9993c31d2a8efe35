/*
 * Gives the axis provider RenderPictureServiceImpl for RenderPictureService, building a new
 * instance on every buildAxisPoint call.
 */
package com.pririvia.camera.renderpicture.api

import com.pririvia.camera.renderpicture.RenderPictureServiceImpl
import tv.athena.core.axis.AxisProvider

class `RenderPictureService$$AxisBinder`: AxisProvider<RenderPictureService> {
    override fun buildAxisPoint(clazz: Class<RenderPictureService>): RenderPictureService {
        return RenderPictureServiceImpl()
    }
}
