/*
 * Singleton that starts the push service and coordinates the push channels added through
 * addChannel. init stores the context, sets up the receivers and thread queues, wraps the caller's
 * token callback, and then calls asyncinitAllPush. That method runs on the push thread pool and
 * branches by process: the push-service process registers only the "Umeng" channel. The main
 * process sets up token storage, reporting and device info, registers every supported channel, and
 * starts the outline-message service, the network listener and optional account sync. Channels
 * must be added before that pool task runs, or registerChannel will not see them.
 */
package com.yy.pushsvc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belviren.hiidostatis.api.HiidoSDK;
import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.adaptor.FixHandleManager;
import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.R;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.manager.ThreadQueueManager;
import com.yy.pushsvc.model.TokenRegisterState;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.receiver.NetworkChangeReceiver;
import com.yy.pushsvc.receiver.ScreenChangeReceiver;
import com.yy.pushsvc.register.IRegister;
import com.yy.pushsvc.services.outline.FetchOutlineMsgLocalService;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.AppStateTracker;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import h.u.a.e.i.q.d;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class YYPushManager {
    public static int schedulerMinute = 20;
    /**
     * Passed as seconds to ContentResolver.addPeriodicSync; 900 seconds is one sync every 15
     * minutes.
     */
    public static int syncPeriod = 900;//秒
    /**
     * Set before any asynchronous work begins, so a second init returns at once even while the
     * first one's pool tasks are still running.
     */
    public static volatile boolean mInit = false;
    public static final String TAG = "YYPushManager";

    /**
     * Keyed by push type name; it is filled by addChannel and iterated on pool threads, in no
     * fixed order.
     */
    public Map<String, IRegister> registers = new HashMap<>();
    public IAcquireAppState acquireAppState;
    public Context context;

    /**
     * The nested holder class is initialised on the first getInstance call, and JVM class
     * initialisation makes the instance exactly once.
     */
    public static class Holder {
        public static YYPushManager instance = new YYPushManager();
    }

    public static YYPushManager getInstance() {
        return Holder.instance;
    }

    public Context getContext() {
        return context;
    }


    private void asyncinitAllPush(final Context context) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {

                try {

                    PushLog.inst().log(TAG + "- asyncinitAllPush:" +
                            AppRuntimeUtil.getCurrentProcessName(context));
                    // In the push-service process only the "Umeng" channel is registered, and none
                    // of the main-process setup below runs there.
                    if (AppRuntimeUtil.isPushserviceProcess(context)) {
                        PushLog.inst().log(TAG + "- asyncinitAllPush is Pushservice process");
                        if (registers.get("Umeng") != null) {
                            registers.get("Umeng").register(context);
                        }
                        return;
                    }

                    // Any other non-main process does nothing.
                    if (!AppRuntimeUtil.isMainProcess(context)) {
                        return;
                    }

                    AppStateTracker.appStateTracker(context);

                    TokenStore.getInstance().init(context);

                    PushReporter.getInstance().init(context);

                    YYPushDeviceInfoHttp.getInstance().init();

                    reportPushInit();

                } catch (Throwable e) {
                    PushLog.inst().log(TAG + "- asyncinitAllPush init, erro=" + e);
                }
                registerChannel(context);

                reportNotificationPermission(context);

                setupForegroupService(context);

                setupFetchOutlineMsg(context);

                registerNetWorkChangeReceiver(context);

                //是否开启后台同步服务
                if (AppInfo.instance().getIsNeedAccountSync()) {
                    startAccountSync(context);
                }


                //如果之前有上报失败的，这次上报
                JSONArray unReportedStasticsFromDb =
                        TokenStore.getInstance().getUnReportedStasticsFromDb(context);
                // A null result means nothing is pending; otherwise the earlier unsent statistics
                // are sent again over HTTP.
                if (unReportedStasticsFromDb != null) {
                    PushLog.inst().log(TAG + "- asyncinitAllPush, doReportStatistics");
                    YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context, unReportedStasticsFromDb);
                } else {
                    PushLog.inst().log(TAG + "- asyncinitAllPush, unDoReportStatistics");
                }

            }
        });
    }

    public void addChannel(String pushType, IRegister register) {
        registers.put(pushType, register);
    }

    /**
     * Keeps the first non-null context it gets; init, by contrast, overwrites the stored context
     * whenever it is passed a non-null one.
     */
    public void intiContext(Context context) {
        if (context != null && this.context == null) {
            this.context = context;
        }

    }

    public void init(Context context, final IYYPushTokenCallback tokenCallback, final String xiaomiAppId, final String xiaomiAppKey, final IPushCallback pushCallback) {
        if (mInit) {
            PushLog.inst().log("YYPush.init already mInit=" + mInit);
            return;
        }
        if (context != null) {
            this.context = context;
        }
        // The permission state is reported as "1" or "0" before mInit is set, so it happens once
        // for each init call that gets past the guard.
        ApmReportTools.reportPermission(0L, NotificationUtil.isPermission(this.context) ? "1" : "0");
        mInit = true;

        ReportTokenRequestManager.getInstance().init();
        ThreadQueueManager.getInstance().init();
        ScreenChangeReceiver.getInstance().init(this.context);
        NetworkChangeReceiver.getInstance().init(this.context);
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {

                // Copies the option-config flags into shared preferences as 1 or 0. This reads
                // whatever OptionConfig is current when the pool task runs.
                PushSPHelper.getInstance().
                        setConfPushExtReport(YYPushManager.this.context, AppInfo.instance().getOptConfig().optEnableExtReport ? 1 : 0);
                PushSPHelper.getInstance().
                        setConfPushEnv(YYPushManager.this.context, AppInfo.instance().getOptConfig().optTestModle ? 1 : 0);

                AppRuntimeUtil.setXiaoInfo(xiaomiAppId, xiaomiAppKey);

                AppRuntimeUtil.getMetaDataParmas(YYPushManager.this.context);
                // The startup summary log and FixHandleManager's fixed() run only in the main
                // process.
                if (AppRuntimeUtil.isMainProcess(YYPushManager.this.context)) {
                    StringBuffer initString = new StringBuffer("\n");
                    initString.append("\n")
                            .append(">>>>>>>>>>>>>>>> YYPush.init <<<<<<<<<<<<<<<<<<<")
                            .append("\n").append("- testEVN: " + AppInfo.instance().getOptConfig().optTestModle).append("\n")
                            .append("- pushVer: 1.2.14-fimo")
                            .append("\n").append("- hdid: " + d.e(YYPushManager.this.context))
                            .append("\n").append("- pushAppid: " + AppRuntimeUtil.getAppKey(YYPushManager.this.context))
                            .append("\n").append("- romInfo: " + RomUtils.getRomInfo())
                            .append("\n").append("- manufactor: " + Build.MANUFACTURER)
                            .append("\n").append("- efoxid: " + AppRuntimeUtil.getPushEfoxAppId(YYPushManager.this.context))
                            .append("\n").append("- customSet: " + AppInfo.instance().getOptConfig().toString());
                    PushLog.inst().log(TAG + "- InitPush BaseInfo: " + initString.toString());
                    FixHandleManager.getInstance(YYPushManager.this.context).fixed();

                }

            }
        });


        //如果有其他回调，这里也可以转发出去
        YYPushCallBackManager.getInstance().setPushCallback(pushCallback);
        // The caller's callback is wrapped so every result is logged first. A null or empty token
        // is dropped: the caller gets neither onSuccess nor onFailed for it.
        YYPushCallBackManager.getInstance().setPushTokenCallBack(new IYYPushTokenCallback() {
            @Override
            public void onFailed(int errCode) {
                PushLog.inst().log(TAG + "- IYYPushTokenCallback onFailed: " + errCode);
                if (tokenCallback != null) {
                    tokenCallback.onFailed(errCode);
                }
            }

            @Override
            public void onSuccess(String token) {

                try {
                    PushLog.inst().log(TAG + "- IYYPushTokenCallback token:" + token);

                    String msgContent = "- IYYPushTokenCallback token:" + token;
                    if (!StringUtil.isNullOrEmpty(token)) {
                        // The statistics SDK keeps the push token beside the reports it sends.
                        HiidoSDK.getInstance().putExtra("pushToken", token);
                        if (tokenCallback != null) {
                            tokenCallback.onSuccess(token);
                        }
                    }
                } catch (Throwable throwable) {
                    // An exception from the statistics SDK or from the caller's onSuccess is
                    // caught and logged here, not passed back to whoever delivered the token.
                    PushLog.inst().log(TAG + "- IYYPushTokenCallback onSuccess: " + throwable);
                }

            }
        });

        // The catch only covers submitting the task; errors inside the pool task are handled
        // within the task itself.
        try {
            asyncinitAllPush(YYPushManager.this.context);
        } catch (Throwable e) {

        }

    }


    private void registerChannel(Context context) {
        try {
            // Example: with supported "Huawei", "yypush" and "JiGuang" channels, all three are
            // registered but only {"Huawei"} goes to doStateCheck.
            Set<String> channelSet = new HashSet<>();
            for (Map.Entry<String, IRegister> entry : registers.entrySet()) {
                // Null entries and channels whose isSupport returns false are skipped entirely,
                // neither registered nor state-checked.
                if (entry.getValue() != null && entry.getValue().isSupport(context)) {
                    channelSet.add(entry.getKey());
                    entry.getValue().register(context);
                }
            }
            //这里特殊处理，这2个不能上报上去
            channelSet.remove("yypush");
            channelSet.remove("JiGuang");
            TokenRegisterState.getInstance().doStateCheck(channelSet);
        } catch (Throwable throwable) {
            PushLog.inst().log(TAG + "- registerChannel: " + Log.getStackTraceString(throwable));
        }
    }


    /**
     * 检测渠道
     */
    public void checkChannel(Context context) {
        // Re-registers only the supported channels whose stored token is still empty, so channels
        // that already hold a token are left alone. It is called after network changes.
        try {
            for (Map.Entry<String, IRegister> entry : registers.entrySet()) {
                if (entry.getValue() != null &&
                        entry.getValue().isSupport(context) &&
                        TextUtils.isEmpty(TokenStore.getInstance().getTokenByType(entry.getKey()))) {
                    entry.getValue().register(context);
                }
            }
        } catch (Throwable throwable) {
            PushLog.inst().log(TAG + "- registerChannel: " + Log.getStackTraceString(throwable));
        }

    }

    private void setupForegroupService(Context context) {

    }


    private void registerNetWorkChangeReceiver(final Context context) {
        PushLog.inst().log(TAG + " - registerNetWorkChangeReceiver");
        try {
            NetworkChangeReceiver.getInstance().registerListener(new NetworkChangeReceiver.OnNetworkChangeListener() {
                @Override
                public void onNetworkChange() {
                    // Runs on the pool; when no network is available it returns before retrying
                    // anything.
                    PushThreadPool.getPool().execute(() -> {
                        try {
                            boolean isVaiable = NetUtil.isNetworkAvailable(context);
                            PushLog.inst().log(TAG, "- onReceive: network isVaiable=" + isVaiable);
                            if (!isVaiable) {
                                return;
                            }
                            //网络切换重新请求促下注册一次，确保能拿到token
                            YYPushManager.getInstance().checkChannel(context);
                            // Runs after checkChannel in the same task, so channel re-registration
                            // is attempted before device info is uploaded again.
                            YYPushDeviceInfoHttp.getInstance().retryUpload();
                        } catch (Throwable e) {
                            PushLog.inst().log(TAG, "- onReceive, exception:" + Log.getStackTraceString(e));
                        }
                    });
                }
            });
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- registerNetWorkChangeReceiver exception!" + Log.getStackTraceString(e));
        }
    }


    private void reportNotificationPermission(final Context context) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same permission flag is reported twice: as a push_init_event value and
                    // as a Hiido event keyed by the device brand.
                    boolean permission = NotificationUtil.isPermission(context);
                    PushReporter.getInstance().reportEvent("push_init_event", String.valueOf(permission));
                    Property property = new Property();
                    property.putString("NotificationPermission", String.valueOf(permission));
                    PushReporter.getInstance().reportNotificationEventToHiido(
                            "NotificationPermission", Build.BRAND, property);
                } catch (Throwable throwable) {
                    String erroString = "reportPermission Throwable:" + Log.getStackTraceString(throwable);
                }
            }
        });


    }

    private void reportPushInit() {
        // Called inside the main-process setup block, so it reports only from the main process,
        // tagged with the device manufacturer.
        Property property = new Property();
        property.putString("registerPushSdkEventId", "registerPushSdkState");
        PushReporter.getInstance().reportNotificationEventToHiido("registerPushSdkEventId", Build.MANUFACTURER, property);
    }


    private void setupFetchOutlineMsg(Context context) {
        try {
            int ver = Build.VERSION.SDK_INT;
            boolean isEnable = AppInfo.instance().getOptConfig().optEnableOutline;
            PushLog.inst().log(TAG + "- setupFetchOutlineMsg: isEnableOutline=" + isEnable);

            Property property = new Property();
            property.putString("FetchOutlineMsgEnable", String.valueOf(isEnable));
            // The enabled flag is reported every time, whether or not the service is started
            // below.
            PushReporter.getInstance().reportNotificationEventToHiido("fetchOutlineMsgEnable",
                    String.valueOf(AppRuntimeUtil.getAppKey(context)), property);

            //对于6.0以下不支持.并且需要版本支持，并且打开才能走
            if (isEnable && ver > 22) {
                Intent intent = new Intent(context, FetchOutlineMsgLocalService.class);
                context.startService(intent);
            }
        } catch (Throwable e) {
            PushLog.inst().log("YYPushManager.asyncinitAllPush Exception:" + Log.getStackTraceString(e));
        }
    }


    /**
     * 启动账号同步
     */
    private void startAccountSync(Context context) {
        try {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            PushLog.inst().log(TAG + "- startAccountSync: syncPeriod=" + syncPeriod);
            // 自定义的用户名和clientId.
            String userName = context.getString(R.string.app_name);
            // Both names come from the package name; for a package "a.b" the account type is
            // "a.b.sync.account.type" and the authority is "a.b.account.provider".
            String clientId = context.getApplicationContext().getPackageName();
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(clientId)) {
                return;
            }
            // 创建account
            String accountType = clientId + ".sync.account.type";
            String authority = clientId + ".account.provider";
            Account account = new Account(context.getString(R.string.app_name), accountType);
            // AccountManager returns false if the account already exists. That result is not
            // checked, so the syncable, automatic and periodic settings below are applied again on
            // every start.
            accountManager.addAccountExplicitly(account, null, null);
            // 把account设置成可sync,这个是开启同步功能的必须的一步
            ContentResolver.setIsSyncable(account, authority, 1);
            // 开启同步
            ContentResolver.setSyncAutomatically(account, authority, true);

            Bundle bundle = new Bundle();
            // Adds a periodic sync with an empty extras bundle, repeating every syncPeriod
            // seconds.
            ContentResolver.addPeriodicSync(account, authority, bundle, syncPeriod);
            PushReporter.getInstance().reportNotificationEventToHiido("hiidoAddAccountEventId");
        } catch (Throwable e) {
            // Any failure, such as the system refusing to add the account, is logged and reported
            // as a separate failure event instead of the success event.
            PushLog.inst().log(TAG + "- startAccountSync: " + Log.getStackTraceString(e));
            PushReporter.getInstance().reportNotificationEventToHiido("hiidoAddAccountEventFail");
        }
    }

}
