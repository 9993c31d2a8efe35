/*
 * Handles a click on an OPPO push notification. onCreate initializes PushReporter and TokenStore,
 * then reads the msgid, pushid and payload string extras from the launching intent. It passes them
 * to a MyRunnable, which builds a JSON object and dispatches it as an OPPO "NotificationClicked"
 * event. The runnable runs directly on the calling thread, and then the activity finishes.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONObject;

public class PushOppoActivity extends Activity {

    public static final String TAG = "PushOppoActivity";

    /**
     * Carries the values of one click. run() logs, builds {msgid, pushid, payload} and dispatches
     * it. Any error is caught and logged, so nothing escapes to the caller.
     */
    public static class MyRunnable implements Runnable {
        public Context context = null;
        public long msgid = 0;
        public long pushid = 0;
        public String payload = "";

        public MyRunnable(Context context, long msgid, long pushid, String payload) {
            this.context = context;
            this.msgid = msgid;
            this.pushid = pushid;
            this.payload = payload;
        }

        @Override
        public void run() {
            handleOnCreate();
        }

        private void handleOnCreate() {

            try {
                PushLog.inst().log("PushOppoActivity.onCreate:StartPushOppoActivity");
                // 下发消息
                sendMsg();
            } catch (Exception e) {
                PushLog.inst().log("PushOppoActivity.onCreate, exception:" + StringUtil.exception2String(e));
            }
        }

        private void sendMsg() {
            PushLog.inst().log("PushOppoActivity.sendMsg, msgid:" + msgid + ",pushid="+pushid+", payload:" + payload);

            JSONObject content = new JSONObject();
            try {
                content.put("msgid", msgid);
                content.put("pushid", pushid);
                content.put("payload", payload);
                // With a null context the JSON is built but nothing is dispatched.
                if(context != null) {
                    NotificationDispatcher.dispatchNotification(context, "NotificationClicked","OPPO", content);
                }
            } catch (Throwable e) {
                PushLog.inst().log("PushOppoActivity.sendMsg, erro=" + e);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {

        try {
            PushLog.inst().log("PushOppoActivity.onCreate");
            super.onCreate(bundle);
            PushReporter.getInstance().init(this.getApplicationContext());

            TokenStore.getInstance().init(getApplicationContext());

            PushLog.inst().log("PushOppoActivity.onCreate,TokenStore");

            Intent intent = getIntent();
            // Each extra is optional and is read as a string. A missing msgid or pushid stays 0,
            // and a missing payload stays empty. A non-numeric msgid or pushid throws
            // NumberFormatException, which is caught and logged by the outer catch.
            long msgid = 0;
            if (intent.hasExtra("msgid")) {
                msgid = Long.parseLong(intent.getStringExtra("msgid"));
            }
            String payload = "";
            if (intent.hasExtra("payload")) {
                payload = intent.getStringExtra("payload");
            }

            long pushid = 0;
            if (intent.hasExtra("pushid")) {
                pushid = Long.parseLong(intent.getStringExtra("pushid"));
            }
            PushLog.inst().log("PushOppoActivity.onCreate,PushThreadPool");
            MyRunnable runnable = new MyRunnable(getApplicationContext(),msgid,pushid,payload);
            // run() is called directly rather than posted, so dispatch completes on this thread
            // before finish() is called.
            runnable.run();
            PushLog.inst().log("PushOppoActivity.onCreate,PushThreadPool-end");
            finish();
        } catch (Throwable e) {
            PushLog.inst().log("PushOppoActivity.onCreate, erro:" + StringUtil.exception2String(e));
        }
    }

    @Override
    public void onResume() {
        try {
            // Superclass lifecycle failures are only logged here. In onStart they are ignored.
            super.onResume();
        } catch (Throwable e) {
            PushLog.inst().log("PushOppoActivity.onResume, exception:" + e);
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Unlike onCreate, onStart does not call finish.
            setVisible(true);
        } catch (Throwable e) {
        }
    }
}
