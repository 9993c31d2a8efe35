/*
 * Registers the vivo push channel. isSupport requires the exact maker string "vivo", the vivo
 * client's own support check, and a non-empty app id and API key. register adds an Android M
 * minimum, initializes the client, turns push on with a listener that only logs the state code,
 * and reports the attempt. If the client already holds a registration id, register immediately
 * uploads it, marks the channel registered, dispatches it through TokenStore, and passes the app
 * callback the id prefixed with "vivo:".
 */
package com.yy.pushsvc.register;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.StringUtil;

public class RegisterVivo implements IRegister {

    public static final String TAG = "RegisterVivo";
    public static IRegister instance = null;

    public static IRegister getInstance() {
        if (instance == null) {
            synchronized (RegisterVivo.class) {
                if (instance == null) {
                    instance = new RegisterVivo();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(IAddChannelLister lister) {
        lister.addChannel("vivo", this);
    }

    @Override
    public boolean isSupport(Context context) {
        try {
            String appId = AppRuntimeUtil.getVivoAppId(context);
            String appKey = AppRuntimeUtil.getVivoApiKey(context);

            // Unlike the Huawei and OPPO checks, this maker comparison is case-sensitive, so only
            // the exact lowercase "vivo" passes.
            boolean support =
                    android.os.Build.MANUFACTURER.equals("vivo")
                            && PushClient.getInstance(context).isSupport()
                            && !StringUtil.isNullOrEmpty(appId)
                            && !StringUtil.isNullOrEmpty(appKey);
            PushLog.inst().log("RegisterVivo.isSupportVivoPush:" + support
                    + ",appId:" + appId
                    + ",appkey:" + appKey);
            return support;
        } catch (Throwable e) {
            PushLog.inst().log("RegisterVivo.isSupportVivoPush exception:" + e);
        }
        return false;
    }

    @Override
    public boolean register(Context context, Object... objs) {

        try {
            PushLog.inst().log("RegisterVivo- register, begin");

            // Devices below API 23 are turned away here even when isSupport is true.
            if (!isSupport(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PushLog.inst().log("RegisterVivo- register, unSupport");
                return false;
            }
            // 初始化并开启VIVO推送
            PushClient.getInstance(context).initialize();
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {
                    PushLog.inst().log("RegisterVivo- register, onStateChanged:" + i);
                }
            });
            // 上报能注册到VIVO
            PushReporter.getInstance().reportNotificationEventToHiido("RegisterVivo");

            // The id is read straight after turnOnPush. When it is empty, nothing further happens
            // in this call.
            final String token = PushClient.getInstance(context).getRegId();

            // 已有token时直接处理
            if (!TextUtils.isEmpty(token)) {
                // 上传到服务器
                YYPushDeviceInfoHttp.getInstance().addToken("vivo", token);

                // 记录注册结果
                TokenRegisterState.getInstance().addRegisterTokenState("vivo", true, "", "");
                // 分发渠道token
                TokenStore.getInstance().dispatchToken(context, "vivo", token);

                // 回调app层token
                String prefixToken = "vivo" + ":" + token;
                // For example, a token abc reaches the app as vivo:abc. The callback step is
                // skipped when no callback is set.
                if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(prefixToken);
                }

            }

        } catch (Throwable e) {
            PushLog.inst().log("RegisterVivo- register, exception:" + e);
        }
        // Every path returns false, including the one that delivers a token above. Exceptions are
        // logged and fall through to this line.
        return false;
    }

}
