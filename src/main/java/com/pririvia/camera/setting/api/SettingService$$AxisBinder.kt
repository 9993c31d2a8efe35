/*
 * Returns a new SettingServiceImpl each time a SettingService is requested from this provider.
 */
package com.pririvia.camera.setting.api

import setting.impl.SettingServiceImpl
import tv.athena.core.axis.AxisProvider

class `SettingService$$AxisBinder` : AxisProvider<SettingService> {
    override fun buildAxisPoint(cls: Class<SettingService>): SettingService {
        return SettingServiceImpl()
    }
}
