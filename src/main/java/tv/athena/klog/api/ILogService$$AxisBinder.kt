/*
 * The axis lookup for ILogService is answered with the LogFileWriter object itself, so every
 * lookup shares one instance.
 */
package tv.athena.klog.api

import app.device.LogFileWriter
import tv.athena.core.axis.AxisProvider

class `ILogService$$AxisBinder` : AxisProvider<ILogService> {
    override fun buildAxisPoint(clazz: Class<ILogService>): ILogService {
        return LogFileWriter
    }
}
