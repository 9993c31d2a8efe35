/*
 * Unbinds an account from this device's push token through an HTTP endpoint. unBindAccount
 * validates input, fills mUrl and mJsonData on the caller thread and queues a ReportTask on
 * PushThreadPool. The task clears local bind info, posts up to four times with growing pauses,
 * then reports the result through TokenStore.dispatchUnBindRes. isRunning is set by unBindAccount
 * and cleared at the end of ReportTask.run, so overlapping requests are refused with -103. After a
 * failed unbind, the account is kept in mUnBindFailedAccount and can be read through
 * getUnBindFailedAccount.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.os.SystemClock;

import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.StringUtil;

import h.u.a.e.i.q.d;

import org.json.JSONException;
import org.json.JSONObject;

public class YYTokenUnBindHttp {
    public static final YYTokenUnBindHttp instance = new YYTokenUnBindHttp();
    public String mUrl;
    /**
     * Account of the last unbind that did not succeed, or empty after a success; volatile since
     * the pool thread writes it while getUnBindFailedAccount may be called from another thread.
     */
    public volatile String mUnBindFailedAccount = "";
    public Boolean isRunning = false;
    public JSONObject mJsonData = new JSONObject();
    public static String TAG = "YYTokenUnBindHttp";
    public static int REPORT_SUCCESS = 0;
    public static int REPORT_FAILED = 1;
    public static int REPORT_TIMEOUT = 2;
    public static int reportState;
    public static volatile String uploadFailReason;


    /**
     * Holds the response state of one unbind run; the request itself comes from the outer mUrl and
     * mJsonData.
     */
    public class ReportTask implements Runnable{
        public Context mContext = null;
        public String reposeContent;
        /**
         * HTTP status of the latest attempt; stays -1 when no request was sent, e.g. when every
         * attempt stops at the missing-token check.
         */
        public int statusCode = -1;
        public JSONObject responseJsonObject;
        public ReportTask(Context context){
            mContext = context;
            // The shared failure reason is reset when the task is created, before it is queued.
            uploadFailReason = "uploadInitState";
        }

        /**
         * Returns true when a token ID exists, the HTTP status is 200 and the body is non-empty.
         * Unlike the login path, resCode in the body is not checked here; it is handed on to the
         * callback in run.
         */
        private boolean doSubmit() {

            try {
                // Without a stored token ID no request is sent, and this attempt counts as a
                // failure that still goes through the retry delay.
                if (TokenStore.getInstance().getTokenID() == null || TokenStore.getInstance().getTokenID().equals("") ) {
                    PushLog.inst().log(TAG + ".doSubmit yytoken is null");
                    uploadFailReason = "yyToken is null";
                    return false;
                } else {
                    // optString returns "" if tokenID is absent, so the current token ID is
                    // filled in.
                    if(mJsonData.optString("tokenID") == null || mJsonData.optString("tokenID").equals("")){
                        mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                    }
                    PushLog.inst().log(TAG + ".doSubmit yytoken is not null");
                }

                PushLog.inst().log(TAG + ".doSubmit start to upload");
                long startTime = SystemClock.uptimeMillis();
                final PushHttpUtil.PushHttpResp response = PushHttpUtil.post(mUrl, mJsonData.toString(), AppInfo.instance().getOptConfig().optTestModle);
                long useTime = SystemClock.uptimeMillis() - startTime;
                ApmReportTools.reportUnBindUid(useTime, "" + response.statusCode);
                statusCode = response.statusCode;
                // Set before the status check, so a successful attempt also leaves its status text
                // here.
                uploadFailReason = "httpStatusCode:" + statusCode + ", reason:"+response.reason;
                if (statusCode != 200) {
                    PushLog.inst().log(TAG + ".doSubmit postfrom data error " + statusCode);
                    return false;
                }


                reposeContent = response.result;
                PushLog.inst().log(TAG + ".doSubmit, mResult.content = " + reposeContent);
                if (reposeContent == null || reposeContent.isEmpty()) {
                    uploadFailReason = "reposeContent is null or empty statusCode:" + statusCode;
                    return false;
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                uploadFailReason = e.toString();
                PushLog.inst().log(TAG + ".doSubmit, post failed " + e.toString());
            }

            return false;
        }

        @Override
        public void run() {
            if(RegisterManager.getInstance().isBizPlatformType()){
                return;
            }
            // Local bind info is removed before the server is asked, whatever the result.
            TokenStore.getInstance().removeBindInfo();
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
                    // Pauses of 5500, 6000, 6500 and 7000 ms for retryCount 4 down to 1, including
                    // after the last failed attempt.
                    Thread.sleep((5 - retryCount) * 500 + 5000);
                } catch (InterruptedException e) {
                    uploadFailReason = e.getMessage();
                    PushLog.inst().log(TAG + ".run sleep exception " + e.getMessage());
                    break;
                }
            }


            try {


                // On any non-success, including an interrupt, the account from the request is kept
                // so it can be read later.
                if (reportState != REPORT_SUCCESS){
                    saveUnBindFailedAccount(mJsonData.getString("account"));
                }


                if (reportState == REPORT_SUCCESS) {
                    // reposeContent is non-empty here because doSubmit only succeeds after that
                    // check; invalid JSON throws and skips the callback.
                    responseJsonObject = new JSONObject(reposeContent);
                    mUnBindFailedAccount = "";
                }

                // 解绑结果回调
                int resCode = statusCode;
                // The callback receives the server resCode when the body has one. Otherwise it
                // gets the HTTP status of the last attempt, or -1 if no request was made.
                if (responseJsonObject != null && responseJsonObject.has("resCode")) {
                    resCode = responseJsonObject.getInt("resCode");
                }
                TokenStore.getInstance().dispatchUnBindRes(mContext, mJsonData.getInt("appID"), mJsonData.getString("account"), resCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached even when parsing or dispatch fails, since those exceptions are caught
            // above.
            isRunning = false;
        }
    }


    private void asyncSubmitFrom(final Context context) {
        PushThreadPool.getPool().execute(new ReportTask(context));
    }

    public static YYTokenUnBindHttp getinstance() {
        return instance;
    }



    private void saveUnBindFailedAccount(String account){
        mUnBindFailedAccount = account;
    }

    public String getUnBindFailedAccount(){
        return mUnBindFailedAccount;
    }

    /**
     * Writes the unbind request fields into the shared mJsonData, overwriting values from a
     * previous call; a JSONException stops filling and is only logged.
     */
    private void setReportValue(Context context, final String uid) {
        try {
            PushLog.inst().log("YYTokenUnBindHttp.setReportValue uid:"+ uid);
            mJsonData.put("appID", AppRuntimeUtil.getAppKey(context));
            mJsonData.put("account", uid);
            mJsonData.put("ticket", AppRuntimeUtil.getYYAuthTicket(context));
            mJsonData.put("term", "1");
            mJsonData.put("multiBind", false);
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("hdid", d.e(context));
        } catch (JSONException e) {
            PushLog.inst().log("YYTokenUnBindHttp.setReportValue exception " + e.getMessage());
        }
    }

    private void setRequestUrl() {
        mUrl = UrlConstans.getUnbindUrl();
    }

    /**
     * Returns -100 on a biz platform, -101 for a null context or an empty or "0" account, -103
     * while a task is running, and 0 once the task is queued. The unbind result itself arrives
     * later through dispatchUnBindRes.
     */
    public int unBindAccount(Context context, final String account) {
        if(RegisterManager.getInstance().isBizPlatformType()){
            return -100;
        }
        if (context == null || StringUtil.isNullOrEmpty(account) || ("0".equals(account)) ) {
            PushLog.inst().log("YYPush.unBindAccountByHttp, can't bind null account");
            return -101;
        }

        if (isRunning) {
            //异步返回的时候说明不在运行了
            return -103;
        }
        // Set on the caller thread before queuing, so a second call made before the task starts is
        // already refused.
        isRunning = true;

        // URL and body are filled here on the caller thread before the task reads them.
        setRequestUrl();
        setReportValue(context, account);
        asyncSubmitFrom(context);
        PushLog.inst().log("YYPush.unBindAccount, call asyncSubmitFrom, appid = " + AppRuntimeUtil.getAppKey(context) + ", account = " + account);

        return 0;
    }


}
