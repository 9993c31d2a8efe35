/*
 * Receives token registration events for push channels and logs each channel type together with
 * its token.
 */
package app.push

import com.yy.pushsvc.IRegistChannel
import tv.athena.klog.api.KLog

class RegistChannelLogger : IRegistChannel {
    private val TAG: String = "PushRegistChannel"

    override fun onRegToken(type: String?, token: String?) {
        KLog.i(TAG, "type:$type token:$token")
    }
}
