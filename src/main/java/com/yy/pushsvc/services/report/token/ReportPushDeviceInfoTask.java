/*
 * Uploads the third-party push tokens held by ReportTokenRequestManager to the token URL, and
 * keeps the outcome in reportState and failReason. run() reports a START event for each token not
 * yet uploaded. It then queues a worker on ThreadQueueManager that calls doSubmit() and reposts
 * itself every 3 seconds when that fails. doSubmit() turns the token map into a JSON array of
 * token and bit-flag type, and buildRequest() wraps it with app and device fields and posts it.
 * The thirdToken list in the response marks which channels were accepted.
 */
package com.yy.pushsvc.services.report.token;

import android.os.SystemClock;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.manager.ThreadQueueManager;
import com.yy.pushsvc.model.PushChannelType;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.services.report.UrlConstans;
import com.yy.pushsvc.services.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.util.AppRuntimeUtil;
import com.yy.pushsvc.util.PushHttpUtil;

import h.u.a.e.i.q.d;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportPushDeviceInfoTask implements Runnable{
    public static final String TAG = "ReportPushDeviceInfoTask";
    public static final int REPORT_SUCCESS = 0;
    public static final int REPORT_FAILED = 1;
    public static final int REPORT_TIMEOUT = 2;
    /**
     * Outcome of the latest worker pass: REPORT_TIMEOUT while an attempt runs or after the
     * attempts run out, REPORT_FAILED after a failed doSubmit(), and REPORT_SUCCESS after one that
     * returned true.
     */
    public int reportState;
    /**
     * Written by doSubmit() on every outcome; after a successful attempt it still holds the status
     * text of that response unless parsing the body threw.
     */
    public String failReason;

    //第三方token是关键数据,失败时延迟3秒重试,最多5次
    @Override
    public void run() {
        try {
            // Shared by every repost of the worker below, because the same Runnable is requeued
            // through this; it is created anew in each run(), so every run gets a fresh budget of
            // attempts.
            final AtomicInteger tryCount = new AtomicInteger(0);
            for (Map.Entry<String, TokenInfo> entry : ReportTokenRequestManager.getInstance().getTokens().entrySet()) {
                if (!entry.getValue().isHasUploaded()){
                    YYPushDeviceInfoHttp.TokenReporter.getInstance().reportHiido(YYPushDeviceInfoHttp.TokenReporter.getInstance().START, entry.getValue().getType());
                }
            }

            ThreadQueueManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Checked on every attempt, so switching to the biz platform type stops
                    // further retries without any FAIL event.
                    if (RegisterManager.getInstance().isBizPlatformType()) {
                        return;
                    }
                    reportState = REPORT_TIMEOUT;
                    // Attempts happen at counts 0 to 4, five in all; e.g. after five failures the
                    // count is 5, no submit is made and the state stays REPORT_TIMEOUT.
                    final int retryCount = tryCount.get();
                    if (retryCount < 5) {
                        boolean success = doSubmit();
                        if (!success) {
                            reportState = REPORT_FAILED;
                            tryCount.incrementAndGet();
                            PushLog.inst().log(TAG, "retry again:" + retryCount + "," + 1000 * 3 + "," + Thread.currentThread().getName());
                            // Reposts this same worker, not the outer task, so tryCount keeps
                            // counting; the return skips the FAIL events until the last attempt.
                            ThreadQueueManager.getInstance().postDelayed(this, 1000 * 3);//retry 3s
                            return;
                        }
                        reportState = REPORT_SUCCESS;
                    }

                    // Reached on success or once the attempts are spent; any token still not
                    // flagged as uploaded, e.g. one whose type the server did not echo back, gets
                    // a FAIL event.
                    if (reportState == REPORT_SUCCESS || retryCount == 5) {
                        for (Map.Entry<String, TokenInfo> entry : ReportTokenRequestManager.getInstance().getTokens().entrySet()) {
                            if (!entry.getValue().isHasUploaded()){
                                YYPushDeviceInfoHttp.TokenReporter.getInstance().reportHiido(YYPushDeviceInfoHttp.TokenReporter.getInstance().FAIL, entry.getValue().getType());
                            }
                        }
                    }
                }});
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Maps channel names to single-bit type codes from 0x0001 to 0x0080; doSubmit() looks keys up
     * here, and an absent name yields null, which putOpt leaves out, so that entry carries only
     * its token.
     */
    public Map<String, Integer> tokenTypeMap;

    public ReportPushDeviceInfoTask(){
        tokenTypeMap = new ConcurrentHashMap<>();
        tokenTypeMap.put("Xiaomi", 0x0001);
        tokenTypeMap.put("HUAWEI", 0x0002);
        tokenTypeMap.put("Umeng", 0x0004);
        tokenTypeMap.put("GeTui", 0x0008);
        tokenTypeMap.put("Meizu", 0x0010);
        tokenTypeMap.put("OPPO", 0x0020);
        tokenTypeMap.put("vivo", 0x0040);
        tokenTypeMap.put("FCM", 0x0080);
    }

    /**
     * Returns true when the server answered 200 with a non-empty body, even if that body could not
     * be parsed; an empty token map, any other status or an exception returns false.
     */
    private boolean doSubmit() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, TokenInfo> entry : ReportTokenRequestManager.getInstance().getTokens().entrySet()) {
                JSONObject subJson = new JSONObject();
                subJson.putOpt("token",entry.getValue().getToken());
                subJson.putOpt("type",tokenTypeMap.get(entry.getKey()));
                jsonArray.put(subJson);
            }
            if (jsonArray.length() == 0) {
                PushLog.inst().log(TAG,".doSubmit has no thirdparty token, do not upload");
                failReason = "has no thirdParty token";
                return false;
            }
            PushHttpUtil.PushHttpResp resp = buildRequest(jsonArray);
            int httpStatusCode = resp.statusCode;
            String reposeContent = resp.result;
            failReason = "httpStatusCode:" + httpStatusCode + ", reason:" + resp.reason;
            if (httpStatusCode != 200) {
                PushLog.inst().log(TAG, ".doSubmit postfrom data error " + httpStatusCode);
                ReportTokenRequestManager.getInstance().updateAllTokenState(false);
                return false;
            }
            try {
                // Only channels listed in the response's thirdToken array are flagged as uploaded;
                // each type there is a numeric code, turned back into a channel through
                // PushChannelType.toChannel.
                JSONObject reposeJsonObject = new JSONObject(reposeContent);
                if (reposeJsonObject.has("thirdToken")) {
                    String jsonArrayString = reposeJsonObject.getString("thirdToken");
                    JSONArray jsonArraySet = new JSONArray(jsonArrayString);
                    for (int i = 0; i < jsonArraySet.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArraySet.get(i);
                        if (jsonObject2.has("type")) {
                            int type = jsonObject2.getInt("type");
                            ReportTokenRequestManager.getInstance().setTokenState(PushChannelType.toChannel(type), true);
                            YYPushDeviceInfoHttp.TokenReporter.getInstance().reportHiido(YYPushDeviceInfoHttp.TokenReporter.getInstance().SUCCESS, PushChannelType.toChannel(type));
                        }
                    }
                }
            } catch (Throwable t) {
                failReason = t.toString();
                t.printStackTrace();
            }
            PushLog.inst().log(TAG,"doSubmit result content:" + reposeContent);
            // Checked after parsing: a null body makes the JSONObject constructor throw inside the
            // inner try, and this check then returns false.
            if (reposeContent == null || reposeContent.isEmpty()) {
                failReason = "reposeContent is null or empty";
                return false;
            }
            return true;
        }catch(Exception e){
            failReason = e.toString();
            PushLog.inst().log(TAG, "doSubmit exception:" + e);
            return false;
        }
    }

    /**
     * Builds the request body from the app key, tokenID, auth ticket value, SDK and app versions,
     * hdid and the given token array, posts it and reports the elapsed time to APM.
     */
    private PushHttpUtil.PushHttpResp buildRequest(JSONArray jsonArray) throws IOException, JSONException {
        JSONObject subJson = new JSONObject();
        String hdid = d.e(YYPushManager.getInstance().getContext());
        PushLog.inst().log("YYPushDeviceInfoHttp.setReportValue hdid:" + hdid);
        subJson.put("appID", AppRuntimeUtil.getAppKey(YYPushManager.getInstance().getContext()));
        subJson.put("tokenID", TokenStore.getInstance().getTokenID());
        subJson.put("ticket", AppRuntimeUtil.getYYAuthTicket(YYPushManager.getInstance().getContext()));
        subJson.put("sdkVer", AppInfo.getYYPushVersionNo());
        subJson.put("appVer", AppInfo.getAppVersion());
        subJson.put("hdid", hdid);
        subJson.put("term", "1");
        subJson.put("thirdToken", jsonArray);
        if (TokenStore.getInstance().getTokenID() != null && !TokenStore.getInstance().getTokenID().equals("")) {
            if (subJson.getString("tokenID") == null || subJson.getString("tokenID").equals("")) {
                    subJson.put("tokenID", TokenStore.getInstance().getTokenID());
            }
            PushLog.inst().log(TAG,".doSubmit yytoken is not null");
        }
        PushLog.inst().log(TAG, ".doSubmit params=" + subJson.toString());
        // uptimeMillis is monotonic, so the measured cost is not affected by wall-clock changes;
        // the status code is passed to the APM report as a string.
        long systemClock = SystemClock.uptimeMillis();
        PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(UrlConstans.getTokenUrl(), subJson.toString(), AppInfo.instance().getOptConfig().optTestModle);
        long cost = SystemClock.uptimeMillis() - systemClock;
        ApmReportTools.reportRegToken(cost, "" + resp.statusCode);
        return resp;
    }

}
