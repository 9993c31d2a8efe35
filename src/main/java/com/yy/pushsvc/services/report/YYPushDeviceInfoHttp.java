/*
 * Uploads the device's third-party push tokens to the token-report endpoint. init runs once per
 * process: it caches the URL, fills the shared request JSON with app and device fields, loads
 * stored tokens into mThirdPartyTokenMap, and starts a background ReporPushDeviceInfoTask.
 * addToken and retryUpload start more tasks later. Each task posts every entry not yet marked
 * uploaded, making up to three attempts, and marks as uploaded the types the server echoes back.
 * TokenReporter turns start, success and failure outcomes into per-channel event names. The static
 * getInstance picks between this class and the optimized variant.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.model.PushChannelType;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.model.TokenUploadState;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.services.report.token.IReportThirdToken;
import com.yy.pushsvc.services.report.token.YYPushDeviceInfoHttpOptimize;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.StringUtil;

import h.u.a.e.i.q.d;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报第三方推送token的默认实现
 *
 */
public class YYPushDeviceInfoHttp implements IReportThirdToken {
    public static final String TAG = "YYPushDeviceInfoHttp";

    /**
     * Values written to ReporPushDeviceInfoTask.mReportState.
     */
    public static final int REPORT_SUCCESS = 0;
    public static final int REPORT_FAILED = 1;
    public static final int REPORT_TIMEOUT = 2;


    /**
     * Both implementations are created when the class loads. getInstance chooses on every call, so
     * a caller that keeps the returned reference goes on using that one even if the optimize flag
     * later changes.
     */
    public static YYPushDeviceInfoHttp instance = new YYPushDeviceInfoHttp();

    public static YYPushDeviceInfoHttpOptimize optimizeInstance = new YYPushDeviceInfoHttpOptimize();

    public static IReportThirdToken getInstance() {
        if (ReportTokenRequestManager.getInstance().isEnableOptimize()) {
            PushLog.inst().log(TAG, "get optimize instance");
            return optimizeInstance;
        } else {
            PushLog.inst().log(TAG, "get old instance");
            return instance;
        }
    }

    /**
     * Set only by setRequestUrl from init and then used for every post.
     */
    public String m_url;
    /**
     * Request body shared by every task. setReportValue fills the fixed fields, and each doSubmit
     * overwrites "thirdToken" and may add "tokenID".
     */
    public JSONObject mJsonData = null;
    /**
     * Keyed by integer channel type, with the value holding the token and its uploaded flag.
     * Entries are replaced with a new TokenUploadState instead of being changed in place.
     */
    public ConcurrentHashMap<Integer, TokenUploadState> mThirdPartyTokenMap = new ConcurrentHashMap<>();
    /**
     * Static, so it is shared by all instances. init sets it once, and retryUpload does nothing
     * until it is true.
     */
    public volatile static boolean isUploadDeviceInfo = false;

    public YYPushDeviceInfoHttp()
    {
        mJsonData = new JSONObject();
    }

    /**
     * 设置请求的Url
     */
    private void setRequestUrl() {
        m_url = UrlConstans.getTokenUrl();
    }

    /**
     * Uploads the not yet uploaded third-party tokens, trying up to three times
     */
    public class ReporPushDeviceInfoTask implements Runnable {
        /**
         * run sets this to REPORT_TIMEOUT before the first attempt, then to REPORT_SUCCESS or
         * REPORT_FAILED after each one.
         */
        public int mReportState;
        public volatile String responseContent;
        public JSONObject mResponseContent;
        public volatile String uploadFailReason;

        /**
         * Makes one upload attempt. The do-while(false) lets every failure break straight to the
         * return with false. It returns true when the HTTP status is 200 and the body is
         * non-empty.
         */
        private boolean doSubmit() {
            boolean ret = true;

            do {
                try {

                    // Only entries not yet uploaded go into the list, each as {"token": ...,
                    // "type": key}.
                    JSONArray thirdTokenList = new JSONArray();

                    for (ConcurrentHashMap.Entry<Integer, TokenUploadState> iter: mThirdPartyTokenMap.entrySet()) {
                        JSONObject jo = new JSONObject();
                        if (!iter.getValue().getIsUploaded()) {
                            jo.putOpt("token", iter.getValue().getToken());
                            jo.putOpt("type", iter.getKey());
                            thirdTokenList.put(jo);
                        }
                    }

                    // With nothing pending this returns false, so run still sleeps and tries again
                    // until its attempts are used up.
                    if (thirdTokenList.length() == 0) {
                        PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit has " +
                                "no thirdparty token, do not upload");

                        //Fail
                        uploadFailReason = "has no thirdParty token";
                        ret = false;
                        break;
                    }

                    // Replaces whatever list an earlier attempt put in the shared body.
                    mJsonData.put("thirdToken", thirdTokenList);

                    // The tokenID is filled in only when TokenStore holds a non-empty one now.
                    if (!(TokenStore.getInstance().getTokenID() == null ||
                            TokenStore.getInstance().getTokenID().equals(""))) {
                        // optString returns "" if "tokenID" is absent, so the current token ID
                        // is filled in.
                        if (mJsonData.optString("tokenID") == null ||
                                mJsonData.optString("tokenID").equals("")) {
                            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                        }

                        PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit yytoken is not null");
                    }

                    // the auth ticket is kept out of the log
                    JSONObject logData = new JSONObject(mJsonData.toString());
                    logData.remove("ticket");
                    PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit params=" + logData.toString());
                    // Elapsed uptime in milliseconds is reported together with the status code as
                    // a string, for example 240 and "200".
                    long start = SystemClock.uptimeMillis();
                    PushHttpUtil.PushHttpResp result = PushHttpUtil.post(m_url,
                            mJsonData.toString(),
                            AppInfo.instance().getOptConfig().optTestModle);
                    long end = SystemClock.uptimeMillis();
                    ApmReportTools.reportRegToken(end - start, "" + result.statusCode);

                    int stateCode = result.statusCode;
                    // Set before the status check, so after a 200 it reads "httpStatusCode:200,
                    // reason:OK" (given an "OK" reason). run compares against that exact string.
                    uploadFailReason = "httpStatusCode:" + stateCode + ", reason:" + result.reason;
                    if (stateCode != 200) {
                        PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit postfrom data error " + stateCode);
                        ret = false;
                        break;
                    }

                    responseContent = result.result;
                    try {
                        mResponseContent = new JSONObject(responseContent);
                        // The server's "thirdToken" value is read as a string and parsed again as
                        // an array. Each element that has a "type" marks that type uploaded and
                        // sends a success event. Types the server does not echo stay pending and
                        // are sent again on the next attempt or task.
                        if (mResponseContent.has("thirdToken")) {
                            JSONArray tokensArray = new JSONArray(
                                    mResponseContent.getString("thirdToken"));
                            int length = tokensArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject tokenJson = (JSONObject) tokensArray.get(i);
                                if (tokenJson.has("type")) {
                                    int type = tokenJson.getInt("type");
                                    String token = mThirdPartyTokenMap.get(type).getToken();
                                    mThirdPartyTokenMap.remove(type);
                                    mThirdPartyTokenMap.put(type, new TokenUploadState(token, true));

                                    TokenReporter.getInstance().reportHiido(
                                            TokenReporter.getInstance().SUCCESS, PushChannelType.toChannel(type));
                                }
                            }
                        }
                    } catch (Exception e) {
                        uploadFailReason = e.toString();
                        e.printStackTrace();
                    }

                    PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit result content:" + responseContent);

                    // An empty or missing body counts as failure even with status 200.
                    if (responseContent == null || responseContent.isEmpty()) {
                        uploadFailReason = "reposeContent is null or empty";
                        ret = false;
                        break;
                    }
                } catch (Exception e) {
                    uploadFailReason = e.toString();
                    PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit exception:" + e);
                    ret = false;
                    break;
                }
            } while (false);

            return ret;
        }

        @Override
        public void run() {
            // Business-platform mode skips the upload entirely.
            if (RegisterManager.getInstance().isBizPlatformType()) return;
            uploadFailReason = "uploadInitState";
            // The counter is decremented before the test, so 4 gives three attempts (counts 3, 2
            // and 1). A 3000 ms sleep follows each failure, including the last, so a task can post
            // three times and wait about 9 s in total.
            int MAX_TRY_COUNT = 4;
            mReportState = REPORT_TIMEOUT;

            // A START event goes out once per pending type, before the first attempt.
            for (ConcurrentHashMap.Entry<Integer, TokenUploadState> iter: mThirdPartyTokenMap.entrySet()) {
                if (!iter.getValue().getIsUploaded()) {
                    TokenReporter.getInstance().
                            reportHiido(TokenReporter.getInstance().START,
                                    PushChannelType.toChannel(iter.getKey()));
                }
            }

            while (--MAX_TRY_COUNT > 0) {
                if (doSubmit()) {
                    mReportState = REPORT_SUCCESS;
                    break;
                } else {
                    mReportState = REPORT_FAILED;
                    try {
                        // An interrupt during the sleep ends all retries, with its message kept as
                        // the reason.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        uploadFailReason = e.getMessage();
                        PushLog.inst().log("YYPushDeviceInfoHttp.run sleep exception "
                                + e.getMessage());
                        break;
                    }
                }
            }

            // When the reason is the plain success status line or was never changed, the response
            // body is appended so the reason carries the server's content.
            if (uploadFailReason.equals("httpStatusCode:200, reason:OK")) {
                uploadFailReason += " " + responseContent;
            } else if (uploadFailReason.equals("uploadInitState")) {
                uploadFailReason += " " + responseContent;
            }

            // FAIL events go out for every type still pending after the loop, including after a
            // successful attempt when the server did not echo that type.
            for (ConcurrentHashMap.Entry<Integer, TokenUploadState> iter: mThirdPartyTokenMap.entrySet()) {
                if (!iter.getValue().getIsUploaded()) {
                    TokenReporter.getInstance().
                            reportHiido(TokenReporter.getInstance().FAIL,
                                    PushChannelType.toChannel(iter.getKey()));
                }
            }
        }
    }

    @Override
    public void retryUpload() {
        // Does nothing before init or with an empty map. It starts at most one task, and only when
        // some entry is still pending.
        if (RegisterManager.getInstance().isBizPlatformType()) return;
        if (!isUploadDeviceInfo || mThirdPartyTokenMap.size() <= 0) return;
        for (ConcurrentHashMap.Entry<Integer, TokenUploadState> iter : mThirdPartyTokenMap.entrySet()) {
            if (!iter.getValue().getIsUploaded()) {
                PushThreadPool.getPool().execute(new ReporPushDeviceInfoTask());
                break;
            }
        }
    }

    @Override
    public void addToken(String channel, String token) {

        // RegisterManager receives the token before the business-platform check, so it is notified
        // even when this class skips the upload.
        RegisterManager.getInstance().onRegToken(channel, token);
        if (RegisterManager.getInstance().isBizPlatformType()) return;

        PushLog.inst().log(TAG + ".addThirdpartyToken" + " type : " + channel + ",token:" + token);
        try {
            // Re-adding the same non-empty token for a type does nothing. A different token
            // replaces the entry with uploaded set to false and starts a new task. Any throwable,
            // including one from the channel conversion, is caught and logged.
            int type = PushChannelType.toMask(channel);
            if (mThirdPartyTokenMap.containsKey(type)) {
                String oldToken = mThirdPartyTokenMap.get(type).getToken();
                if (!StringUtil.isNullOrEmpty(oldToken) && oldToken.equals(token)) {
                    PushLog.inst().log(TAG + ".addThirdpartToken token already insert");
                    return;
                } else {
                    PushLog.inst().log(TAG + ".addThirdpartToken token updated, upload again");
                    mThirdPartyTokenMap.remove(type);
                }
            }

            mThirdPartyTokenMap.put(type, new TokenUploadState(token, false));
            PushLog.inst().log(TAG + ".addThirdpartyToken execute ReporPushDeviceInfoTask");
            // Every accepted token starts its own task, so several tasks can run together over the
            // same map and JSON body.
            PushThreadPool.getPool().execute(new ReporPushDeviceInfoTask());

        } catch (Throwable e) {
            PushLog.inst().log(TAG + ".addThirdpartyToken exception:" + Log.getStackTraceString(e));
        }
    }



    @Override
    public void init() {
        // The static flag limits this to one run per process. The order matters, because the URL
        // and base JSON must be in place before the started task posts.
        if (RegisterManager.getInstance().isBizPlatformType()) return;
        if (!isUploadDeviceInfo) {
            isUploadDeviceInfo = true;
            setRequestUrl();
            setReportValue();
            initTokens();

            // With no stored tokens no task starts here; a later addToken starts one.
            if (mThirdPartyTokenMap.size() != 0) {
                PushLog.inst().log("YYPushDeviceInfoHttp.doReportThiradpartyTokenTask execute " +
                        "ReporPushDeviceInfoTask");
                PushThreadPool.getPool().execute(new ReporPushDeviceInfoTask());
            } else {
                PushLog.inst().log("YYPushDeviceInfoHttp.doReportThiradpartyTokenTask db has no token.");
            }
        } else {
            PushLog.inst().log("YYPushDeviceInfoHttp.doReportThiradpartyTokenTask is already " +
                    "upload thirdparty token");
        }

    }

    /**
     * 从db中读取所有的token
     */
    private void initTokens() {
        //get token from DB
        PushLog.inst().log("YYPushDeviceInfoHttp.initTokens");
        // Stored tokens are read from TokenStore. Region decides which of the two region-specific
        // tokens is loaded, and the system token is loaded in either region.
        String uMengToken = TokenStore.getInstance().getUMengToken();
        String fcmToken = TokenStore.getInstance().getFcmToken();
        String sysToken = TokenStore.getInstance().getSysToken();

        if (AppInfo.isAbroad()) {
            if (!StringUtil.isNullOrEmpty(fcmToken)) {
                mThirdPartyTokenMap.put(128, new TokenUploadState(fcmToken, false));
                PushLog.inst().log("YYPushDeviceInfoHttp.saveThirdPartyTokenToMapFromDb get " +
                        "fcm token from db");
            }
        } else {
            if (!StringUtil.isNullOrEmpty(uMengToken)) {
                mThirdPartyTokenMap.put(4, new TokenUploadState(uMengToken, false));
                PushLog.inst().log("YYPushDeviceInfoHttp.saveThirdPartyTokenToMapFromDb get " +
                        "umeng token from db");
            }
        }

        // The key for the system token is chosen by exact, case-sensitive checks of the
        // manufacturer (or, in one branch, the brand). The first match wins, and 16 is used when
        // none matches.
        if (!StringUtil.isNullOrEmpty(sysToken)) {
            PushLog.inst().log("YYPushDeviceInfoHttp.saveThirdPartyTokenToMapFromDb get " +
                    "thirdParty token from db");
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                mThirdPartyTokenMap.put(1,
                        new TokenUploadState(sysToken,
                                false));
            } else if (Build.MANUFACTURER.equals("HUAWEI")) {
                mThirdPartyTokenMap.put(2,
                        new TokenUploadState(sysToken, false));
            } else if (Build.BRAND.equals("OPPO")) {
                mThirdPartyTokenMap.put(32,
                        new TokenUploadState(sysToken, false));
            } else if (Build.MANUFACTURER.equals("vivo")) {
                mThirdPartyTokenMap.put(64,
                        new TokenUploadState(sysToken, false));
            } else {
                mThirdPartyTokenMap.put(16,
                        new TokenUploadState(sysToken, false));
            }
        }
    }

    /**
     * A JSONException stops at the failing put and is only logged, so fields put before it stay in
     * mJsonData.
     */
    private void setReportValue() {
        try {
            Context context = YYPushManager.getInstance().getContext();
            String hdid = d.e(context);
            PushLog.inst().log("YYPushDeviceInfoHttp.setReportValue hdid:" + hdid);
            mJsonData.put("appID", AppRuntimeUtil.getAppKey(context));
            // The tokenID may still be empty here; doSubmit adds it later once TokenStore has one.
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("ticket", AppRuntimeUtil.getYYAuthTicket(context));
            mJsonData.put("sdkVer", AppInfo.getYYPushVersionNo());
            mJsonData.put("appVer", AppInfo.getAppVersion());
            mJsonData.put("hdid", hdid);
            mJsonData.put("term", "1");
        } catch (JSONException e) {
            PushLog.inst().log("YYPushDeviceInfoHttp.setReportValue exception " + e.getMessage());
        }
    }


    /**
     * Maps an outcome kind and a channel name to an event name and forwards it to PushReporter.
     */
    public static class TokenReporter {

        public static TokenReporter instance = new TokenReporter();

        public static TokenReporter getInstance() {
            return instance;
        }

        /**
         * Outcome kinds passed as the what argument of reportHiido and compared by value.
         */
        public int START = 1;
        public int SUCCESS = 2;
        public int FAIL = 3;

        /**
         * Keyed by the channel names that PushChannelType.toChannel returns for the map's integer
         * types.
         */
        public Map<String, String> startMap = new HashMap<String, String>() {
            {
                put("Umeng", "report_upush_token");
                put("Xiaomi", "report_xiaomi_token");
                put("HUAWEI", "report_huawei_token");
                put("Meizu", "report_meizu_token");
                put("OPPO", "report_oppo_token");
                put("vivo", "report_vivo_token");
                put("FCM", "report_fcm_token");
                put("GeTui", "report_getui_token");
                put("JiGuang","report_jiguang_token");
            }
        };

        public Map<String, String> successMap = new HashMap<String, String>() {
            {
                put("Umeng", "report_upush_token_success");
                put("Xiaomi", "report_xiaomi_token_success");
                put("HUAWEI", "report_huawei_token_success");
                put("Meizu", "report_meizu_token_success");
                put("OPPO", "report_oppo_token_success");
                put("vivo", "report_vivo_token_success");
                put("FCM", "report_fcm_token_success");
                put("GeTui", "report_getui_token_success");
            }
        };

        public Map<String, String> failMap = new HashMap<String, String>() {
            {
                put("Umeng", "report_upush_token_failure");
                put("Xiaomi", "report_xiaomi_token_failure");
                put("HUAWEI", "report_huawei_token_failure");
                put("Meizu", "report_meizu_token_failure");
                put("OPPO", "report_oppo_token_failure");
                put("vivo", "report_vivo_token_failure");
                put("FCM", "report_fcm_token_failure");
                put("GeTui", "report_getui_token_failure");
            }
        };

        /**
         * A what value matching none of the three kinds leaves event as its initial empty string.
         * A channel missing from the chosen map yields null from Map.get. Either value is
         * forwarded unchanged.
         */
        public void reportHiido(int what, String sdkType) {
            String event = "";
            if (what == START) {
                event = startMap.get(sdkType);
            } else if (what == SUCCESS) {
                event = successMap.get(sdkType);
            } else if (what == FAIL) {
                event = failMap.get(sdkType);
            }
            PushReporter.getInstance().reportNotificationEventToHiido(event);
        }
    }
}
