/*
 * Holds a uid, a tickType and an appTicket in public fields. The constructor sets them once, but
 * they stay mutable.
 */
package com.yy.pushsvc.model;

/** The account a device is bound to. */
public class TicketInfo {
    public String uid;
    public int tickType;
    public String appTicket;

    public TicketInfo(String uid, int tickType, String appTicket) {
        this.uid = uid;
        this.tickType = tickType;
        this.appTicket = appTicket;
    }
}
