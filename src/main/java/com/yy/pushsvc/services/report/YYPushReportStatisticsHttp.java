/*
 * Uploads push-message statistics to a statistics endpoint over HTTP, one batch at a time, from a
 * shared singleton. doReportStatisticsByHttp builds the shared mJsonData and the URL on the
 * caller's thread, moves the static m_reportState from REPORT_INITIATE to REPORT_PROCESSING and
 * hands a ReportTask to the push thread pool. Any call that arrives before the state is back at
 * REPORT_INITIATE is dropped. ReportTask calls doSubmit, which posts the body and removes from
 * TokenStore each entry the server acknowledges. After a successful run the task reads the
 * remaining unreported statistics from the database and feeds them back into
 * doReportStatisticsByHttp, so uploads chain until nothing is returned or an upload fails.
 */
package com.yy.pushsvc.services.report;

import android.content.Context;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYPushReportStatisticsHttp
{
    public static YYPushReportStatisticsHttp instance = new YYPushReportStatisticsHttp();

    public static final String TAG = "YYPushReportStatisticsHttp";

    public String m_url = "";
    /**
     * Reporting is off until setOpen(true) is called; while it is false, doReportStatisticsByHttp
     * does nothing.
     */
    public boolean isOpen = false;

    public enum ReportState
    {
        REPORT_INITIATE,//初始状态
        REPORT_PROCESSING,
        REPORT_SUCCESS,
        REPORT_FAILED,
        REPORT_TIMEOUT,
    }

    public volatile String responseContent;
    public static JSONObject mResponseContent;
    /**
     * Static and volatile so that callers see the pool thread's updates. It acts as the
     * single-batch gate: only REPORT_INITIATE lets a new upload start, and ReportTask sets it back
     * to REPORT_INITIATE after its attempts.
     */
    public volatile static ReportState m_reportState = ReportState.REPORT_INITIATE;
    /**
     * The request body is reused across batches; setReportValue overwrites the same keys, so it
     * holds only the latest batch.
     */
    public volatile JSONObject mJsonData = new JSONObject();

    public static YYPushReportStatisticsHttp getInstance()
    {
        return instance;
    }

    public Context mContext;

    /**
     * Puts the app key, token ID, auth ticket, term 1 and the statistics array under pushMsgStat.
     * A JSONException is only logged, which leaves whichever keys were already put.
     */
    private void setReportValue(Context context,
                                JSONArray jsonarray)
    {
        try
        {
            PushLog.inst().log("YYPushReportStatisticsHttp.setReportValue");

            mJsonData.put("appID", AppRuntimeUtil.getAppKey(context));
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("ticket", AppRuntimeUtil.getYYAuthTicket(context));
            mJsonData.put("term", 1);
            mJsonData.put("pushMsgStat", jsonarray);

        } catch (JSONException e)
        {
            PushLog.inst().log("YYPushReportStatisticsHttp.setReportValue exception " + e.getMessage());
        }
    }

    private void setRequestUrl()
    {
        m_url = UrlConstans.getStatisticsUrl();
    }

    /**
     * 上报统计
     * @param context
     * @param jsonArray
     */
    public synchronized void doReportStatisticsByHttp(Context context, JSONArray jsonArray)
    {
        // When RegisterManager reports the biz platform type, nothing is sent and the report state
        // is left untouched.
        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }
        if (isOpen)
        {
            PushLog.inst().log("YYPushReportStatisticsHttp.doReportStatisticsByHttp jsonarray：" + jsonArray);
            // A batch is already in flight, or its task has not yet reset the state, so this array
            // is discarded rather than queued.
            if (m_reportState != ReportState.REPORT_INITIATE)
            {
                PushLog.inst().log("YYPushReportStatisticsHttp.doReportStatisticsByHttp has not finish upload, reportstate:"
                        + m_reportState);
                return;
            }

            // The state is claimed before the body is built and the task is queued. Because this
            // method is synchronized, a second caller sees REPORT_PROCESSING and returns.
            m_reportState = ReportState.REPORT_PROCESSING;
            setRequestUrl();
            // Kept for ReportTask, which uses it for the follow-up database read and for removing
            // acknowledged statistics.
            mContext = context;
            setReportValue(context, jsonArray);

            PushThreadPool.getPool().execute(new ReportTask());
        }
    }


    /**
     * 上报jsonData
     * @return
     */
    private boolean doSubmit()
    {
        try
        {
            // Without a token ID no post is made; returning false makes ReportTask count a failed
            // attempt and sleep before it retries.
            if (TokenStore.getInstance().getTokenID() == null || TokenStore.getInstance().getTokenID().equals(""))
            {
                PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit yytoken is null");
                return false;
            }
            // The token may have been missing when setReportValue ran, so it is filled in now that
            // one exists.
            if(mJsonData.opt("tokenID") == null || mJsonData.opt("tokenID").equals(""))
            {
                mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            }
            PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit yytoken is not null");
            PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit start to upload");

            PushHttpUtil.PushHttpResp result =
                    PushHttpUtil.post(m_url, mJsonData.toString(), AppInfo.instance().getOptConfig().optTestModle);
            final int responseCode = result.statusCode;
            // Any 4xx or 5xx status fails the attempt; lower codes go on to response parsing.
            if (responseCode >= 400)
            {
                PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit postfrom data error " + responseCode);
                return false;
            }

            responseContent = result.result;

            PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit responContent:" + responseContent);

            if (responseContent != null && !responseContent.isEmpty())
            {
                mResponseContent = new JSONObject(responseContent);
                if (mResponseContent.has("pushMsgStat"))
                {
                    // The field is read as text and then parsed, and each element is cast to an
                    // object. A non-object element throws, the catch below handles it, and the
                    // attempt counts as failed even if earlier entries were already removed.
                    JSONArray jsonArray = new JSONArray(mResponseContent.getString("pushMsgStat"));
                    JSONObject jsonObject;
                    for (int i=0;i<jsonArray.length();i++) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject.has("msgID") && jsonObject.has("stat")) {
                            // Each acknowledged msgID and stat pair is removed from local storage
                            // so that it is not sent again; entries lacking either key are
                            // skipped.
                            TokenStore.getInstance().removeReportedStatistics(mContext,
                                    jsonObject.getLong("msgID"), jsonObject.getInt("stat"));
                        }
                    }
                    return true;
                }
                else
                {
                    // The value -1 is logged when the response carries no resCode.
                    int resCode = -1;
                    if (mResponseContent.has("resCode"))
                        resCode = mResponseContent.getInt("resCode");
                    PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit upload resCode:" + resCode);
                    return false;
                }
            }
            else
            {
                return false;
            }

        } catch (Exception e)
        {
            PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit exception:" + e);
            return false;
        }
    }

    /**
     * 统计上报task
     */
    public class ReportTask implements Runnable
    {
        /**
         * Decremented before each check, so a start of 3 gives at most two doSubmit attempts:
         * tryCount is 2, then 1, and the loop stops at 0.
         */
        public int tryCount = 3;

        @Override
        public void run()
        {
            if (RegisterManager.getInstance().isBizPlatformType()) {
                return;
            }
            while ((--tryCount) > 0)
            {
                boolean isSuccess = doSubmit();
                if (!isSuccess)
                {
                    m_reportState = ReportState.REPORT_FAILED;
                    try
                    {
                        // There are ten seconds between attempts; the wait also happens after the
                        // last failed attempt, before the loop exits.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e)
                    {
                        PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run exception:" + e);
                    }
                    continue;
                }

                m_reportState = ReportState.REPORT_SUCCESS;
                break;
            }
            // Restores the count for any later run of this same task object.
            tryCount = 3;

            if (m_reportState == ReportState.REPORT_SUCCESS)
            {
                m_reportState = ReportState.REPORT_INITIATE;
                PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run report success");
                // 上报后检测是否有其他未上报的数据
                JSONArray jsonArray = TokenStore.getInstance().getUnReportedStasticsFromDb(mContext);
                if (jsonArray != null)
                {
                    getInstance().doReportStatisticsByHttp(mContext, jsonArray);
                }
            } else if(m_reportState == ReportState.REPORT_FAILED)
            {
                m_reportState = ReportState.REPORT_INITIATE;
                PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run report failed");
            } else
            {
                m_reportState = ReportState.REPORT_INITIATE;
                PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run report timeout");
            }
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
