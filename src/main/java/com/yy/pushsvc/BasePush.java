/*
 * A singleton push entry point that adds template and badge handling on top of CorePush. Its
 * five-argument init marks the app as not abroad and links RegisterYYPush to this instance. It
 * sets up TemplateManager only in the main process, then hands off to CorePush, which starts
 * YYPushManager. Badge counts, custom notifications and template config are all forwarded to the
 * TemplateManager singleton, and its results are returned unchanged.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.IYYPushTokenCallback;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.register.RegisterYYPush;
import com.yy.pushsvc.template.TemplateConfig;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.util.AppRuntimeUtil;

public class BasePush extends CorePush {
    public static String TAG = "BasePush";


    public static BasePush getInstance() {
        return Holder.instance;
    }

    /**
     * Holder idiom: the instance is built when Holder is first loaded, which is on the first
     * getInstance call, and class loading ensures it is created only once.
     */
    public static class Holder {
        public static BasePush instance = new BasePush();
    }

    @Override
    public void init(Context context, IPushCallback pushCallback) {
        // The shorter init overloads all funnel into the five-argument one. They pass empty app
        // and rc keys, and this overload also passes no token callback.
        init(context, null, "", "", pushCallback);
    }

    @Override
    public int reduceBadgeCount(int count) {
        return TemplateManager.getInstance().reduceBadgeCount(count);
    }

    @Override
    public int addBadgeCount(int count) {
        return TemplateManager.getInstance().addBadgeCount(count);
    }

    @Override
    public int clearBadgeCount() {
        return TemplateManager.getInstance().clearBadgeCount();
    }

    @Override
    public void dealWithCustomNotification(String channel, long msgid, String payload, int pushShow, int unReadMsgCount) {
        TemplateManager.getInstance().dealWithCustomImMsg(channel, msgid, payload, pushShow, unReadMsgCount);
    }

    public void setTemplateConfig(TemplateConfig config) {
        TemplateManager.getInstance().setConfig(config);
    }

    @Override
    public void init(Context context, IYYPushTokenCallback callback, IPushCallback pushCallback) {
        init(context, callback, "", "", pushCallback);
    }

    @Override
    public void init(Context context, IYYPushTokenCallback callback, String appKey,  String rcKey, IPushCallback pushCallback) {
        // These steps run before super.init, so the abroad flag and the RegisterYYPush link are
        // already set when YYPushManager initialises.
        AppInfo.setAbroad(false);
        RegisterYYPush.getInstance().init(this);
        if (AppRuntimeUtil.isMainProcess(context)) {
            // templates are only set up in the main process
            TemplateManager.getInstance().init(context);
        }
        super.init(context, callback, appKey, rcKey, pushCallback);
    }
}
