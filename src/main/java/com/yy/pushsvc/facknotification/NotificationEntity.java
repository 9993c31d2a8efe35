/*
 * A serializable record of one message for the in-app notification screen. The constructor fills
 * it completely, and its public fields are read directly.
 */
package com.yy.pushsvc.facknotification;

import java.io.Serializable;

/** A message shown in the service's own in-app notification screen. */
public class NotificationEntity implements Serializable {
    public int pushModel;
    public String payload;
    public int vendor;
    public int notificationId;
    public boolean isReport;
    public long msgId;
    public int showType;
    public String channelType;
    public String title;
    public String desc;
    /**
     * This pushId is a String here, unlike the long pushId of NotifyInfo and RepushEntity.
     */
    public String pushId;

    /**
     * Takes every field in declaration order and checks none of them, so null strings pass
     * straight through.
     */
    public NotificationEntity(int pushModel, String payload, int vendor, int notificationId, boolean isReport,
                              long msgId, int showType, String channelType, String title, String desc, String pushId) {
        this.pushModel = pushModel;
        this.payload = payload;
        this.vendor = vendor;
        this.notificationId = notificationId;
        this.isReport = isReport;
        this.msgId = msgId;
        this.showType = showType;
        this.channelType = channelType;
        this.title = title;
        this.desc = desc;
        this.pushId = pushId;
    }
}
