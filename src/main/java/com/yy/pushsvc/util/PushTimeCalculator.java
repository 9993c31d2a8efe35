/*
 * Keeps a clock that can be aligned to a server time. setCurrentSrvTime stores the difference
 * between the given millisecond time and the monotonic System.nanoTime, and each read adds the
 * current nanoTime back. The clock therefore advances steadily even if the device wall clock is
 * changed. The shared instance starts aligned to System.currentTimeMillis. Static helpers format
 * timestamps, compare two times at minute granularity and report uptime in seconds.
 */
package com.yy.pushsvc.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 默认情况下是系统时间
 * 通过setCurrentSrvTime设置服务器时间
 */
public class PushTimeCalculator {
    public Long mCalculatedTime = 0L;
    public static PushTimeCalculator mInstance = null;

    public PushTimeCalculator() {
        setCurrentSrvTime(System.currentTimeMillis());
    }

    public static PushTimeCalculator getInstance() {
        if (mInstance == null) {
            mInstance = new PushTimeCalculator();
        }

        return mInstance;
    }

    public static String millisToDate(long currentTime) {
        String simpleDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        // Returns the literal string "null" if formatting throws. The pattern uses the default
        // locale and time zone.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(simpleDateFormat);
            return formatter.format(new Date(currentTime));
        } catch (Exception e) {
            return "null";
        }
    }

    public static String secondToDate(long currentTime) {
        String simpleDateFormat = "yyyy-MM-dd HH:mm:ss";
        // Converts seconds to the milliseconds Date expects, so 1 becomes 1000.
        currentTime = currentTime * 1000;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(simpleDateFormat);
            return formatter.format(new Date(currentTime));
        } catch (Exception e) {
            return "null";
        }
    }

    public static synchronized boolean isLastTime(long time1, long time2, int interval) {
        // Both times are cut to whole minutes before comparing. For example, 60000 and 179999 ms
        // become minutes 1 and 2, so an interval of 2 gives false even though the times are almost
        // 2 minutes apart. Argument order does not matter.
        time1 /= 1000;
        time1 /= 60; // 第一次时间
        time2 /= 1000;
        time2 /= 60; // 第二次时间

        return Math.abs(time2 - time1) >= interval;
    }

    public static long getSystemElapsedSecond() {
        // Uses elapsedRealtime, which includes time spent in deep sleep, truncated to whole
        // seconds.
        return SystemClock.elapsedRealtime() / 1000; // 开机至现在的时间
    }

    /**
     * 设置服务器当前的时间戳
     *
     * @param currentTime 毫秒
     */
    public void setCurrentSrvTime(long currentTime) {
        synchronized (mCalculatedTime) {
            // Example: a server time of 1000000 ms taken when nanoTime reads 400 ms stores 999600.
            // When nanoTime reaches 1400 ms, currentTimeMillis returns 1001000.
            mCalculatedTime = currentTime - System.nanoTime() / 1000000;
        }
    }

    private long currentTimeMillis() {
        synchronized (mCalculatedTime) {
            return mCalculatedTime + (System.nanoTime() / 1000000);
        }
    }

    public static long getCurrentTimeMillis() {
        return getInstance().currentTimeMillis();
    }

    public static long getCurrentTimeSecond() {
        return getCurrentTimeMillis() / 1000;
    }
}
