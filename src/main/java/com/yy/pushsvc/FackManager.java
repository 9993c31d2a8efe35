/*
 * Decides whether an incoming push becomes a fake in-app notification activity or is cached in
 * ScreenCache for later. Creating the singleton adds a FackIntercept to the push dispatcher. init
 * adds an unlock listener that takes the cached entity and calls showNotification again with
 * isUnlockScreen set to true. showNotification reports arrival for fresh messages and caches the
 * entity while the app is in the foreground. Otherwise it follows fackConfig: cache when the
 * screen is locked or a fresh message is unlock-only, skip landscape unless allowed, and otherwise
 * start NotificationActivity.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.facknotification.FackIntercept;
import com.yy.pushsvc.facknotification.NotificationActivity;
import com.yy.pushsvc.facknotification.NotificationEntity;
import com.yy.pushsvc.facknotification.ScreenCache;
import com.yy.pushsvc.receiver.ScreenChangeReceiver;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.ScreenUtil;

public class FackManager {

    public static final String TAG = "FackManager";

    public static volatile FackManager instance;

    /**
     * Starts from the defaults, which have the feature disabled. If setFackConfig stores null,
     * showNotification stops after its foreground check.
     */
    public FakeNotificationConfig fackConfig = FakeNotificationConfig.getDefault();

    public FackManager() {
        YYPushMsgDispacher.getInstance().add(new FackIntercept());
    }

    public static FackManager getInstance() {
        if (instance == null) {
            synchronized (FackManager.class) {
                if (instance == null) {
                    instance = new FackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Report client notification arrive state
     */
    private void reportArrive(long msgid, String pushid, String channelType) {
        try {
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgid));
            // String.valueOf turns a null pushid into "null" instead of failing.
            property.putString("pushid", String.valueOf(pushid));
            PushReporter.getInstance().reportNotificationEventToHiido("PushFackNotificationArrive",
                    channelType, property);
        } catch (Throwable e) {
            PushLog.inst().log(TAG +",reportArrive ,erro ="+e);
        }
    }

    public FakeNotificationConfig getFackConfig() {
        return fackConfig;
    }


    /**
     * Every call adds one more unlock listener; no flag records earlier calls.
     */
    public FackManager init(final Context context) {


        ScreenChangeReceiver.getInstance().registerListener(new ScreenChangeReceiver.OnScreenChangeListener() {
            @Override
            public void onUnlockScreen() {
                NotificationEntity notificationEntity = ScreenCache.getInstance().getEntity(context);
                // With isUnlockScreen true, arrival is not reported a second time. If nothing is
                // cached and the app is in the background, the null check below ends the call.
                FackManager.getInstance().showNotification(context, notificationEntity, true);
            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onScreenOn() {

            }
        });
        return this;
    }

    public void setFackConfig(FakeNotificationConfig fackConfig) {
        this.fackConfig = fackConfig;
    }

    public void showNotification(Context context, NotificationEntity entity, boolean isUnlockScreen) {
        try {
            PushLog.inst().log(TAG+",context = "+context+",entity="+entity+",fromCache="+isUnlockScreen);
            // Arrival is reported only for fresh messages, not for ones replayed from the cache
            // after unlock. This runs before the null checks, so a null entity throws here and is
            // caught below.
            if (!isUnlockScreen) {
                reportArrive(entity.msgId, entity.pushId, entity.channelType);
            }
            //处于前台，不显示，并缓存
            if(!NotificationUtil.isAppIsInBackground(context)){
                ScreenCache.getInstance().saveEntity(entity, context);
                PushLog.inst().log(TAG+",in_foreground");
                return;
            }

            if (fackConfig == null || context == null || entity == null) {
                return;
            }

            if (fackConfig.isFakeNotificationEnble()) {
                //消息不是从缓存来，且只在锁屏后显示，不显示，并缓存
                if (!isUnlockScreen && fackConfig.isOnlyUnlockShow()) {
                    ScreenCache.getInstance().saveEntity(entity, context);
                } else {
                    if (ScreenChangeReceiver.getInstance().isUnLock()) {
                        // In landscape with landscapeEnable false, the message is dropped without
                        // being cached.
                        if (ScreenUtil.isLandscape(context) && !fackConfig.isLandscapeEnable()) {
                            return;
                        }
                        NotificationActivity.startMyself(context, entity);
                    } else {
                        ScreenCache.getInstance().saveEntity(entity, context);
                    }
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG+",showNotification(),erro=" + e.toString());
        }
    }
}
