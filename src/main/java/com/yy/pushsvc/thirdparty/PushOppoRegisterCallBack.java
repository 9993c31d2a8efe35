/*
 * Receives the OPPO SDK registration result and records it on a PushThreadPool worker. A code of 0
 * means success, and any other code means failure. On success, the registerId is added to
 * YYPushDeviceInfoHttp, stored through TokenStore with RegisterOppo's context, and sent with an
 * "oppo:" prefix to the registered token callback.
 */
package com.yy.pushsvc.thirdparty;

import com.heytap.mcssdk.callback.PushAdapter;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.register.RegisterOppo;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;

public class PushOppoRegisterCallBack extends PushAdapter {
    public static final String TAG = "PushOppoRegisterCallBac";

    public PushOppoRegisterCallBack() {
        super();
    }
    @Override
    public void onRegister(final int code, final String registerId) {
        // Both branches post their work to PushThreadPool instead of running it on the SDK
        // callback thread. The parameters are final so the anonymous runnables can capture them.
        if (code == 0) {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    YYPushDeviceInfoHttp.getInstance().addToken("OPPO", registerId);
                    String oppoToken = "oppo:" + registerId;
                    PushLog.inst().log(TAG + ".onRegister success, oppo registerId:" + registerId);
                    TokenRegisterState.getInstance().addRegisterTokenState("OPPO", true, null, null);
                    TokenStore.getInstance().dispatchToken(RegisterOppo.getInstance().getContext(), "OPPO", registerId);
                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(oppoToken);
                    }
                }
            });
        } else {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushLog.inst().log(TAG + ".onRegister fail, oppo code:" + code + ", msg = " + registerId);
                    // On failure, registerId is logged as the message and stored as the failure
                    // text, with the code converted to a string; for example, code 14 becomes
                    // "14".
                    TokenRegisterState.getInstance().addRegisterTokenState("OPPO", false, String.valueOf(code), registerId);
                }
            });
        }
    }
}
