/*
 * A push token callback whose success and failure handlers both ignore their input.
 */
package app.push

import com.yy.pushsvc.bridge.IYYPushTokenCallback

class EmptyPushTokenCallback : IYYPushTokenCallback {
    override fun onSuccess(token: String?) {}
    override fun onFailed(errorCode: Int) {}
}
