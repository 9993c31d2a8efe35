/*
 * Runs once and closes. It forwards every extra of its own intent to NotificationClickReceiver as
 * an explicit broadcast, then picks what to open. The payload's skip link is tried first, limited
 * to this app's package. A parse failure, an empty link or a link that nothing resolves falls back
 * to the app's launch intent.
 */
package com.yy.pushsvc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.yy.pushsvc.receiver.NotificationClickReceiver;
import com.yy.pushsvc.template.ClickIntentUtil;

import org.json.JSONObject;

/**
 * Target of a click on a custom notification: hands the click to NotificationClickReceiver, then
 * opens the message's link inside the app, or the app itself.
 */
public class EFoxCustomNotificationClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent click = new Intent(this, NotificationClickReceiver.class);
        if (in.getExtras() != null) {
            click.putExtras(in.getExtras());
        }
        sendBroadcast(click);
        Intent open = null;
        try {
            // A missing payload or invalid JSON throws here; the catch swallows it and leaves open
            // as null.
            String link = new JSONObject(in.getStringExtra(ClickIntentUtil.PAYLOAD)).optString(ClickIntentUtil.YYPUSH_SKIPLINK);
            if (!TextUtils.isEmpty(link)) {
                open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(getPackageName());
            }
        } catch (Throwable ignored) {
        }
        if (open == null || open.resolveActivity(getPackageManager()) == null) {
            open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (open != null) {
            // NEW_TASK lets the target start in its own task, even though this activity finishes
            // straight away.
            startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
