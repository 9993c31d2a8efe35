/*
 * On Android 8 (API 26) and later, registers a notification channel with default importance,
 * taking its name and description from string resources. The channel id is the app key written in
 * decimal.
 */
package com.yy.pushsvc.adaptor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.yy.pushsvc.core.R;
import com.yy.pushsvc.util.AppRuntimeUtil;

/**
 * create the notification channel, its id is the app key
 */
public class FixCreateNotificationIdHandler implements IFixHandler {

    public Context context;

    public FixCreateNotificationIdHandler(Context context) {
        this.context = context;
    }

    @Override
    public void fixed(Object[] args) {
        // NotificationChannel exists only from API 26, so nothing is created on older versions.
        if (Build.VERSION.SDK_INT >= 26) {
            String name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int appkey = AppRuntimeUtil.getAppKey(context);
            // The id is the decimal text of the app key, e.g. key 1234 gives channel id "1234",
            // and a key of 0 gives "0".
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(appkey), name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
