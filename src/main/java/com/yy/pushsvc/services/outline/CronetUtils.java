/*
 * A process-wide singleton that fetches pending messages with an HTTPS GET to the pull URL read at
 * construction. getsInstance creates it once, init stores the context and selects HTTP, and
 * getOutlineMsgFromNet appends the query string and dispatches by requestType. The request runs on
 * the calling thread, and its outcome reaches the caller only through the Callback: onSuccess for
 * a 200 reply with the body as text, onFailed otherwise.
 */
package com.yy.pushsvc.services.outline;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.UrlConstans;
import com.yy.pushsvc.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public  class   CronetUtils {
    public static CronetUtils sInstance;
    public Context mContext;
    public int requestType = REQUEST_USE_HTTP;
    public static final int REQUEST_USE_QUIC = 0;
    public static final int REQUEST_USE_HTTP = REQUEST_USE_QUIC+1;
    public static final String TAG = "CronetUtils:";
    public final String murl;

    public CronetUtils(boolean isTest) {
        // The test flag is stored before getPullMsgUrl runs on the next line.
        AppInfo.instance().getOptConfig().optTestModle = isTest;
        murl = UrlConstans.getPullMsgUrl();
        PushLog.inst().log( TAG + "hostName:" + murl);
    }

    /**
     * The isTest argument only matters on the first call; later calls return the existing instance
     * and ignore it.
     */
    public synchronized static CronetUtils getsInstance(boolean isTest) {
        if (sInstance == null)
            sInstance = new CronetUtils(isTest);
        return sInstance;
    }

    public synchronized void init(Context context) {
        mContext = context;
        requestType = REQUEST_USE_HTTP;
    }

    private void useQuic(String url, final Callback callback) throws IOException {
    }

    private void useHttps(String url, final Callback callback) throws IOException {
        PushLog.inst().log( TAG + "url = " + url);
        HttpsURLConnection conn = null;
        try {
            URL mURL = new URL(url);
             conn = (HttpsURLConnection) mURL.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each wait at most 10 000 ms; a timeout lands in the catch below and
            // is reported as code 400.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            conn.setDoInput(true);
            int responseCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, goes to onFailed with the
            // server's status text.
            if (responseCode != 200) {
                PushLog.inst().log( TAG + "useHttp onRequest Failed");
                callback.onFailed(responseCode, conn.getResponseMessage());
            }else {
                PushLog.inst().log( TAG + "useHttp onRequest Success");
                ins = conn.getInputStream();
                String body = StringUtil.inStream2String(ins);
                callback.onSuccess(responseCode, body);
            }
        } catch (Throwable uea) {
            PushLog.inst().log( TAG + "useHttp exception!" + Log.getStackTraceString(uea));
            // Failures without an HTTP status, such as a bad URL, a failed cast or an I/O error,
            // are reported with the fixed code 400; an exception thrown from the callback's own
            // onSuccess also ends up here.
            callback.onFailed(400, uea.getMessage());
        }finally {
             // An IOException from close escapes useHttps and is only logged by
             // getOutlineMsgFromNet.
             if(ins != null) ins.close();
            if(conn != null)conn.disconnect();
        }
    }

    public InputStream ins;
    public void getOutlineMsgFromNet(String jsonParams,Callback callback) {
        try{
        // jsonParams must already be an encoded query string; it is appended after a single '?'
        // with no escaping.
        StringBuffer buf = new StringBuffer(murl);
        buf.append("?").append(jsonParams);
        final String url = buf.toString();
        PushLog.inst().log( TAG + "getOutlineMsgFromNet url:" + url);


        if (requestType == REQUEST_USE_QUIC) {
            useQuic(url, callback);
        } else {
            useHttps(url, callback);
        }
        }catch (Throwable tr){
            PushLog.inst().log( TAG + "getOutlineMsgFromNet exception!" + Log.getStackTraceString(tr));
        }
    }

}
