/*
 * Starts the app: after base setup it initializes screen-size adaptation, then runs the
 * Axis-registered init service, if one exists, with a base init service.
 */
package com.pririvia.camera

import com.pririvia.camera.base.app.BaseApplication
import com.pririvia.camera.init.BaseInitService
import com.pririvia.camera.init.api.InitService
import me.jessyan.autosize.AutoSize
import tv.athena.core.axis.Axis

class FimoApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        AutoSize.checkAndInit(this)
        Axis.getService(InitService::class.java)?.init(this@FimoApplication, BaseInitService())
    }
}
