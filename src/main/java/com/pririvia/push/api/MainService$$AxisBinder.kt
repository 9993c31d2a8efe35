/*
 * Binds MainService lookups through Axis to a new MainServiceImpl.
 */
package com.pririvia.push.api

import app.mainservice.MainServiceImpl
import tv.athena.core.axis.AxisProvider

class `MainService$$AxisBinder` : AxisProvider<MainService> {
    override fun buildAxisPoint(clazz: Class<MainService>): MainService {
        return MainServiceImpl()
    }
}
