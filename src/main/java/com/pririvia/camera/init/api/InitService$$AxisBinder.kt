/*
 * Lets Axis build InitService: every call of buildAxisPoint returns a new BaseInitService,
 * whatever class it is given.
 */
package com.pririvia.camera.init.api

import com.pririvia.camera.init.BaseInitService
import tv.athena.core.axis.AxisProvider

class `InitService$$AxisBinder` : AxisProvider<InitService> {
    override fun buildAxisPoint(clazz: Class<InitService>): InitService {
        return BaseInitService()
    }
}
