/*
 * Sends log payloads to a remote collector over HTTP. reportEvent and reportCommonLog serialize
 * their object to JSON with Gson on the calling thread. Each then queues a task on the shared
 * executor that posts "data=" plus that JSON through postData and logs the outcome. postData gzips
 * the body, sends one POST and reports through an optional listener.
 */
package app.log.reporter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yy.mobile.perf.loggable.model.CommonLogData;

import app.executor.ExecutorHub;
import app.log.facade.PerfLog;
import app.log.reporter.model.ReportEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class ReportManager {

    public static final String TAG = "LogReporter";
    public static final String BASE_URL = "https://log.reports.example";
    //普通日志
    public static final String NORMAL_URL= "https://log.reports.example/normal/index.php";

    public interface ReportListener {
        void onSuccess();
        void onFailure(Exception e);
    }

    /**
     * No listener is passed here, so the caller learns nothing of the result beyond the log lines.
     */
    public void reportEvent(final ReportEvent event) {
        final String json = new Gson().toJson(event);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The JSON is appended as is, without URL encoding, and is sent as
                    // gzip-compressed text/plain.
                    String result = postData(BASE_URL, "data="+json, null);
                    PerfLog.info(TAG, "Log post result:%s", result);
                } catch (IOException e) {
                    PerfLog.fatalWithThrowable(TAG, e, "Log post error:%s", e.getMessage());
                }
            }
        };
        ExecutorHub.getExecutor().execute(runnable, 0);
    }

    public void reportCommonLog(final CommonLogData logData, final ReportListener listener) {
        // The TypeToken captures the generic type InfoMap<String, String> so the registered
        // adapter applies to fields of exactly that type.
        Type type = new TypeToken<CommonLogData.InfoMap<String, String>>(){}.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(type, new CommonLogData.InfoMapAdapter()).create();
        final String json = gson.toJson(logData);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String result = postData(NORMAL_URL, "data="+json, listener);
                    PerfLog.info(TAG, "CommonLog post result:%s", result);
                } catch (IOException e) {
                    PerfLog.fatalWithThrowable(TAG, e, "CommonLog post error:%s", e.getMessage());
                }
            }
        };
        ExecutorHub.getExecutor().execute(runnable, 0);
    }

    /**
     * Returns the HTTP reason phrase such as "OK", not the body, or null if an exception occurs
     * before the response line is read. Errors reach the listener and the log and are not
     * rethrown.
     */
    public static String postData(String urlStr, String data, ReportListener listener) throws IOException {
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        GZIPOutputStream gzipOut = null;
        InputStream in = null;
        URL url = null;
        String result = null;
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Accept-Charset", "text/html;charset=UTF-8");
            conn.setRequestProperty("Content-Type", "text/plain");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            gzipOut = new GZIPOutputStream(out);
            gzipOut.write(data.getBytes("UTF-8"));
            gzipOut.flush();
            // Closing the gzip stream writes its trailer and ends the request body, which must
            // happen before the response is read.
            gzipOut.close();
            result = conn.getResponseMessage();

            // Only status 200 counts as success; any other code, including other 2xx codes, goes
            // to onFailure.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                PerfLog.debug(TAG, "post url=[%s] is ok", url);
                in = conn.getInputStream();
                // the response body is read and discarded
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1)
                {
                    bos.write(buf, 0, len);
                }
                bos.close();
                if(listener != null) listener.onSuccess();
            } else {
                // The failure exception carries only the status code as its message, for example
                // "500".
                if(listener != null) listener.onFailure(new Exception(String.valueOf(conn.getResponseCode())));
                PerfLog.warn(TAG, "http post [%s] error! status:%d", url, conn.getResponseCode());
            }

        } catch (Exception e) {
            // An exception thrown from onSuccess also lands here, so the listener then gets
            // onFailure as well.
            if(listener != null) listener.onFailure(e);
            // url is still null here if the URL string could not be parsed, and it is logged as
            // "null".
            PerfLog.fatal(TAG, "http post [%s] error: %s", url, e.getMessage());
        } finally {
            // Exceptions while releasing resources are swallowed so they cannot replace the
            // result.
            try {
                if (conn != null) conn.disconnect();
                if (gzipOut != null) gzipOut.close();
                if (in != null) in.close();
            }
            catch (Exception e){
            }
        }

        return result;
    }

}
