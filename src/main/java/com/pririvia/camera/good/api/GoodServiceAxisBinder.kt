/*
 * Binds GoodService to its implementation for the axis provider lookup.
 */
package com.pririvia.camera.good.api

import film.good.GoodServiceImpl
import tv.athena.core.axis.AxisProvider

class `GoodService$$AxisBinder` : AxisProvider<GoodService> {

    override fun buildAxisPoint(clazz: Class<GoodService>): GoodService {
        // Each call builds a new instance, and the class argument is not read.
        return GoodServiceImpl()
    }
}
