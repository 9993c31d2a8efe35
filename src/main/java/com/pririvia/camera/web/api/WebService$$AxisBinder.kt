/*
 * Supplies a new WebServiceImpl whenever Axis is asked for a WebService.
 */
package com.pririvia.camera.web.api

import app.web.WebServiceImpl

import tv.athena.core.axis.AxisProvider

class `WebService$$AxisBinder` : AxisProvider<WebService> {
    override fun buildAxisPoint(axisPoint: Class<WebService>): WebService = WebServiceImpl()
}
