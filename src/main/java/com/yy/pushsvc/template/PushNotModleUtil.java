/*
 * Caches notification templates, keyed by template id, in a private preference file, and fetches
 * them from the template URL with the configured app id. init must run first, since it sets the
 * context and app id that every other method uses. It wipes the cache when the test-mode flag
 * differs from the stored one, then starts ModleRunnable on the push thread pool to replace the
 * cache with the full template list. getSyncModleJson serves one template from that cache; on a
 * miss it fetches on the calling thread and caches only the matching template.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.UrlConstans;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushHttpUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotModleUtil {
    public static final String TAG = "PushNotModleUtil";
    /**
     * Created lazily with double-checked locking; volatile makes the fully built object visible to
     * other threads.
     */
    public volatile static PushNotModleUtil instance = null;
    public Context context;
    public String efoxAppid;
    public static final String SP_TEST_ENV = "SP_TEST_ENV";
    public static PushNotModleUtil getInstance() {
        if (instance == null) {
            synchronized (PushNotModleUtil.class) {
                if (instance == null)
                    instance = new PushNotModleUtil();
            }
        }
        return instance;
    }

    private SharedPreferences getSP() {
        return context.getSharedPreferences("PushNotModleUtil", Context.MODE_PRIVATE);
    }

    public String mUrl;

    private void setRequestUrl() {
        mUrl = UrlConstans.getTemplateUrl();
    }

    /**
     * Returns null for an id that was never stored.
     */
    public String getFromData(String templateId) {
        String content = null;
        content = getSP().getString(templateId,null);
        return content;
    }

    /**
     * Returns cached or fetched content on success. Throws SyncModelException for no network, a
     * non-200 status, an empty body, a non-zero code or no matching template. Returns null when
     * the body lacks an expected field or the request throws IOException.
     */
    public String getSyncModleJson(String modelId) throws SyncModelException {
        SharedPreferences sp = getSP();
        String content = getFromData(modelId);
        // An empty cached string counts as a miss, so a template stored empty by ModleRunnable
        // triggers a network fetch.
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            // The URL is built in a local variable, because mUrl is shared with ModleRunnable.
            String url = UrlConstans.getTemplateUrl();

            if (!NetUtil.isNetworkAvailable(context)){
                throw new SyncModelException("network is disable");
            }

            boolean isTest = AppInfo.instance().getOptConfig().optTestModle ;

            url = url + "?appId=" + efoxAppid + "&version=1&sdkver=1.2.14-fimo";

            PushLog.inst().log(TAG + "getSyncModleJson, "+",mUrl = "+url+",isTest = "+isTest);
            long currentTime = SystemClock.uptimeMillis();
            // Request time is measured with uptimeMillis and reported with the HTTP status before
            // the status is checked, so failed requests are reported too.
            PushHttpUtil.PushHttpResp result = PushHttpUtil.getModle(url, isTest);
            long costTime = SystemClock.uptimeMillis() - currentTime;
            ApmReportTools.reportTemplate(costTime, result.statusCode+"");
            PushLog.inst().log(TAG, "getAppTemplatesInfoForCDN: httpStatusCode=" + result.statusCode + "reason=" + result.reason);
            if (result.statusCode != 200){
                String error = "httpStatusCode:" + result.statusCode + ", reason:" + result.reason;
                throw new SyncModelException(error);
            }
            content = result.result;

            PushLog.inst().log(TAG + ".getSyncModleJson, mResult.content = " + content);

            if (content == null || content.isEmpty()) {
                String error = "reposeContent is null or empty statusCode:" + result.statusCode;
                throw new SyncModelException(error);
            }

            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            String error;

            // Example: code 0 with templates [{templateId:a},{templateId:b,content:x}] and modelId
            // b caches b=x and returns x; modelId c falls through to the not-found error.
            if (code == 0) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                if (dataJsonObject != null){
                    JSONArray templates = dataJsonObject.getJSONArray("templates");
                    if (templates != null && templates.length() > 0){
                        for (int i = 0; i < templates.length(); i++){
                            JSONObject templateObj = templates.getJSONObject(i);
                            String tId = templateObj.getString("templateId");
                            // A matching id with empty content does not end the loop, so a later
                            // entry with the same id can still supply content.
                            if (!TextUtils.isEmpty(modelId) && !TextUtils.isEmpty(tId) && modelId.equals(tId)){
                                String templateContent = templateObj.optString("content");
                                if (!TextUtils.isEmpty(templateContent)){
                                    sp.edit().putString(tId,templateContent).apply();
                                    return templateContent;
                                }
                            }
                        }
                    }
                }
                error = modelId + "无法找到对应模板";
            }else{
                error = " statusCode:" + code + "and msg:" + msg;
            }
            throw new SyncModelException(error);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void init(Context context,String efoxAppid){
        this.context = context;
        this.efoxAppid = efoxAppid;
        setRequestUrl();

        //切换测试环境，清除缓存
        boolean wasTestEnv = getSP().getBoolean(SP_TEST_ENV,false);
        // commit writes synchronously, so both edits finish before ModleRunnable is queued.
        if(AppInfo.instance().getOptConfig().optTestModle != wasTestEnv){
            getSP().edit().clear().commit();
            getSP().edit().putBoolean(SP_TEST_ENV,AppInfo.instance().getOptConfig().optTestModle).commit();
        }

        PushThreadPool.getPool().execute(new ModleRunnable());
    }

    /**
     * Full refresh: the cache is replaced only when the response is 200 with code 0 and a
     * non-empty templates array; any other outcome leaves the existing entries as they were.
     */
    public class ModleRunnable implements Runnable{

        public String reposeContent;

        private ModleRunnable() {
        }

        @Override
        public void run() {
            try{
                // Resetting mUrl first keeps the query from being appended twice if this runnable
                // runs again.
                setRequestUrl();

                if (!NetUtil.isNetworkAvailable(context)){
                    return;
                }

                boolean isTest = AppInfo.instance().getOptConfig().optTestModle ;

                mUrl = mUrl + "?appId=" + efoxAppid + "&version=1&sdkver=1.2.14-fimo";

                PushLog.inst().log(TAG + "- ModleRunnable url: %s", mUrl);
                long currentTime = SystemClock.uptimeMillis();
                PushHttpUtil.PushHttpResp result = PushHttpUtil.getModle(mUrl,isTest);
                long endTime = SystemClock.uptimeMillis();
                long costTime = endTime - currentTime;
                ApmReportTools.reportTemplate(costTime, result.statusCode + "");
                int httpStatusCode = result.statusCode;
                PushLog.inst().log(TAG + "- httpStatusCode:" + httpStatusCode + ", reason:" + result.reason);

                if(httpStatusCode != 200){
                    return;
                }
                reposeContent = result.result;
                PushLog.inst().log(TAG + ".ModleRunnable, mResult.content = " + reposeContent);

                if(reposeContent != null && !reposeContent.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(reposeContent);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        if (dataJsonObject == null){
                            return;
                        }

                        JSONArray templates = dataJsonObject.getJSONArray("templates");
                        if (templates == null || templates.length() <= 0){
                            return;
                        }

                        SharedPreferences sp = getSP();
                        // Every key in the file is removed before the new set is written, so
                        // templates missing from this response drop out of the cache.
                        sp.edit().clear().commit();
                        for (int i = 0; i < templates.length(); i++){
                            JSONObject templateObj = templates.getJSONObject(i);
                            // optString gives an empty string for a missing id or content, so such
                            // entries are stored under an empty key or with empty content.
                            String tId = templateObj.optString("templateId");
                            String content = templateObj.optString("content");
                            sp.edit().putString(tId,content).apply();
                        }
                    }
                }

            }catch (Throwable throwable){
                PushLog.inst().log(TAG+".ModleRunnable, post failed "+throwable.toString());
            }
        }
    }

    /**
     * Checked exception whose message carries the failure reason to callers of getSyncModleJson.
     */
    public static class SyncModelException extends Exception{
        public SyncModelException(String message) {
            super(message);
        }
    }
}
