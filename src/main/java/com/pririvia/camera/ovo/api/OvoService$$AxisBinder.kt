/*
 * Axis provider whose buildAxisPoint builds a new OvoServiceImpl on every call.
 */
package com.pririvia.camera.ovo.api

import com.pririvia.camera.ovo.OvoServiceImpl

import tv.athena.core.axis.AxisProvider

class `OvoService$$AxisBinder` : AxisProvider<OvoService> {
    override fun buildAxisPoint(clazz: Class<OvoService>): OvoService {
        return OvoServiceImpl()
    }
}
