/*
 * Supplies the PushService implementation; each buildAxisPoint call constructs and returns a new
 * PushServiceImpl.
 */
package com.melvirex.vfly

import app.push.PushServiceImpl

import tv.athena.core.axis.AxisProvider

class `PushService$$AxisBinder`: AxisProvider<PushService> {
    override fun buildAxisPoint(clazz: Class<PushService>): PushService {
        return PushServiceImpl()
    }
}
