/*
 * Lets Axis answer every LabService request with a new LabServiceImpl.
 */
package com.pririvia.camera.lab.api

import app.lab.LabServiceImpl
import tv.athena.core.axis.AxisProvider

class `LabService$$AxisBinder` : AxisProvider<LabService> {
    override fun buildAxisPoint(clazz: Class<LabService>): LabService {
        return LabServiceImpl()
    }
}
