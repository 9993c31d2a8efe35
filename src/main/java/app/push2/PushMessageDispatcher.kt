/*
 * Forwards each push or screen-push show and click event unchanged to the matching
 * PushStatusReporter method. Screen-push messages may be null and are passed on as null, while
 * PushMessage arguments are non-null.
 */
package app.push2

import push.report.PushStatusReporter
import app.pushsdk.api.config.PushMessageHandler
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg

class PushMessageDispatcher : PushMessageHandler {

    override fun onPushClick(pushMessage: PushMessage) {
        PushStatusReporter.reportPushClick(pushMessage)
    }

    override fun onScreenPushShow(screenPushMsg: ScreenPushMsg?) {
        PushStatusReporter.reportScreenPushShow(screenPushMsg)
    }


    override fun onPushShown(pushMessage: PushMessage) {
        PushStatusReporter.reportPushShown(pushMessage)
    }


    override fun onScreenPushClick(screenPushMsg: ScreenPushMsg?) {
        PushStatusReporter.reportScreenPushClick(screenPushMsg)
    }

}
