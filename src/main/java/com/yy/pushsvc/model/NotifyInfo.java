/*
 * Carries one message's ids, channel and raw payload text to
 * TemplateManager.showDefaultNotification, which parses the payload as JSON.
 */
package com.yy.pushsvc.model;

public class NotifyInfo {
    public long pushId;
    public long msgId;
    public String channelType;
    public String payload;

    public NotifyInfo(long pushId, long msgId, String channelType, String payload) {
        this.pushId = pushId;
        this.msgId = msgId;
        this.channelType = channelType;
        this.payload = payload;
    }
}
