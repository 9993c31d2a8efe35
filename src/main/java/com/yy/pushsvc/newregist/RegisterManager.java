/*
 * Routes token registration and push-message events (arrival, click, show) to callbacks supplied
 * by the host, but only when the register type includes the business platform. One shared instance
 * holds the current type, a registration channel and an event sink, which the setters fill in.
 * Each forwarding method first checks that the needed callback is set and that the type is
 * BIZ_PLATFORM or MID_BIZ_PLATFORM, and logs that decision. Anything a callback throws is caught
 * and printed, so it never reaches the caller.
 */
package com.yy.pushsvc.newregist;

import com.yy.pushsvc.IPushEvent;
import com.yy.pushsvc.IRegistChannel;
import com.yy.pushsvc.core.log.PushLog;

public class RegisterManager implements IRegisterManager {

    public IRegistChannel mIRegistChannel;

    public IPushEvent mIPushEvent;

    /**
     * Starts as MID_PLATFORM, so nothing is forwarded until setRegistType picks a
     * business-platform type.
     */
    public RegisterType mType = RegisterType.MID_PLATFORM;

    public static RegisterManager getInstance() {
        return RegisterManager.Holder.instance;
    }

    /**
     * The instance is built when getInstance first touches this holder class, and JVM class
     * initialisation makes that construction happen once.
     */
    public static class Holder {
        public static RegisterManager instance = new RegisterManager();
    }

    /**
     * checkToken and checkReport gate on this method rather than on isBizPlatformType, so
     * MID_BIZ_PLATFORM also enables forwarding.
     */
    public boolean containsBizPlatformType() {
        return mType == RegisterType.BIZ_PLATFORM || mType == RegisterType.MID_BIZ_PLATFORM;
    }

    public boolean isBizPlatformType() {
        return mType == RegisterType.BIZ_PLATFORM;
    }

    public boolean isMidPlatformType() {
        return mType == RegisterType.MID_PLATFORM;
    }

    @Override
    public void setRegistType(RegisterType mType) {
        this.mType = mType;
    }

    @Override
    public void setIRegistChannel(IRegistChannel iRegistChannel) {
        mIRegistChannel = iRegistChannel;
    }

    /**
     * Needs both a channel and a business-platform type; e.g. with a channel set but type
     * MID_PLATFORM it logs false and onRegToken does nothing.
     */
    private boolean checkToken() {
        boolean isCheckToken = mIRegistChannel != null && containsBizPlatformType();
        PushLog.inst().log("[checkToken] isCheckToken:" + isCheckToken);
        return isCheckToken;
    }

    public void onRegToken(String token, String channel) {
        try {
            if (checkToken()) {
                mIRegistChannel.onRegToken(token, channel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setIPushEvent(IPushEvent mIPushEvent) {
        this.mIPushEvent = mIPushEvent;
    }

    /**
     * Same gate as checkToken, but keyed on the event sink, so token forwarding and event
     * reporting can be enabled independently.
     */
    private boolean checkReport() {
        boolean isCheckReport = mIPushEvent != null && containsBizPlatformType();
        PushLog.inst().log("[checkReport] isCheckReport:" + isCheckReport);
        return isCheckReport;
    }

    public void onMsgArrived(String channel, String data, String payload) {
        try {
            if (checkReport()) {
                mIPushEvent.onMsgArrived(channel, data, payload);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onMsgClick(String channel, String pushid, String payload) {
        try {
            if (checkReport()) {
                mIPushEvent.onMsgClick(channel, pushid, payload);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onMsgShow(String channel, String data, String payload) {
        try {
            if (checkReport()) {
                mIPushEvent.onMsgShow(channel, data, payload);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
