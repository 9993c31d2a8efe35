/*
 * Hands each push action to MainService, looked up through Axis, which starts it with the
 * application context. Without that service, the action is only logged.
 */
package app.push2

import app.pushsdk.api.config.PushCallback
import com.pririvia.push.api.MainService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class PushActionJumper : PushCallback {

    private val logTag: String = "PushActionJumpConfig"

    override fun handleAction(action: String) {
        KLog.i(logTag, "action:$action")
        var mainService = Axis.getService(MainService::class.java)
        mainService?.start(RuntimeInfo.getSAppContext(), action)
    }
}
