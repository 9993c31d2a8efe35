/*
 * Binds the current push tokens to a user account by posting a bind request from a singleton on
 * the push thread pool. bindAccount validates the ticket and records each valid one in
 * tempTicketInfo, but starts a bind through initParam only when none is running. initParam fills
 * the shared mJsonData and the URL and queues a ReportTask. The task saves the account info
 * through TokenStore, retries doSubmit with growing delays, and passes the server resCode, or the
 * HTTP status, to TokenStore.dispatchBindRes. When the task ends it clears isRunning and, if a
 * different ticket arrived in the meantime, starts a new bind for it, so only the latest pending
 * ticket is kept.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TicketInfo;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushDBHelper;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.StringUtil;

import h.u.a.e.i.q.d;

import org.json.JSONObject;

public class YYTokenBindHttp
{
    public static final YYTokenBindHttp instance = new YYTokenBindHttp();

    public static final String TAG = "YYTokenBindHttp";

    /**
     * Holds the reason the last attempt failed; ReportTask, doSubmit and isTokenValid each
     * overwrite it. It is static and volatile so other threads can read it.
     */
    public volatile static String uploadFailReason;
    public TicketInfo tempTicketInfo;
    public static String tag = "YYTokenBindHttp";

    /**
     * These are the values of reportState for the current bind task; only ReportTask.run sets
     * them.
     */
    public static int REPORT_SUCCESS = 0;
    public static int REPORT_FAILED = 1;
    public static int REPORT_TIMEOUT = 2;

    public static int reportState;
    public String m_url;
    /**
     * Prevents overlapping binds: initParam sets it, and the finally block of ReportTask clears
     * it.
     */
    public Boolean isRunning = false;
    public JSONObject mJsonData = new JSONObject();

    /**
     * 绑定失败ticket
     */
    public TicketInfo failedTicketInfo;

    public static YYTokenBindHttp getinstance()
    {

        return instance;
    }

    /**
     * Builds the account record that the task saves before it submits; the ticket and tokens are
     * stored as bytes from String.getBytes, using the platform default charset.
     */
    private PushDBHelper.PushAccountInfo getBindInfo(Context context, String systoken, String thirdPatoken)
    {
        PushDBHelper.PushAccountInfo mAccountInfo = new PushDBHelper.PushAccountInfo();
        mAccountInfo.mAppID = AppRuntimeUtil.getAppKey(context);
        mAccountInfo.mAppver = AppInfo.getAppVersion();
        mAccountInfo.mTicket = AppRuntimeUtil.getYYAuthTicket(context).getBytes();
        mAccountInfo.mMulti = false;
        mAccountInfo.mSysToken = systoken.getBytes();
        mAccountInfo.mThirdToken = thirdPatoken.getBytes();
        return mAccountInfo;
    }

    /**
     * 绑定账号
     * @param context
     * @param ticketInfo 绑定信息
     * @return 状态码
     */
    public int bindAccount(final Context context, final TicketInfo ticketInfo)
    {
        // Return codes: -101 for a missing context, ticket or uid, -100 on the biz platform type,
        // -103 when a bind is already running, and 0 when a bind was queued.
        if (null == context)
            return -101;
        if (RegisterManager.getInstance().isBizPlatformType()) {
            return -100;
        }
        if (ticketInfo == null) {
            PushLog.inst().log("YYPush.bindAccountByHttp, can't bind null ticketInfo");
            return -101;
        }
        if (StringUtil.isNullOrEmpty(ticketInfo.uid)) {
            PushLog.inst().log("YYPush.bindAccountByHttp, can't error ticketInfo!!" + ticketInfo);
            return -101;
        }
        // Stored before the isRunning check so that a ticket arriving during a bind is not lost:
        // the running task's finally block rebinds with it if it differs. Only the latest such
        // ticket survives.
        tempTicketInfo = ticketInfo;
        if (isRunning) {
            return -103;
        }
        initParam(context, ticketInfo);
        return 0;
    }

    /**
     * Claims isRunning first, then reads the system and non-system tokens once and uses those same
     * values for both the request body and the stored account info. It is also called from the
     * task's finally block on a pool thread.
     */
    private void initParam(Context context,final TicketInfo ticketInfo) {
        isRunning = true;
        String systoken = TokenStore.getInstance().getSysToken();
        String mipstoken = TokenStore.getInstance ().getUMengToken();
        setRequestUrl();
        setReportValue(context, ticketInfo, systoken, mipstoken);
        final PushDBHelper.PushAccountInfo mAccountInfo = getBindInfo(context, systoken, mipstoken);
        PushThreadPool.getPool().execute(new ReportTask(context, mAccountInfo,ticketInfo));
        PushLog.inst().log("YYPush.bindAccount, call asyncSubmitFrom, appid = "
                + AppRuntimeUtil.getAppKey(context) + ", ticketInfo = " + ticketInfo);
    }

    private void setReportValue(Context context, final TicketInfo ticketInfo, String systoken, String thirdPatoken)
    {
        try
        {
                // The mask is sent as a string together with both tokens; isTokenValid refreshes
                // all three before each post.
                int tokenMask = TokenStore.getInstance().getTokenMask();
                PushLog.inst().log("YYTokenBindHttp.setReportValue ticket:" + ticketInfo
                        + ", mask=" + tokenMask);
            mJsonData.put("appID", AppRuntimeUtil.getAppKey(context));
            mJsonData.put("ticket", AppRuntimeUtil.getYYAuthTicket(context));

            // 向后台上报当前SDK和APP的版本号
            mJsonData.put("sdkVer", String.valueOf(AppInfo.getYYPushVersionNo()));
            mJsonData.put("appVer", AppInfo.getAppVersion());
            mJsonData.put("term", "1");
            mJsonData.put("multiBind", false);
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                mJsonData.put("thirdtokenSys", systoken);
                mJsonData.put("thirdtokenNonSys", thirdPatoken);
                mJsonData.put("thirdtokenMask", String.valueOf(tokenMask));
                mJsonData.put("hdid", d.e(context));
                mJsonData.put("appTicket", ticketInfo.appTicket);
                mJsonData.put("account", ticketInfo.uid);
                mJsonData.put("appTicketType", String.valueOf(ticketInfo.tickType));
        } catch (Throwable ex)
        {
            PushLog.inst().log("YYTokenBindHttp.setReportValue exception " + Log.getStackTraceString(ex));
        }
    }

    private void setRequestUrl()
    {
        m_url = UrlConstans.getbindUrl();
    }

    /**
     * 绑定运行逻辑封装
     * 提交见 {@link #doSubmit()}，结束时完成token绑定相关逻辑回调  {@link TokenStore#dispatchBindRes(Context, int, String, int)}
     */
    public class ReportTask implements Runnable
    {
        public String reposeContent;
        public JSONObject responseJsonObject;
        public int statusCode = -1;
        public Context mContext;
        public PushDBHelper.PushAccountInfo mAccountInfo;
        public TicketInfo mTicketInfo;

        public ReportTask(Context context, PushDBHelper.PushAccountInfo accountInfo, TicketInfo ticketInfo)
        {
            mContext = context;
            mAccountInfo = accountInfo;
            uploadFailReason = "uploadInitState";
            mTicketInfo = ticketInfo;
        }

        @Override
        public void run() {
            try {
                if (RegisterManager.getInstance().isBizPlatformType()) {
                    return;
                }
                TokenStore.getInstance().saveBindInfo(mAccountInfo);
                // Starts at REPORT_TIMEOUT; the first attempt in the loop below replaces it.
                reportState = REPORT_TIMEOUT;
                // The pre-decrement allows at most four attempts. After a failure the wait is 5000
                // + (5 - tryCount) * 500 ms, which gives 5500, 6000, 6500 and 7000 ms after
                // attempts one to four; the last wait happens before the loop exits.
                int tryCount = 5;
                while ((--tryCount) > 0) {
                    boolean isSuccess = doSubmit();
                    if (isSuccess) {
                        reportState = REPORT_SUCCESS;
                    } else {
                        try {
                            reportState = REPORT_FAILED;
                            Thread.sleep(5 * 1000 + ((5 - tryCount) * 500));
                            continue;
                        } catch (InterruptedException ex) {
                            uploadFailReason = ex.getMessage();
                            PushLog.inst().log(tag + ".run sleep exception " + ex.getMessage());
                        }
                    }
                    break;
                }
                // A failed bind keeps its ticket for getBindFailedAccount, and a success clears
                // it.
                if (reportState != REPORT_SUCCESS) {
                    failedTicketInfo = mTicketInfo;
                }
                if (reportState == REPORT_SUCCESS) {
                    // Parsed only on success, when doSubmit has ensured the content is non-empty;
                    // a parse error skips dispatchBindRes and goes straight to finally.
                    responseJsonObject = new JSONObject(reposeContent);
                    failedTicketInfo = null;

                }
                // The server's resCode wins when present; otherwise the last HTTP status is used,
                // or -1 if no request returned.
                int resCode = statusCode;
                if (null != responseJsonObject && responseJsonObject.has("resCode"))
                    resCode = responseJsonObject.getInt("resCode");
                // appID and account are read back from mJsonData; if either is missing or appID is
                // not numeric, the exception skips the callback.
                TokenStore.getInstance().dispatchBindRes(mContext, mJsonData.getInt("appID"),
                        mJsonData.getString("account"), resCode);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs on success, failure, exception and the biz-platform early return
                // alike.
                isRunning = false;
                if (tempTicketInfo != null) {
                    // Rebinds only when the ticket stored by a later bindAccount differs in uid,
                    // appTicket or tickType. An identical ticket, including the one this task just
                    // handled, ends the chain. initParam then runs on this pool thread and queues
                    // a fresh task.
                    if (!(mTicketInfo.uid.equals(tempTicketInfo.uid)
                            && (mTicketInfo.appTicket.equals(tempTicketInfo.appTicket))
                            && (mTicketInfo.tickType == tempTicketInfo.tickType))
                            ) {
                        initParam(mContext, tempTicketInfo);
                    }
                }
            }
        }
        private boolean doSubmit()
        {
            try
            {
                // The token check runs first and also refreshes the token fields in mJsonData; if
                // it fails, the attempt counts as failed and the retry delay follows.
                if (!isTokenValid()){
                    return false;
                }
                PushLog.inst().log(tag + ".doSubmit params:" + mJsonData.toString());
                // uptimeMillis times the post for ApmReportTools, which gets the duration and the
                // status code as text whether or not the post succeeded.
                long processStartTick = SystemClock.uptimeMillis();
                PushHttpUtil.PushHttpResp result = PushHttpUtil.post(m_url, mJsonData.toString(),
                                AppInfo.instance().getOptConfig().optTestModle);
                long processEndTick = SystemClock.uptimeMillis();
                ApmReportTools.reportBindUid(processEndTick - processStartTick, "" + result.statusCode);
                statusCode = result.statusCode;
                uploadFailReason = "httpStatusCode:" + statusCode + ", reason:" + result.reason;

                // Only status 200 is accepted; any other code, including other 2xx codes, fails
                // the attempt.
                if (statusCode != 200)
                {
                    PushLog.inst().log(tag + ".doSubmit postfrom data error " + statusCode);
                    return false;
                }
                reposeContent = result.result;
                PushLog.inst().log(tag + ".doSubmit, mResult.content = " + reposeContent);

                // An empty body also fails, so every success leaves non-empty reposeContent for
                // run to parse.
                if (reposeContent == null || reposeContent.isEmpty())
                {
                    uploadFailReason = "reposeContent is null or empty statusCode:" + statusCode;
                    return false;
                }
                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
                uploadFailReason = e.toString();
                PushLog.inst().log(tag + ".doSubmit, post failed " + e.toString());
                return false;
            }
        }
    }

    /**
     *  判断关键token是否为空
     */
    private boolean isTokenValid()
    {
        try
        {
            String yytoken = TokenStore.getInstance().getTokenID();
            String nonSystoken = TokenStore.getInstance().getUMengToken();
            String systoken = TokenStore.getInstance().getSysToken();
            String fcmToken = TokenStore.getInstance().getFcmToken();
            if (StringUtil.isNullOrEmpty(yytoken))
            {
                uploadFailReason = "yyToken is null";
                PushLog.inst().log(tag + ".isTokenValid " + uploadFailReason);
                return false;
            }

            // Abroad, an FCM token or a system token is enough; otherwise a non-system token or a
            // system token is needed. For example, when not abroad with nonSystoken empty and
            // systoken set, isNullToken is false and the bind proceeds.
            boolean isNullToken = AppInfo.isAbroad() ? StringUtil.isNullOrEmpty(fcmToken) && StringUtil.isNullOrEmpty(systoken) :
                    StringUtil.isNullOrEmpty(nonSystoken) && StringUtil.isNullOrEmpty(systoken);
            if (isNullToken)
            {
                uploadFailReason = "thirdPathToken & sysToken is null";
                PushLog.inst().log(tag + ".isTokenValid " + uploadFailReason);
                return false;
            }
            mJsonData.put("tokenID", yytoken);
            if (!StringUtil.isNullOrEmpty(nonSystoken))
                mJsonData.put("thirdtokenNonSys", nonSystoken);
            // This is put after the non-system token, so when both are present the FCM token is
            // the one sent under thirdtokenNonSys.
            if (!StringUtil.isNullOrEmpty(fcmToken))
                mJsonData.put("thirdtokenNonSys", fcmToken);
            if (!StringUtil.isNullOrEmpty(systoken))
                mJsonData.put("thirdtokenSys", systoken);
            mJsonData.put("thirdtokenMask", String.valueOf(TokenStore.getInstance().getTokenMask()));
            return true;
        } catch (Exception ex)
        {
            PushLog.inst().log(tag + ".isTokenValid exception:" + ex.toString());
            return false;
        }
    }

    /**
     * Null until a bind fails, and null again after any later successful bind.
     */
    public TicketInfo getBindFailedAccount() {
        return failedTicketInfo;
    }
}
