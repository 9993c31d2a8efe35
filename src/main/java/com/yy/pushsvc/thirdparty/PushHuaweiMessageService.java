/*
 * Receives HMS push callbacks for the HUAWEI channel. Data messages are forwarded to
 * NotificationDispatcher, and token results are recorded in TokenRegisterState. A new token is
 * also stored through TokenStore, added to YYPushDeviceInfoHttp, and passed with a "huawei:"
 * prefix to the registered token callback.
 */
package com.yy.pushsvc.thirdparty;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;

public class PushHuaweiMessageService extends HmsMessageService {
    public static final String TAG = "PushHuaweiPushReceiver";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Null messages and empty data strings are dropped before dispatch.
        if (message == null) return;
        String content = message.getData();
        if (TextUtils.isEmpty(content)) return;
        NotificationDispatcher.dispacthMsg(getApplicationContext(), "HUAWEI", content);
    }

    @Override
    public void onTokenError(Exception e) {
        // Every token error is recorded with the same code "401" and the same message, whatever
        // the exception is.
        TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", false, "401", "HuaweiApiClient连接失败,code:100");
    }

    @Override
    public final void onNewToken(String token) {
        try {
            if (token == null) {
                TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", false, "401", "onToken is null ");
                PushLog.inst().log(TAG + ".onToken token is null");
                return;
            }
            // Success is recorded before the token is distributed. TokenStore and the device-info
            // list get the raw token, while the callback receives it prefixed, e.g. "huawei:abc"
            // for token "abc".
            TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", true, null, null);
            TokenStore.getInstance().dispatchToken(getApplicationContext(), "HUAWEI", token);
            YYPushDeviceInfoHttp.getInstance().addToken("HUAWEI", token);
            String huaweiToken = "huawei:" + token;
            PushLog.inst().log(TAG, "fetch token: " + token);
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                PushLog.inst().log(TAG + ".onToken , call IYYPushTokenCallback.onSuccess, token = " + huaweiToken);
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(huaweiToken);
            }

        } catch (Throwable e) {
            // token异常
            TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", false, "401", e.getMessage());
            // Any failure in the steps above marks HUAWEI registration as failed with code "401",
            // even if success was already recorded earlier.
            PushLog.inst().log(TAG + ".onToken error: " + Log.getStackTraceString(e));
        }
    }



}
