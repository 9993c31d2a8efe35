/*
 * Settings that FackManager.showNotification reads to decide whether a fake notification is shown,
 * held until unlock, or skipped in landscape. getDefault and the field initialisers give the same
 * values: disabled, not unlock-only, landscape allowed, 3000 ms. Every field also has a public
 * setter.
 */
package com.yy.pushsvc;

import java.io.Serializable;

public class FakeNotificationConfig implements Serializable {
    public boolean fakeNotificationEnble = false;//是否开启假通知，默认关闭
    public boolean onlyUnlockShow = false;//只在解锁后显示,默认关闭
    public boolean landscapeEnable = true;//是否允许横屏显示假通知
    public int showTime = 3000;//默认展示时间3s

    public static FakeNotificationConfig getDefault() {
        return new FakeNotificationConfig(false, false, true, 3000);
    }

    public FakeNotificationConfig(boolean fakeNotificationEnble, boolean onlyUnlockShow, boolean landscapeEnable, int showTime) {
        this.fakeNotificationEnble = fakeNotificationEnble;
        this.onlyUnlockShow = onlyUnlockShow;
        this.landscapeEnable = landscapeEnable;
        this.showTime = showTime;
    }

    public boolean isFakeNotificationEnble() {
        return fakeNotificationEnble;
    }

    public boolean isLandscapeEnable() {
        return landscapeEnable;
    }

    public boolean isOnlyUnlockShow() {
        return onlyUnlockShow;
    }

    public int getShowTime() {
        return showTime;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setLandscapeEnable(boolean landscapeEnable) {
        this.landscapeEnable = landscapeEnable;
    }

    public void setOnlyUnlockShow(boolean onlyUnlockShow) {
        this.onlyUnlockShow = onlyUnlockShow;
    }

    public void setFakeNotificationEnble(boolean fakeNotificationEnble) {
        this.fakeNotificationEnble = fakeNotificationEnble;
    }

    /**
     * The no-argument constructor keeps the field initialiser values, which match getDefault.
     */
    public FakeNotificationConfig() {
    }
}
