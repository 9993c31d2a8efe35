/*
 * Registers the OPPO push channel through the heytap push SDK. init lists this singleton under
 * "OPPO". isSupport needs the OPPO brand plus a non-empty app key and app secret. register stores
 * the caller's context and repeats that check. It then passes the key, the secret and a
 * PushOppoRegisterCallBack to PushManager and reports the attempt. The stored context is what
 * getContext later returns.
 */
package com.yy.pushsvc.register;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.thirdparty.PushOppoRegisterCallBack;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.StringUtil;

public class RegisterOppo implements IRegister {

    public static final String TAG = "RegisterOppo";
    public static RegisterOppo instance = null;

    public Context mContext;

    /**
     * Returns the context from the most recent register call, even one that stopped at the support
     * check, and null before any call.
     */
    public Context getContext() {
        return mContext;
    }

    public static RegisterOppo getInstance() {
        if (instance == null) {
            synchronized (RegisterOppo.class) {
                if (instance == null) {
                    instance = new RegisterOppo();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(IAddChannelLister lister) {
        lister.addChannel("OPPO", this);
    }

    @Override
    public boolean isSupport(Context context) {
        try {
            String appkey = AppRuntimeUtil.getOpushAppkey(context);
            String appSecret = AppRuntimeUtil.getOpushAppSecret(context);
            // Matches Build.BRAND in any letter case and requires both credentials to be
            // non-empty. In the log below, a null or empty secret is printed as is, which shows
            // only that it is missing; any other secret is written as ***.
            boolean support = Build.BRAND.equalsIgnoreCase("OPPO")
                    && !StringUtil.isNullOrEmpty(appkey)
                    && !StringUtil.isNullOrEmpty(appSecret);
            // appSecret只记录是否存在，不输出明文
            PushLog.inst().log("RegisterOppo.isSupportOpush:" + support
                    + ",appKey:" + appkey
                    + ",appSecret:" + (StringUtil.isNullOrEmpty(appSecret) ? appSecret : "***"));
            return support;
        } catch (Exception e) {
            PushLog.inst().log("RegisterOppo.isSupportOpush exception:" + Log.getStackTraceString(e));
            return false;
        }
    }

    @Override
    public boolean register(final Context context, Object... objs) {
        // Saved before any check, so getContext reflects this call whatever its outcome.
        mContext = context;
        boolean result = true;
        try {
            PushLog.inst().log("RegisterOppo- register, begin");

            // 先检测向channel对象能不能正确注册
            if (!isSupport(context)) {
                PushLog.inst().log("RegisterOppo- register, unSupport");
                return false;
            }

            // The credentials are read again rather than handed over from isSupport. A throw from
            // the SDK call or the report sets the result to false here. The outer catch covers the
            // logging and the support check.
            try {
                String appkey = AppRuntimeUtil.getOpushAppkey(context);
                String appSecret = AppRuntimeUtil.getOpushAppSecret(context);
                PushManager.getInstance().register(context,
                        appkey, appSecret, new PushOppoRegisterCallBack());

                // 上报能注册到oppo
                PushReporter.getInstance().reportNotificationEventToHiido("RegisterOppo");


            } catch (Throwable e) {
                PushLog.inst().log("RegisterOppo- register, failed:" + e);
                result = false;
            }

        } catch (Throwable e) {
            result = false;
            PushLog.inst().log("RegisterOppo- register, erro=" + e);
        }
        return result;
    }
}
