/*
 * Sends push statistics through a lazily built StatisAPI client held in a process-wide singleton.
 * init stores the context and builds the client once; reportEvent and the two
 * reportNotificationEventToHiido overloads then send events through it. Every entry point returns
 * silently when RegisterManager reports the biz platform type or closeHiido is set. Nothing is
 * sent until a client exists.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.os.Build;

import com.belviren.hiidostatis.api.HiidoSDK;
import com.belviren.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.RomUtils;

import hiido.statis.sdk.api.StatisAPI;
import hiido.statis.sdk.config.StatisConfig;

public class PushReporter {
    public static final PushReporter instance = new PushReporter();
    public static final String TAG = "PushReporter";

    public static final int REPORT_SUCCESS = 0;
    public static final int REPORT_FAILED = 1;

    public Context mContext;

    public boolean isInit = false;
    public StatisAPI statisAPI;
    /**
     * Checked on every call, so setting it stops later reports even after the client was built.
     */
    public boolean closeHiido = false;

    public static PushReporter getInstance() {
        return instance;
    }

    private void initHiidoSdk(Context context) {
        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }

        if (closeHiido) {
            return;
        }

        // The client is built only once, and a later call keeps the existing one. The config
        // receives the app key constant, the numeric app key from AppRuntimeUtil and the push
        // version before the client is created from it.
        if (statisAPI == null) {
            PushLog.inst().log("PushReporter.initHiidoSdk, begin to initHiidoSdk.");
            StatisConfig config = new StatisConfig();
            config.f(AppInfo.HIIDO_APP_KEY);
            config.e("");
            config.g(Integer.toString(AppRuntimeUtil.getAppKey(context)));
            config.h(AppInfo.getYYPushVersion());
            statisAPI = new StatisAPI();
            statisAPI.W(context, config);
            statisAPI.T(0L);
        }
    }

    public synchronized void init(Context context) {

        if (isInit) {
            return;
        }
        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }
        if (closeHiido) {
            return;
        }

        mContext = context;
        initHiidoSdk(context);
    }

    public void reportEvent(String event, String bak1) {
        try {
            if (RegisterManager.getInstance().isBizPlatformType()) {
                return;
            }

            if (closeHiido) {
                return;
            }

            // This method reads mContext, which only init sets, and it also needs the ext-report
            // switch from PushSPHelper to be on.
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                return;
            }
            if (statisAPI != null) {
                // Each event carries the app key, app version, network type and ROM display string
                // alongside the event name and bak1.
                StatisContent content = new StatisContent();
                content.putString("event", event);

                content.putInt("business_app", AppRuntimeUtil.getAppKey(mContext));
                content.putString("business_appver", AppRuntimeUtil.getAppVersion(mContext));
                content.putInt("net", NetUtil.getNetWorkType(mContext));
                content.putString("rom", RomUtils.getRomInfo().display());
                content.putString("bak1", bak1);
                statisAPI.e0("pushevent", content, true, true);
            }

        } catch (Exception e) {
            // Exceptions from the helpers or the client are logged here rather than passed to the
            // caller.
            PushLog.inst().log(TAG, "reportEvent exception:" + e);
        }
    }

    public synchronized void reportNotificationEventToHiido(String event) {
        // Uses the device manufacturer from Build and no extra properties.
        reportNotificationEventToHiido(event, Build.MANUFACTURER, null);
    }

    public void setCloseHiido(boolean bClose) {
        this.closeHiido = bClose;
    }

    public synchronized void reportNotificationEventToHiido(String event, String manufacture, Property extradata) {
        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }

        if (closeHiido) {
            return;
        }

        if (statisAPI != null) {
            statisAPI.F(TokenStore.getInstance().getBindAccount(), event, manufacture, extradata);
        }
    }
}
