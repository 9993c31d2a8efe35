/*
 * Binds StoreService for Axis lookup: each buildAxisPoint call returns a new StoreServiceImpl.
 */
package com.pririvia.camera.store.api

import com.pririvia.camera.store.StoreServiceImpl

import tv.athena.core.axis.AxisProvider

class `StoreService$$AxisBinder`  : AxisProvider<StoreService> {

    override fun buildAxisPoint(clazz: Class<StoreService>): StoreService {
        return StoreServiceImpl()
    }

}
