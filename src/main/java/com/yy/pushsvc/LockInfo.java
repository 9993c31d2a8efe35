/*
 * Plain public fields, set once by the constructor. Because the class is Serializable, it can be
 * stored or passed as an Intent extra.
 */
package com.yy.pushsvc;

import java.io.Serializable;

/** A message kept for the lock screen. */
public class LockInfo implements Serializable {
    public long msgId;
    public long pushId;
    public String payload;
    public String channelType;
    public String extra;

    public LockInfo(long msgId, long pushId, String payload, String channelType, String extra) {
        this.msgId = msgId;
        this.pushId = pushId;
        this.payload = payload;
        this.channelType = channelType;
        this.extra = extra;
    }
}
