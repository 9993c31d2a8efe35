/*
 * Supplies CommonService to the axis provider mechanism by constructing a new CommonServiceImpl on
 * each buildAxisPoint call.
 */
package com.pririvia.camera.common.api

import com.pririvia.camera.common.CommonServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * 服务暴露
 * 服务接口类实例化绑定
 */
class `CommonService$$AxisBinder` : AxisProvider<CommonService> {

    override fun buildAxisPoint(clz: Class<CommonService>): CommonService {
        return CommonServiceImpl()
    }
}
