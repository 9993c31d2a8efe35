/*
 * Sends APM metric reports for push operations through a static ApmReporter2 that callers install
 * with setApmReporter. Each report method builds a URL from the app id, "/android" and an
 * operation name, then calls reportApm. reportApm skips sending for the biz platform type or when
 * no reporter is installed. Otherwise it maps the result code with changeCode and reports it under
 * SCODE. reportPushShow, reportPushClick, reportPushArrival and reportPermission have empty
 * bodies.
 */
package com.yy.pushsvc.apm;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;

import apm.report.sdk.core.api.ApmReporter2;

import java.util.HashMap;

public class ApmReportTools {

    public static final String DEFAULT_APPID = "PUSH";
    /**
     * Null until setApmReporter is called; while it is null, reportApm sends nothing.
     */
    public static ApmReporter2 mApmReporter;
    /**
     * Passed as the first argument of every report call.
     */
    public static final int SCODE = 50599;

    public static void setApmReporter(ApmReporter2 mApmReporter) {
        ApmReportTools.mApmReporter = mApmReporter;
    }

    /**
     * Maps "200" to "0" and "0" to "-1" and returns any other code unchanged, e.g. "404" stays
     * "404"; a null code throws on equals, which is caught, and null comes back.
     */
    public static String changeCode(String code) {
        try {
            if (code.equals("200")) {
                return "0";
            }
            if (code.equals("0")) {
                return "-1";
            }
            return code;
        } catch (Throwable e) {
            return code;
        }
    }

    /**
     * 获取appid
     *
     * @return appid
     */
    public static String getAppid() {
        // An app key of 0 yields "PUSH"; e.g. key 1234 yields "1234".
        int key = AppRuntimeUtil.getAppKey(YYPushManager.getInstance().getContext());
        return key == 0 ? DEFAULT_APPID : String.valueOf(key);
    }


    /**
     * 统计点数据上报
     *
     * @param url
     * @param duration
     * @param metricsCode
     * @param reportExtData
     */
    public static void reportApm(String url, long duration, String metricsCode, HashMap<String, String> reportExtData) {
        try {
            // Returns before anything is sent. Any Throwable in this method, including one from
            // RegisterManager, is caught and printed, so report calls never throw to their
            // callers.
            if (RegisterManager.getInstance().isBizPlatformType()) {
                return;
            }

            if (mApmReporter != null) {
                String apmCode = changeCode(metricsCode);  //改成apm统计的code
                mApmReporter.report(SCODE, url, duration, apmCode, reportExtData);
                PushLog.inst().log("ApmReportTools,url = " + url + ",code=" + apmCode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 展现统计上报，当前为空实现
     *
     * @param src
     */
    public static void reportPushShow(String src) {
    }


    /**
     * 点击统计上报，当前为空实现
     *
     * @param src
     */
    public static void reportPushClick(String src) {
    }


    /**
     * 收到push上报，当前为空实现
     *
     * @param src
     */
    public static void reportPushArrival(String src) {
    }

    /**
     * 设置标签上报
     *
     * @param duration
     * @param metricsCode
     */
    public static void reportTemplate(long duration, String metricsCode) {
        // Example: app key 1234 gives URL "1234/android/template"; every report method here passes
        // null extra data.
        String url = getAppid() + "/android" + "/template";
        reportApm(url, duration, metricsCode, null);
    }

    /**
     * 绑定Uid上报
     *
     * @param duration
     * @param metricsCode
     */
    public static void reportBindUid(long duration, String metricsCode) {
        String url = getAppid() + "/android" + "/bindUid";
        reportApm(url, duration, metricsCode, null);
    }

    /**
     * 解绑Uid上报
     *
     * @param duration
     * @param metricsCode
     */
    public static void reportUnBindUid(long duration, String metricsCode) {
        String url = getAppid() + "/android" + "/unbindUid";
        reportApm(url, duration, metricsCode, null);
    }

    /**
     * 上线通知上报
     *
     * @param duration
     * @param metricsCode
     */
    public static void reportLogin(long duration, String metricsCode) {
        String url = getAppid() + "/android" + "/pushLogin";
        reportApm(url, duration, metricsCode, null);
    }

    /**
     * 离线通知上报
     *
     * @param duration
     * @param metricsCode
     */
    public static void reportOutLine(long duration, String metricsCode) {
        String url = getAppid() + "/android" + "/outLine";
        reportApm(url, duration, metricsCode, null);
    }

    /**
     * 通道注册上报
     *
     * @param duration
     * @param metricsCode
     */
    public static void reportRegToken(long duration, String metricsCode) {
        // With no app key the URL becomes "PUSH/android/registerChannel".
        String url = getAppid() + "/android" + "/registerChannel";
        reportApm(url, duration, metricsCode, null);
    }

    /**
     * 权限上报，当前为空实现
     *
     * @param duration
     * @param metricsCode
     */
    public static void reportPermission(long duration, String metricsCode) {
    }
}
