/*
 * Runs one HTTP POST report at a time on its own looper thread, retrying until a positive status
 * code comes back or the attempt limit is reached. execute rejects a call while one is running,
 * then starts a thread whose Handler posts a task that asks the IPushHttpReq to prepare and supply
 * parameters and posts them through PushHttpUtil. On failure the task re-posts itself with a
 * growing delay. The result is checked with onRspCheck and delivered to onSuccess or onFailed on
 * that worker thread; then iRunning is cleared and the looper quits. reportState, tryCount and
 * mHandler are per-instance and reset at each run.
 */
package com.yy.pushsvc.services.report;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.PushHttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PushHttpService {
    public static final String EMPTY = "";
    public static final String TAG = "PushHttpService";
    public static final int HTTP_SUCCESS = 0;
    public static final int HTTP_FAILED = 1;
    public static final int HTTP_TIMEOUT = 2;

    public volatile int reportState = HTTP_TIMEOUT;//0:成功，1:失败 ，2:未执行或者执行中
    public volatile Boolean iRunning = false;//只允许一次执行
    /**
     * Counts attempts of the current run; it is reset to 0 when a run starts and incremented on
     * the worker thread.
     */
    public AtomicInteger tryCount = new AtomicInteger(0);
    public final static Map<Integer, String> ERROR_MAP = new HashMap<Integer, String>() {
        {
            put(-101, "prepare params failed!!");
            put(-100, "doSubmit failed!!");
            put(-102, "retry timeout!!");
            put(-103, "already running!!");
        }
    };

    public static class PushHttpReqData {
        public final boolean isTest;
        public final String url;
        public final String content;

        public PushHttpReqData(boolean isTest, String url, String content) {
            this.isTest = isTest;
            this.url = url;
            this.content = content;
        }

        @Override
        public String toString() {
            return "PushHttpReqData{" +
                "isTest=" + isTest +
                ", url='" + url + '\'' +
                ", content='" + content + '\'' +
                '}';
        }

    }

    public static class PushHttpRspData {
        public final int statusCode;
        public final String reason;
        public final String result;

        public PushHttpRspData(int statusCode, String reason, String result) {
            this.statusCode = statusCode;
            this.reason = reason;
            this.result = result;
        }

        @Override
        public String toString() {
            return "PushHttpRspData{" +
                "statusCode=" + statusCode +
                ", reason='" + reason + '\'' +
                ", result='" + result + '\'' +
                '}';
        }
    }

    public interface IPushHttpReq {
        public static final IPushHttpReq DEFAULT_REQ = new IPushHttpReq() {
            @Override
            public boolean onPrepare() {
                return false;
            }

            @Override
            public PushHttpReqData getParam() {
                return null;
            }

            @Override
            public void onInit() {
            }
        };

        boolean onPrepare();

        PushHttpReqData getParam();

        void onInit();
    }

    public interface IPushHttpRsp {
        public static final IPushHttpRsp DEFAULT_RSP = new IPushHttpRsp() {
            @Override
            public void onSuccess(int reportState, PushHttpRspData data) {
            }

            @Override
            public void onFailed(int reportState, PushHttpRspData data) {
            }

            @Override
            public int onRspCheck(PushHttpRspData data) {
                return -1;
            }
        };

        void onSuccess(int reportState, PushHttpRspData data);

        void onFailed(int reportState, PushHttpRspData data);

        /**
         * 校验返回数据格式
         *
         * @return -1:格式错误，0,正确
         */
        int onRspCheck(PushHttpRspData data);
    }

    public Handler mHandler;

    /**
     * The reason joins the mapped text with each extra part, each followed by a space. For
     * example, makeErrorRsp(-102, EMPTY) yields reason "retry timeout!!  " with an empty result. A
     * code missing from ERROR_MAP gives the text null.
     */
    private PushHttpRspData makeErrorRsp(int errCode, String... eMsg) {
        StringBuffer sb = new StringBuffer();
        if (eMsg != null) {
            for (String cur : eMsg) {
                sb.append(cur).append(" ");
            }
        }
        return new PushHttpRspData(errCode, ERROR_MAP.get(errCode) + " " + sb.toString(), EMPTY);
    }

    /**
     * Returns a response instead of throwing. A false onPrepare gives -101, and any Throwable from
     * getParam or the post, including a null parameter object, gives -100 with the stack trace in
     * the reason.
     */
    private PushHttpRspData doSubmit(IPushHttpReq iReq) {
        try {
            if (!iReq.onPrepare()) {
                return makeErrorRsp(-101);
            }
            PushLog.inst().log("PushHttpService.doSubmit start to upload");
            PushHttpReqData param = iReq.getParam();
            PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(param.url, param.content, param.isTest);
            return new PushHttpRspData(resp.statusCode, resp.reason, resp.result);
        } catch (Throwable e) {
            String errMsg = Log.getStackTraceString(e);
            PushLog.inst().log("PushHttpService.doSubmit post exception:" + errMsg);
            return makeErrorRsp(-100, errMsg);
        }
    }

    /**
     * Synchronized together with isRunning and the flag reset, so two callers cannot both see
     * iRunning false and start two threads. Null arguments are replaced by the no-op defaults, and
     * a rejected call gets onFailed with -103 on the caller's thread.
     */
    public synchronized void execute(IPushHttpReq iReq, IPushHttpRsp iRsp) {
        if (iReq == null) {
            iReq = IPushHttpReq.DEFAULT_REQ;
        }
        if (iRsp == null) {
            iRsp = IPushHttpRsp.DEFAULT_RSP;
        }
        if (iRunning) {
            iRsp.onFailed(reportState, makeErrorRsp(-103));
            return;
        }
        iRunning = true;
        final IPushHttpReq iReqFinal = iReq;
        final IPushHttpRsp iRspFinal = iRsp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                iReqFinal.onInit();
                // Looper.prepare must run before the Handler is built on this thread. The first
                // task is posted before Looper.loop, so the loop has work as soon as it starts.
                Looper.prepare();
                mHandler = new Handler(Looper.myLooper());
                reportState = HTTP_TIMEOUT;
                tryCount.set(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {//0:成功，1:失败
                        int tryTime = tryCount.incrementAndGet();
                        PushHttpRspData rspData;
                        // Attempts 1 to 4 post; on the fifth run the task gives up. Delays grow by
                        // 500 ms per try: after try 1 the next starts 5500 ms later, then 6000,
                        // 6500 and 7000 ms.
                        if (tryTime < 5) {
                            rspData = doSubmit(iReqFinal);
                            // Any positive status code ends the retries, while the negative codes
                            // from makeErrorRsp always lead to another attempt.
                            if (rspData.statusCode > 0) {
                                reportState = HTTP_SUCCESS;
                            } else {//重试
                                mHandler.postDelayed(this, 5 * 1000 + tryTime * 500);
                                return;
                            }
                        } else {
                            reportState = HTTP_FAILED;
                            rspData = makeErrorRsp(-102, EMPTY);
                        }

                        if (reportState == HTTP_SUCCESS) {
                            // A delivered response still goes to onFailed unless onRspCheck
                            // returns 0. The default checker returns -1, so without a real
                            // IPushHttpRsp nothing is reported as success.
                            int rspChkRet = iRspFinal.onRspCheck(rspData);
                            if (rspChkRet == 0) {//回调成功
                                iRspFinal.onSuccess(reportState, rspData);
                            } else {//回调错误
                                iRspFinal.onFailed(reportState, rspData);
                            }
                        } else {
                            iRspFinal.onFailed(reportState, rspData);
                        }
                        // The flag is cleared under the instance lock only after the callback, so
                        // an execute made from inside onSuccess or onFailed is still rejected.
                        synchronized (PushHttpService.this) {
                            iRunning = false;
                        }
                        // Quitting the looper lets Looper.loop return, which ends the worker
                        // thread.
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }).start();

    }

    public synchronized boolean isRunning() {
        return iRunning;
    }
}
