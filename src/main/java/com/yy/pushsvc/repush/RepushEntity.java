/*
 * Groups a time, a payload, the push and message ids and the Intent of one message; the Intent is
 * kept by reference.
 */
package com.yy.pushsvc.repush;

import android.content.Intent;

public class RepushEntity {
    public long time;
    public String payload;
    public long pushId;
    public long msgId;
    public Intent intent;

    public RepushEntity(long time, String payload, long pushId, long msgId, Intent intent) {
        this.time = time;
        this.payload = payload;
        this.pushId = pushId;
        this.msgId = msgId;
        this.intent = intent;
    }
}
