/*
 * Registers the Huawei push channel. init adds this singleton to the channel list under "HUAWEI".
 * isSupport decides from the device maker, the HMS availability check and a configured app id
 * whether the channel can be used. register repeats that check, then turns on HMS messaging
 * auto-init and reports the event. Failures inside either method are caught and logged, so both
 * answer false instead of throwing.
 */
package com.yy.pushsvc.register;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.push.HmsMessaging;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.StringUtil;

public class RegisterHms implements IRegister {

    public static final String TAG = "RegisterHms";
    public static IRegister instance = null;
    public HuaweiApiClient client;

    /**
     * Creates the shared instance lazily, with a second null check inside the class lock so that
     * two first callers cannot both construct one.
     */
    public static IRegister getInstance() {
        if (instance == null) {
            synchronized (RegisterHms.class) {
                if (instance == null) {
                    instance = new RegisterHms();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(IAddChannelLister lister) {
        lister.addChannel("HUAWEI", this);
    }

    @Override
    public boolean isSupport(Context context) {
        try {
            String hmsAppId = AppRuntimeUtil.getHuaweiAppid(context);
            // True only when the maker is Huawei or Honor in any letter case, the HMS availability
            // call returns 0, and the app id is non-empty. Evaluation stops at the first condition
            // that fails.
            boolean support = (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")
                    || Build.MANUFACTURER.equalsIgnoreCase("honor"))
                    && HuaweiApiAvailability.getInstance()
                    .isHuaweiMobileServicesAvailable(context) == 0
                    && !StringUtil.isNullOrEmpty(hmsAppId);

            PushLog.inst().log("RegisterHms.isSupportHms:" + support + ",appid:" + hmsAppId);
            return support;
        } catch (Throwable e) {
            String outStr = "RegisterHms.isSupportHms exception: " + Log.getStackTraceString(e);
            PushLog.inst().log(outStr);
        }

        return false;
    }

    @Override
    public boolean register(final Context context, Object... objs) {

        boolean result = true;
        try {
            PushLog.inst().log("RegisterHms- register, begin");

            // 先检测向channel对象能不能正确注册
            if (!isSupport(context)) {
                PushLog.inst().log("RegisterHms- register, unSupport");
                return false;
            }
            // 打开自动初始化开关
            HmsMessaging.getInstance(context).setAutoInitEnabled(true);

            // 上报能注册到华为hms
            PushReporter.getInstance().reportNotificationEventToHiido("RegisterHuawei");

        } catch (Throwable e) {
            // Any throwable from the support check, auto-init or reporting makes the result false.
            // An unsupported device has already returned false above, without reaching the report.
            result = false;
            PushLog.inst().log("RegisterHms- register, erro=" + e);
        }
        return result;
    }


}
