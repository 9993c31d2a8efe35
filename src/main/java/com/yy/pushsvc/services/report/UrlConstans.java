/*
 * Builds the HTTPS endpoints the push SDK posts to: login, app bind and unbind, third-party token
 * report, statistics, template fetch and message pull. Every getter reads global state at call
 * time (customUrl, the test-mode option in AppInfo's config, AppInfo.isAbroad() and
 * AppInfo.httpsDNS), so the same call can return a different URL after any of these change. With
 * customUrl false, five of the getters join getBaseUrl's host with a fixed path, while the
 * template and pull getters put their own host prefix in front of httpsDNS. With customUrl true,
 * the fixed strings held in the static fields are returned instead.
 */
package com.yy.pushsvc.services.report;

import android.text.TextUtils;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;

public class UrlConstans {

    //when set, the fixed URLs below are used instead of ones built from httpsDNS
    public static boolean customUrl = false;

    /**
     * Test-mode host prefix; getBaseUrl appends the domain straight after the trailing dot, so it
     * expects a bare domain such as "vendor.example".
     */
    public static String mTestBase = "https://test-pushsdk.";

    /**
     * Each region-split endpoint has a CN, GL and TEST variant. These fields are public and not
     * final, and the getters read them on every call when customUrl is true, so reassigning one
     * takes effect on the next call.
     */
    public static String LOGIN_RELEASE_CN_URL = "https://pushsdk.vendor.example/push/PushLogin";
    public static String LOGIN_RELEASE_GL_URL = "https://global-pushsdk.vendor.example/push/PushLogin";
    public static String LOGIN_TEST_URL = "https://test-pushsdk.vendor.example/push/PushLogin";

    public static String BIND_RELEASE_CN_URL = "https://pushsdk.vendor.example/push/RegPushApp";
    public static String BIND_RELEASE_GL_URL = "https://global-pushsdk.vendor.example/push/RegPushApp";
    public static String BIND_TEST_URL = "https://test-pushsdk.vendor.example/push/RegPushApp";

    public static String UNBIND_RELEASE_CN_URL = "https://pushsdk.vendor.example/push/UnRegPushApp";
    public static String UNBIND_RELEASE_GL_URL = "https://global-pushsdk.vendor.example/push/UnRegPushApp";
    public static String UNBIND_TEST_URL = "https://test-pushsdk.vendor.example/push/UnRegPushApp";

    /**
     * The template and pull endpoints come only in release and test forms; isAbroad plays no part
     * in choosing them.
     */
    public static String RELEASE_MODLE_URL = "https://push-api.vendor.example/push/api/getAppTemplatesInfoForCDN";
    public static String TEST_MODLE_URL = "https://push-api-test.vendor.example/push/api/getAppTemplatesInfoForCDN";

    public static String RELEASE_PULL_URL = "https://push-link.vendor.example/push/pullMsg";
    public static String TEST_PULL_URL = "https://push-link-test.vendor.example/push/pullMsg";

    public static String STATISTICS_RELEASE_CN_URL = "https://pushsdk.vendor.example/push/ReportStatistics";
    public static String STATISTICS_RELEASE_GL_URL = "https://global-pushsdk.vendor.example/push/ReportStatistics";
    public static String STATISTICS_TEST_URL = "https://test-pushsdk.vendor.example/push/ReportStatistics";

    public static String TOKEN_RELEASE_CN_URL = "https://pushsdk.vendor.example/push/ReportThirdToken";
    public static String TOKEN_RELEASE_GL_URL = "https://global-pushsdk.vendor.example/push/ReportThirdToken";
    public static String TOKEN_TEST_URL = "https://test-pushsdk.vendor.example/push/ReportThirdToken";

    public static String getBaseUrl(boolean isAbroad, String dns) {
        String url;
        if (AppInfo.instance().getOptConfig().optTestModle) {
            url = mTestBase + dns;
        } else {
            String sDNS = TextUtils.isEmpty(dns) ? "vendor.example" : dns;
            url = String.format("https://%s%s", isAbroad ? "global-pushsdk." : "pushsdk.", sDNS);
            // Only the release branch logs the built URL.
            PushLog.inst().log("[UrlConstans] getBaseUrl:" + url);
        }
        return url;
    }

    public static String getLoginUrl() {
        if (!customUrl) {
            return getBaseUrl(AppInfo.isAbroad(), AppInfo.httpsDNS)
                    + "/push/PushLogin";
        }
        // Test mode outranks region: whenever optTestModle is set, the TEST URL is returned
        // whatever isAbroad says. The other region-split getters below follow the same order of
        // checks.
        if (AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return LOGIN_RELEASE_GL_URL;
        } else if (!AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return LOGIN_RELEASE_CN_URL;
        } else {
            return LOGIN_TEST_URL;
        }
    }

    public static String getbindUrl() {
        if (!customUrl) {
            return getBaseUrl(AppInfo.isAbroad(), AppInfo.httpsDNS)
                    + "/push/RegPushApp";
        }
        if (AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return BIND_RELEASE_GL_URL;
        } else if (!AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return BIND_RELEASE_CN_URL;
        } else {
            return BIND_TEST_URL;
        }
    }

    public static String getUnbindUrl() {
        if (!customUrl) {
            return getBaseUrl(AppInfo.isAbroad(), AppInfo.httpsDNS)
                    + "/push/UnRegPushApp";
        }
        if (AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return UNBIND_RELEASE_GL_URL;
        } else if (!AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return UNBIND_RELEASE_CN_URL;
        } else {
            return UNBIND_TEST_URL;
        }
    }

    /**
     * YYPushDeviceInfoHttp reads this once, in setRequestUrl during init, and keeps the result in
     * m_url. Later changes to customUrl, test mode or DNS therefore do not reach token uploads
     * already set up.
     */
    public static String getTokenUrl() {
        if (!customUrl) {
            return getBaseUrl(AppInfo.isAbroad(), AppInfo.httpsDNS)
                    + "/push/ReportThirdToken";
        }
        if (AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return TOKEN_RELEASE_GL_URL;
        } else if (!AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return TOKEN_RELEASE_CN_URL;
        } else {
            return TOKEN_TEST_URL;
        }
    }

    /**
     * Ignores isAbroad and picks only the test or release host prefix, which it puts in front of
     * httpsDNS.
     */
    public static String getTemplateUrl() {
        if (!customUrl) {
            String url;
            if (AppInfo.instance().getOptConfig().optTestModle) {
                url = "https://push-api-test." + AppInfo.httpsDNS + "/push/api/getAppTemplatesInfoForCDN";
            } else {
                url = "https://push-api." + AppInfo.httpsDNS + "/push/api/getAppTemplatesInfoForCDN";
            }
            return url;
        }

        if (AppInfo.instance().getOptConfig().optTestModle) {
            return TEST_MODLE_URL;
        } else {
            return RELEASE_MODLE_URL;
        }
    }

    /**
     * Built the same way as the template URL, using the pull host prefixes.
     */
    public static String getPullMsgUrl() {
        if (!customUrl) {
            String url;
            if (AppInfo.instance().getOptConfig().optTestModle) {
                url = "https://push-link-test." + AppInfo.httpsDNS + "/push/pullMsg";
            } else {
                url = "https://push-link." + AppInfo.httpsDNS + "/push/pullMsg";
            }
            return url;
        }

        if (AppInfo.instance().getOptConfig().optTestModle) {
            return TEST_PULL_URL;
        } else {
            return RELEASE_PULL_URL;
        }
    }

    /**
     * Uses the same region and test-mode rules as the login getter.
     */
    public static String getStatisticsUrl(){
        if (!customUrl) {
            return getBaseUrl(AppInfo.isAbroad(), AppInfo.httpsDNS)
                    + "/push/ReportStatistics";
        }
        if (AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return STATISTICS_RELEASE_GL_URL;
        } else if (!AppInfo.isAbroad() && !AppInfo.instance().getOptConfig().optTestModle) {
            return STATISTICS_RELEASE_CN_URL;
        } else {
            return STATISTICS_TEST_URL;
        }
    }
}
