/*
 * Tells the Axis service lookup to build a new StartServiceImpl whenever StartService is asked
 * for.
 */
package com.pririvia.camera.init.api

import app.start.StartServiceImpl
import tv.athena.core.axis.AxisProvider

class `StartService$$AxisBinder` : AxisProvider<StartService> {
    override fun buildAxisPoint(clazz: Class<StartService>): StartService {
        return StartServiceImpl()
    }
}
