/*
 * Declares show and click callbacks for two message kinds, PushMessage and ScreenPushMsg, passing
 * one bean per call.
 */
package app.pushsdk.api.config;

import com.melvirex.vfly.bean.PushMessage;
import com.melvirex.vfly.bean.ScreenPushMsg;

/** Told when a push or lock-screen push is shown or clicked. */
public interface PushMessageHandler {
    void onPushClick(PushMessage pushMessage);

    void onScreenPushShow(ScreenPushMsg screenPushMsg);

    void onPushShown(PushMessage pushMessage);

    void onScreenPushClick(ScreenPushMsg screenPushMsg);
}
