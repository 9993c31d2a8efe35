/*
 * Sends blocking HTTP requests with HttpsURLConnection and packs the outcome into PushHttpResp:
 * post writes a form-urlencoded UTF-8 body, and getModle issues a plain GET. Both methods are
 * static synchronized on the class, so only one request from either can run at a time. A slow
 * server can therefore hold other callers through a 10 s connect wait and 30 s per read. The body
 * is read as a string only for status 200. Other statuses and caught exceptions still return a
 * PushHttpResp whose fields show how far the request got.
 */
package com.yy.pushsvc.util;

import com.yy.pushsvc.core.log.PushLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PushHttpUtil {
    public static final String TAG = "PushHttpUtil";
    /**
     * In milliseconds: 10 s to establish the connection and 30 s for each blocking read.
     */
    public static final int CONNECT_TIMEOUT_LONG = 10000;
    public static final int READ_TIMEOUT_LONG = 30000;

    /** POST提交 */
    public static synchronized PushHttpResp post(String url, String data,boolean isHttps) throws IOException {
        PushLog.inst().log("PushHttpUtil", "post start post data,url = " + url);
        PushHttpResp pushHttpResp = new PushHttpResp();
        InputStream is = null;
        OutputStream os = null;
        HttpsURLConnection conn = null;
        try {
            URL httpUrl = new URL(url);
            // The opened connection is cast to HttpsURLConnection, so a plain http URL makes the
            // cast throw, and the catch turns that into a default failed response. When isHttps is
            // set, trustAllHosts configures the connection before any request settings are
            // applied.
            conn = (HttpsURLConnection) httpUrl.openConnection();
            if(isHttps){
                trustAllHosts(conn);
            }
            // 设置请求方法为post
            conn.setRequestMethod("POST");
            // 设置超时时间
            conn.setConnectTimeout(CONNECT_TIMEOUT_LONG);
            conn.setReadTimeout(READ_TIMEOUT_LONG);
            // setDoOutput must be set before connect so the request can carry a body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 设置消息头
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            // 连接服务器
            conn.connect();
            // 以post方式提交
            os = conn.getOutputStream();
            // If data is null, this line throws and the call ends as the default failed response.
            // The stream is closed and set to null here so that finally does not close it a second
            // time.
            os.write(data.getBytes("UTF-8"));
            os.flush();
            os.close();
            os = null;
            // getResponseCode is read several times; the connection keeps the status after the
            // first call. isSucceed is true only for exactly 200.
            pushHttpResp.isSucceed = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
            pushHttpResp.statusCode = conn.getResponseCode();
            pushHttpResp.reason = conn.getResponseMessage();
            if (conn.getResponseCode() == 200) {
                PushLog.inst().log("PushHttpUtil", "post data succeed statusCode:" + conn.getResponseCode());
                is = conn.getInputStream();
                // The body is read only on 200; for any other status, result stays null.
                pushHttpResp.result = StringUtil.inStream2String(is);
                is.close();
                is = null;
            } else {
                PushLog.inst().log("PushHttpUtil", "post data failed statusCode:" + conn.getResponseCode());
            }
        } catch (Throwable t) {
            // Any Throwable, including a malformed URL, is logged and swallowed. The response
            // keeps whatever fields were set before the failure; for example, statusCode stays -1
            // if no response arrived.
            PushLog.inst().log(TAG, "post data exception:" + t.toString());
        } finally {
            // The closes in finally can still throw IOException, which is why the method declares
            // it.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }

            if (is != null) {
                is.close();
                is = null;
            }

            if (os != null) {
                os.close();
                os = null;
            }
        }

        return pushHttpResp;
    }
    /**
     * Same flow as post, but with GET and no request body. Unlike post it catches only Exception,
     * so Errors propagate to the caller.
     */
    public static synchronized PushHttpResp getModle(String url,boolean isHttps) throws IOException {
        PushLog.inst().log( "PushHttpUtil.post start post data,httpUrl=" + url);
        PushHttpResp pushHttpResp = new PushHttpResp();
        InputStream is = null;
        HttpsURLConnection conn = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpsURLConnection) httpUrl.openConnection();
            if(isHttps){
                trustAllHosts(conn);
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT_LONG);
            conn.setReadTimeout(READ_TIMEOUT_LONG);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            // 连接服务器
            conn.connect();
            pushHttpResp.isSucceed = conn.getResponseCode() == 200;
            pushHttpResp.statusCode = conn.getResponseCode();
            pushHttpResp.reason = conn.getResponseMessage();
            if (conn.getResponseCode() == 200) {
                PushLog.inst().log( "PushHttpUtil.post data succeed statusCode:" + conn.getResponseCode());
                is = conn.getInputStream();
                pushHttpResp.result = StringUtil.inStream2String(is);
                is.close();
                is = null;
            } else {
                PushLog.inst().log("PushHttpUtil.post data failed statusCode:" + conn.getResponseCode());
            }
        } catch (Exception t) {
            PushLog.inst().log( "PushHttpUtil.post data exception:" + t.toString());
            // Appends the exception text to reason. If it fails before any response, reason was
            // still null, so it reads "null " followed by the exception.
            pushHttpResp.reason = pushHttpResp.reason+" "+t.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }

            if (is != null) {
                is.close();
                is = null;
            }
        }
        return pushHttpResp;
    }


    public static void trustAllHosts(HttpsURLConnection conn)
    {
        // Any exception from these setters is printed and otherwise ignored, and the request
        // continues with the connection's existing settings.
        try
        {
            PushLog.inst().log( "PushHttpUtil.trustAllHosts");

            // Use the platform's certificate chain and host name validation
            conn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * isSucceed matches statusCode == 200. statusCode stays -1 until a response code is read.
     * reason holds the HTTP status message, plus exception text in getModle. result holds the body
     * only for 200.
     */
    public static class PushHttpResp {
        public boolean isSucceed;
        public int statusCode;
        public String reason;
        public String result;

        public PushHttpResp() {
            isSucceed = false;
            statusCode = -1;
            reason = null;
            result = null;
        }
    }
}
