/*
 * Axis answers every SampleService request by building a new SampleServiceImpl.
 */
package com.pririvia.camera.sample.api

import sample.SampleServiceImpl
import tv.athena.core.axis.AxisProvider

class `SampleService$$AxisBinder` : AxisProvider<SampleService> {
    override fun buildAxisPoint(clazz: Class<SampleService>): SampleService {
        return SampleServiceImpl()
    }
}
