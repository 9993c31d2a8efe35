/*
 * Declares the push service's public interface: three init overloads, channel registration,
 * account binding and unbinding, badge counters, notification removal, configuration and log
 * setters, and event uploads for notification clicks and shows. It extends IAddChannelLister and
 * IRegisterManager, so an implementation must also provide their members.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.bridge.IPreMsgAdapter;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.core.OptionConfig;
import com.yy.pushsvc.core.log.ILogHandler;
import com.yy.pushsvc.newregist.IRegisterManager;
import com.yy.pushsvc.register.IAddChannelLister;
import com.yy.pushsvc.register.IRegister;

import apm.report.sdk.core.api.ApmReporter2;

/**
 * 描述：对外提供的接口，用于注册或者解绑
 */

public interface IDuowanPush extends IAddChannelLister, IRegisterManager {

    void init(Context context, IPushCallback callback);

    void init(Context context, IYYPushTokenCallback tokenCallback, IPushCallback callback);

    void init(Context context, IYYPushTokenCallback tokenCallback, String xiaoMiAppid, String xiaoMiKey, IPushCallback callback);

    /**
     * Redeclared from an inherited interface so that callers holding an IDuowanPush see the method
     * on this type directly.
     */
    @Override
    void addChannel(String pushType, IRegister register);

    int bindAccount(String alias, int delayMins, String traceIds);

    int unBindAccount(String traceIds);

    void removeNotification(Intent intent);

    int clearBadgeCount();

    int addBadgeCount(int nNum);

    int reduceBadgeCount(int nNum);

    Context getContext();

    void setAccountSyncPeriod(int second);

    void setOptionConfig(OptionConfig config);

    void setPreMsgAdapter(IPreMsgAdapter msgAdapter);

    void setLogHandler(ILogHandler logHandler);


    /**
     * The overload without the foreground flag takes the same trace, app and user identifiers as
     * the five-argument form below.
     */
    int uploadClickEvtToHiido(Context context, String _traceId, long _appId, long _uid);

    int uploadClickEvtToHiido(Context context, String _traceId, long _appId, long _uid, boolean foreground);

    int uploadNotificationShowEvtToHiido(Context context, String _traceId, long _appId, long _uid, boolean foreground);

    void setApmReporter(ApmReporter2 apmReporter);

    void dealWithCustomNotification(String id, long customId, String content, int customTyp, int uid);
}
