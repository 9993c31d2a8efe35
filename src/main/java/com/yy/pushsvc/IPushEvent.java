/*
 * Callbacks for a push message arriving, being shown and being clicked, each with its channel and
 * payload.
 */
package com.yy.pushsvc;

public interface IPushEvent {
    void onMsgArrived(String channel, String data, String payload);

    void onMsgClick(String channel, String pushid, String payload);

    void onMsgShow(String channel, String data, String payload);
}
