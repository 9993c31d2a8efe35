package com.pririvia.camera.lordevo.api

import app.lordevo.LordeVoServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * 长图服务
 *
 */
class `LordeVoService$$AxisBinder` :AxisProvider<LordeVoService>{
    /**
     * Each call builds a new LordeVoServiceImpl.
     */
    override fun buildAxisPoint(clazz: Class<LordeVoService>): LordeVoService = LordeVoServiceImpl()

}
