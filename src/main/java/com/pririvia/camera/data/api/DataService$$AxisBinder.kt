/*
 * Binds the DataService interface to a new DataServiceImpl each time an axis point is built.
 */
package com.pririvia.camera.data.api

import com.pririvia.camera.data.DataServiceImpl
import tv.athena.core.axis.AxisProvider

class `DataService$$AxisBinder` : AxisProvider<DataService> {
    override fun buildAxisPoint(clazz: Class<DataService>): DataService {
        return DataServiceImpl()
    }

}
