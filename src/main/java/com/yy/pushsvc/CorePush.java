/*
 * Abstract base for the push entry points. Most methods forward straight to a singleton
 * (YYPushManager, RegisterManager, PushLog, YYPushCallBackManager, ApmReportTools, or the token
 * bind and unbind HTTP helpers) and return its result. Setup lives in YYPushManager, so
 * getContext, the account calls and removeNotification all use the context stored by init. The two
 * event-upload methods log the call, reject events with no ids, and hand the rest to TokenStore.
 */
package com.yy.pushsvc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.bridge.IPreMsgAdapter;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.OptionConfig;
import com.yy.pushsvc.core.log.ILogHandler;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TicketInfo;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.newregist.RegisterType;
import com.yy.pushsvc.register.IRegister;
import com.yy.pushsvc.services.report.YYTokenBindHttp;
import com.yy.pushsvc.services.report.YYTokenUnBindHttp;

import apm.report.sdk.core.api.ApmReporter2;

public abstract class CorePush implements IDuowanPush {

    public static final String TAG = "CorePush";
    /**
     * Intent extra key holding the id that removeNotification passes to
     * NotificationManager.cancel.
     */
    public static final String NOTIFICATION_ID = "notificationId";

    @Override
    public  void init(Context context, IYYPushTokenCallback callback, String appKey, String rcKey
            , IPushCallback pushCallback) {
        YYPushManager.getInstance().init(context, callback, appKey, rcKey, pushCallback);
    }

    @Override
    public void setLogHandler(ILogHandler handler) {
        PushLog.inst().init(handler);
    }

    @Override
    public Context getContext() {
        return YYPushManager.getInstance().getContext();
    }

    @Override
    public void addChannel(String channelName, IRegister register) {
        YYPushManager.getInstance().addChannel(channelName, register);
    }

    @Override
    public int bindAccount(String accountName, int source, String accountToken) {
        // The context comes from YYPushManager, so this call expects init to have run already. The
        // returned code is whatever the bind helper reports.
        return  YYTokenBindHttp.getinstance().bindAccount(YYPushManager.getInstance().getContext(),
                new TicketInfo(accountName, source, accountToken));
    }

    @Override
    public int unBindAccount(String accountName) {
        return  YYTokenUnBindHttp.getinstance().unBindAccount(YYPushManager.getInstance().getContext(),
                accountName);
    }

    @Override
    public void setAccountSyncPeriod(int minite) {
        // Stored in a static field on YYPushManager, so one value is shared by the whole process.
        // No range check is made here.
        YYPushManager.syncPeriod = minite;
    }

    @Override
    public void setRegistType(RegisterType registType) {
        RegisterManager.getInstance().setRegistType(registType);
    }

    @Override
    public void setIRegistChannel(IRegistChannel iRegistChannel) {
        RegisterManager.getInstance().setIRegistChannel(iRegistChannel);
    }

    @Override
    public void setApmReporter(ApmReporter2 iMotionMonitor) {
        ApmReportTools.setApmReporter(iMotionMonitor);
    }

    @Override
    public void setIPushEvent(IPushEvent iPushEvent) {
        RegisterManager.getInstance().setIPushEvent(iPushEvent);
    }

    @Override
    public void setPreMsgAdapter(IPreMsgAdapter preMsgAdapter) {
        YYPushCallBackManager.getInstance().setPreMsgAdapter(preMsgAdapter);
    }

    @Override
    public int uploadClickEvtToHiido(Context context, String channel, long msgId, long pushId) {
        // Delegates to the five-argument form with unReadMsg set to false.
        return uploadClickEvtToHiido(context, channel, msgId, pushId, false);
    }

    @Override
    public int uploadClickEvtToHiido(Context context, String channel, long msgId, long pushId, boolean unReadMsg) {
        PushLog.inst().log("CorePush.uploadClickEvtToHiido msgid:"+msgId+", pushid:"+pushId+", channelType:"+channel);
        // Rejects the event only when both ids are zero, returning -101 without reporting
        // anything. One non-zero id is enough: msgId 0 with pushId 5 is still reported.
        if (pushId == 0 && msgId == 0) {
            return -101;
        }
        TokenStore.getInstance().uploadChannelReportStatistics(context, channel, msgId, pushId, 4, unReadMsg);
        // Returns 0 once the report has been handed to TokenStore. That call's outcome is not
        // checked here.
        return 0;
    }

    @Override
    public int uploadNotificationShowEvtToHiido(Context context, String channel, long msgId, long pushId, boolean unreadMsg) {
        PushLog.inst().log("CorePush.uploadNotificationShowEvtToHiido msgid:"+msgId+", pushid:"+pushId+", channelType:"+channel+", isUnreadMsg:"+unreadMsg);
        // Uses the same both-zero rule as the click upload and returns -101 in that case.
        if (pushId == 0&&msgId==0) {
            return -101;
        }
        TokenStore.getInstance().uploadNotificationShowReport(context, channel, msgId, pushId, unreadMsg);
        return 0;
    }

    @Override
    public void setOptionConfig(OptionConfig optionConfig) {
    }

    /**
     * Cancels the notification whose id is carried in the intent's extras.
     */
    @Override
    public void removeNotification(Intent notifyIntent) {
        try {
            // Intents without the extra are ignored. With the extra present, the id falls back to
            // 0 only if the extra does not hold an int.
            if (notifyIntent != null && notifyIntent.hasExtra(NOTIFICATION_ID)) {
                int notificationId = notifyIntent.getIntExtra(NOTIFICATION_ID, 0);
                NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationId);
            }
        } catch (Throwable t) {
            // Any Throwable from the system-service lookup or the cancel is caught and only
            // logged, so the caller never sees an exception.
            PushLog.inst().log(TAG + "," + t);
        }
    }
}
