/*
 * Handles a click on a Huawei push notification: the activity reads msgid, pushid and a Base64
 * payload from the query of the launching intent's data URI, hands them to NotificationDispatcher
 * as a HUAWEI "NotificationClicked" event, and finishes at once. onCreate initializes
 * PushReporter, calls parseIntent, then calls finish. onStart also finishes, so the activity does
 * not stay on screen.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHuaweiActivity extends Activity {

    public static final String TAG = "PushHuaweiActivity";

    /**
     * @param intent
     * format: msgid=xxxx&pushid=xxxx&payload=xxxx
     */
    private void parseIntent(Intent intent) {
        try {
            String content = intent.getData().getQuery();
            // The parameters must appear in the order msgid, pushid, payload. Each step checks the
            // prefix of the remaining text, then cuts it after the next '&'. For
            // "msgid=5&pushid=7&payload=abc" this yields 5, 7 and "abc".
            if (!content.startsWith("msgid")) {
                PushLog.inst().log("PushHuaweiActivity- parseIntent content.startsWith not msgid");
                return;
            }
            long msgid = Long.parseLong(intent.getData().getQueryParameter("msgid"));
            String newSubContent = content.substring(content.indexOf("&") + 1);
            if (newSubContent.startsWith("pushid")) {
                long pushid = Long.parseLong(intent.getData().getQueryParameter("pushid"));
                newSubContent = newSubContent.substring(newSubContent.indexOf("&") + 1);
                if (newSubContent.startsWith("payload")) {
                    // Everything after the first '=' is kept, so any '=' padding inside the Base64
                    // text stays part of the payload.
                    String payload = newSubContent.substring(newSubContent.indexOf("=") + 1);
                    // An empty payload dispatches nothing and logs nothing.
                    if (!payload.equals("")) {
                        JSONObject tmp = new JSONObject();
                        try {
                            tmp.put("msgid", msgid);
                            // payload为base64编码
                            tmp.put("payload", new String(Base64.decode(payload, Base64.DEFAULT)));
                            tmp.put("pushid", pushid);
                        } catch (JSONException e) {
                            // A failed put only prints the trace. Dispatch still goes ahead with
                            // whichever fields were added before the failure.
                            e.printStackTrace();
                        }
                        TokenStore.getInstance().init(getApplicationContext());
                        NotificationDispatcher.dispatchNotification(getApplicationContext(), "NotificationClicked", "HUAWEI", tmp);
                    }
                } else {
                    PushLog.inst().log("PushHuaweiActivity- parseIntent newSubContent.startsWith not payload");
                }
            } else {
                PushLog.inst().log("PushHuaweiActivity- parseIntent content has no pushid");
            }
        } catch (Throwable e) {
            // A missing data URI, or a missing or non-numeric msgid or pushid parameter, throws
            // inside the try. The trace is only printed here, so that click is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        try {
            PushLog.inst().log("PushHuaweiActivity.onCreate:StartPushHuaweiActivity");
            PushReporter.getInstance().init(this.getApplicationContext());
            //解析华为传递的msgid、pushid和payload
            parseIntent(getIntent());
            // finish runs whether or not anything was dispatched, because parseIntent catches its
            // own errors.
            finish();
        } catch (Exception e) {
            PushLog.inst().log("PushHuaweiActivity.onCreate, exception:" + StringUtil.exception2String(e));
            finish();
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // A failure in super.onStart or setVisible is ignored, so the finish call below is
            // still reached.
            setVisible(true);
        } catch (Throwable e) {
        }
        finish();
    }
}
