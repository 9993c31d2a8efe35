/*
 * Supplies Axis with a new ErrorServiceImpl every time an ErrorService point is built.
 */
package com.pririvia.camera.error.api

import app.camera.core.error.ErrorServiceImpl

import tv.athena.core.axis.AxisProvider

class `ErrorService$$AxisBinder` : AxisProvider<ErrorService> {

    override fun buildAxisPoint(c: Class<ErrorService>): ErrorService {
        return ErrorServiceImpl()
    }
}
