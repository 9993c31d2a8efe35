/*
 * Registers the device with the push login endpoint and stores the token ID the server returns.
 * registerYYPush queues one task on PushThreadPool. That task fills mUrl and mJsonData, then
 * syncSubmitFrom calls doSubmit up to four times with growing pauses. doSubmit keeps the raw
 * response in reposeContent and the latest failure text in the static uploadFailReason.
 * syncSubmitFrom then reads tokenID and the ctrlPolicy switch from that response. The isRunning
 * flag makes registerYYPush return at once while a task is running.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;

import h.u.a.e.i.q.d;

import org.json.JSONException;
import org.json.JSONObject;

// 上报对象
public class YYTokenLoginHttp {
    /**
     * Single shared instance, so all getInstance callers share one request body, one URL and one
     * stored response.
     */
    public static final YYTokenLoginHttp instance = new YYTokenLoginHttp();
    public String mUrl;
    /**
     * Set and cleared only inside the pool task, and read by registerYYPush to skip new requests
     * while one is in progress.
     */
    public boolean isRunning = false;
    /**
     * Request body reused across runs: setReportValue overwrites the same keys each time instead
     * of building a new object.
     */
    public JSONObject mJsonData = new JSONObject();
    public static String TAG = "YYTokenLoginHttp";
    public static int REPORT_SUCCESS = 0;
    public static int REPORT_FAILED = 1;
    public static int REPORT_TIMEOUT = 2;
    /**
     * Outcome of the last run: REPORT_TIMEOUT before the first attempt, REPORT_FAILED after any
     * failed attempt, REPORT_SUCCESS once doSubmit returns true.
     */
    public static int reportState;
    /**
     * Raw body of the last 200 response; it is kept across runs and is not cleared when a later
     * attempt fails.
     */
    public String reposeContent;
    /**
     * Written from the pool thread; volatile so other threads reading it see the latest text.
     */
    public static volatile String uploadFailReason;

    /**
     * Performs one POST of mJsonData to mUrl and returns true only when the HTTP status is 200,
     * the body is non-empty and any resCode in it equals 200; a body without resCode counts as
     * success. Each failure path leaves its cause in uploadFailReason, and any exception,
     * including a body that is not valid JSON, is caught and yields false.
     */
    private boolean doSubmit() {
        try {
            PushLog.inst().log(TAG + ".doSubmit start to upload");
            long startTime = SystemClock.uptimeMillis();
            String postJsonStr = mJsonData.toString();
            final PushHttpUtil.PushHttpResp response = PushHttpUtil.post(mUrl, postJsonStr, AppInfo.instance().getOptConfig().optTestModle);
            PushLog.inst().log(TAG, "doSubmit post json:"+postJsonStr);
            long useTime = SystemClock.uptimeMillis() - startTime;
            ApmReportTools.reportLogin(useTime, "" + response.statusCode);
            int statusCode = response.statusCode;
            // Written before the status check, so even a successful attempt leaves its HTTP status
            // and reason here.
            uploadFailReason = "httpStatusCode:" + statusCode + ", reason:"+response.reason;
            if (statusCode != 200) {
                PushLog.inst().log(TAG + ".doSubmit postfrom data error " + statusCode);
                return false;
            }

            reposeContent = response.result;
            PushLog.inst().log(TAG + ".doSubmit, mResult.content = " + reposeContent);

            if (reposeContent == null || reposeContent.isEmpty()) {
                uploadFailReason = "reposeContent is null or empty statusCode:" +statusCode;
                return false;
            }

            JSONObject result = new JSONObject(reposeContent);
            if (result.has("resCode")) {
                int resCode = result.getInt("resCode");
                if (resCode != 200) {
                    PushLog.inst().log(TAG + ".doSubmit post from push server resCode:" + resCode);
                    uploadFailReason = "push server return resCode:" + resCode;
                    // On resCode 401 the stored device info is removed, which the log describes as
                    // dropping the yyToken from the db.
                    if (resCode == 401) {
                        PushLog.inst().log(TAG + ".doSubmit post from data errorcode is 401, remove yyToken from db");
                        TokenStore.getInstance().removeDeviceinfo();
                    }
                    return false;
                }
            }

            return true;

        } catch (Exception e) {
            uploadFailReason = Log.getStackTraceString(e);
            PushLog.inst().log(TAG + ".doSubmit, post failed: " + Log.getStackTraceString(e));
        }

        return false;
    }

    public static YYTokenLoginHttp getInstance() {
        return instance;
    }

    /**
     * Fills mJsonData with device, app and token fields from AppInfo, AppRuntimeUtil and
     * TokenStore. A JSONException stops filling at the failing key and is only logged, so the
     * request may go out with only part of the fields.
     */
    private void setReportValue(Context context) {
        try {
            PushLog.inst().log("YYTokenLoginHttp.setReportValue");
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("android_sdk_ver", Build.VERSION.SDK);
            deviceInfo.put("app_ver", AppInfo.getAppVersion());
            mJsonData.put("deviceInfo", deviceInfo);
            mJsonData.put("appid", AppRuntimeUtil.getAppKey(context));
            mJsonData.put("sdkVer", AppInfo.getYYPushVersionNo());
            mJsonData.put("verify", "");
            mJsonData.put("hdid", d.e(context));
            mJsonData.put("cliType", 0);
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("thirdtokenSys", TokenStore.getInstance().getSysToken());
            // The non-system third-party token is the FCM token when AppInfo.isAbroad() is true
            // and the UMeng token otherwise.
            mJsonData.put("thirdtokenNonSys", AppInfo.isAbroad() ? TokenStore.getInstance().getFcmToken() : TokenStore.getInstance().getUMengToken());
            mJsonData.put("thirdtokenMask", TokenStore.getInstance().getTokenMask());
        } catch (JSONException e) {
            PushLog.inst().log("YYTokenLoginHttp.setReportValue exception " + e.getMessage());
        }
    }

    private void setRequestUrl() {
        mUrl = UrlConstans.getLoginUrl();
    }

    /**
     * Runs on the pool thread and blocks: it retries doSubmit, then applies the stored response
     * whether or not the last attempt succeeded.
     */
    private void syncSubmitFrom(final Context context) {
        uploadFailReason = "uploadInitState";
        int retryCount = 5;
        reportState = REPORT_TIMEOUT;
        // 最多尝试 4 次，每次失败后等待时间递增
        while (--retryCount > 0) {
            if (doSubmit()) {
                reportState = REPORT_SUCCESS;
                break;
            }
            try {
                reportState = REPORT_FAILED;
                // With retryCount at 4, 3, 2, 1 the pauses are 5500, 6000, 6500 and 7000 ms; a
                // failed fourth attempt still sleeps 7000 ms before the loop ends.
                Thread.sleep((5 - retryCount) * 500 + 5000);
            } catch (InterruptedException e) {
                // An interrupt ends retrying at once, and its message replaces the HTTP failure
                // reason.
                uploadFailReason = e.getMessage();
                PushLog.inst().log(TAG + ".run sleep exception " + e.getMessage());
                break;
            }
        }
        JSONObject jsonTokenData;
        try {
            // With no response ever received, the request body is used instead; it holds no
            // ctrlPolicy, so only the "has no ctrlPolicy" branch is logged.
            if(reposeContent == null){
                jsonTokenData = mJsonData;
            }else{
                jsonTokenData = new JSONObject(reposeContent);
            }
            if (reportState == REPORT_SUCCESS) {
                // getString throws when the response lacks tokenID, and the outer catch then skips
                // both the token dispatch and the ctrlPolicy step.
                final String tokenId = jsonTokenData.getString("tokenID");
                TokenStore.getInstance().dispatchToken(context, "yypush", tokenId); // 保存token
                if (null != tokenId && null != YYPushCallBackManager.getInstance().getPushTokenCallBack()) {
                    PushLog.inst().log(TAG + ".onToken , call IYYPushTokenCallback.onSuccess, token = " + tokenId);
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(tokenId);
                }
            }
            // 获取激光push等策略并存储

            if(jsonTokenData.has("ctrlPolicy")){
                JSONObject ctrlPolicy = jsonTokenData.getJSONObject("ctrlPolicy");
                if(ctrlPolicy.has("JiGuangPushSwitch")){
                    // The boolean is stored as the text "true" or "false"; a non-boolean value
                    // throws and is caught below.
                    String jiguangSwitch = String.valueOf(ctrlPolicy.getBoolean("JiGuangPushSwitch"));
                    PushLog.inst().log(TAG+".syncSubmitFrom JiGuangPushSwitch:"+jiguangSwitch);
                    TokenStore.getInstance().saveJiGuangPushSwitchToDb(context,jiguangSwitch);
                }else{
                    PushLog.inst().log(TAG+".syncSubmitFrom jsonData ctrlPolicy has no JiGuangPushSwitch");
                }
            }else{
                PushLog.inst().log(TAG+".syncSubmitFrom jsonData  has no ctrlPolicy");
            }

        } catch (Exception e) {
            PushLog.inst().log(TAG + ".syncSubmitFrom failed: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns at once when a task is running or the platform is of the biz type; otherwise it
     * queues the whole registration on PushThreadPool.
     */
    public void registerYYPush(final Context context) {
        if (isRunning) {
            return;
        }
        if(RegisterManager.getInstance().isBizPlatformType()){
            return;
        }
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                try {
                    PushLog.inst().log(TAG + ".registerYYPush, begin to registerYYPush.");
                    // URL and body must be set before syncSubmitFrom, since doSubmit reads mUrl
                    // and mJsonData.
                    setRequestUrl();
                    setReportValue(context);
                    PushLog.inst().log("YYPush.registerYYPush, call syncSubmitFrom, appid = " + AppRuntimeUtil.getAppKey(context));
                    syncSubmitFrom(context);

                } catch (Throwable ex) {
                    PushLog.inst().log(TAG, "registerYYPush erro");
                }
                // Throwable is caught above, so this line runs even after an error and isRunning
                // cannot stay true.
                isRunning = false;
            }
        });
    }
}
