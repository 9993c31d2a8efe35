/*
 * Gathers the other interfaces of this package behind getters. The push layer therefore receives
 * one object at init and asks it for each collaborator, flag, int or string when needed.
 */
package app.pushsdk.api.config;

import android.content.Context;

/**
 * What the app hands the push layer at init: its settings and collaborators (app.push2.PushConfig).
 */
public interface PushCallback2 {
    int getRegType();

    String getExtraConfig();

    AppInfoProvider getAppInfo();

    TokenReporter getTokenReporter();

    ReminderListener getReminderListener();

    String getCachePath();

    PushCallback getActionJumper();

    UserInfo getUserProfileProvider();

    PushMessageHandler getMessageDispatcher();

    MaterialFileCache getFileProvider();

    ChannelKeyProvider getChannelKeys();

    /**
     * isDebugMode is a separate getter from AppInfoProvider.isDebug; the two are not tied together
     * here.
     */
    boolean isDebugMode();

    Context getContext();

    String getAppId();

    int getLauncherIcon();

    int getNotificationLogo();

    int getDefaultIcon();

    NotificationProcessor getNotificationProcessor();

    String getCustomHost();

    boolean isPushEnabled();

    boolean isFeatureEnabled();
}
