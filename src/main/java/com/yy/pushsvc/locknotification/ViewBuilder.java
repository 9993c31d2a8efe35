/*
 * Builds lock-screen notification views from queued lock entries and handles taps on them.
 * getNotificationView turns each LockInfo payload into a template-driven view wrapped in a
 * ClipLinearview, and wires each view to a MyViewClickListener bound to the hosting Activity. On a
 * tap, the listener dismisses or bypasses the keyguard, rebroadcasts the notification Intent
 * tagged with notification_type 2, reports the click and finishes the Activity. Which keyguard
 * path runs depends on the API level and whether the ROM is Oppo, in both gotoDisableKeyguard and
 * onViewClick.
 */
package com.yy.pushsvc.locknotification;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.LockInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.OnViewClickListener;
import com.yy.pushsvc.template.PushNotModleUtil;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.template.ViewEntity;
import com.yy.pushsvc.template.YYPushCustomViewUtil;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.widget.ClipLinearview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewBuilder {
    public static final String TAG  = "LockViewBuilder";

    /**
     * Launches DisableKeyguardActivity on the main looper with the application context. It waits
     * 500 ms by default and 0 ms on API 26+ when the ROM is not Oppo, so Oppo devices always get
     * the delay.
     */
    public static void gotoDisableKeyguard(Activity act) {
        long delay = 500;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            if(!RomUtils.isOppo()) {
                delay = 0;
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisableKeyguardActivity.launch(act.getApplication());
            }
        },delay);

    }

    /**
     * Sends a PushLockNotificationClicked event tagged with the Intent's channelType. A missing
     * msgId becomes "0" and a missing pushId becomes the text "null"; any failure is only logged.
     */
    private void reportClick(Intent in) {
        if (null != in) {
            try {
                long msgId = in.getLongExtra("msgId", 0);
                String pushId = in.getStringExtra("pushId");
                String thirdType = in.getStringExtra("channelType");
                Property param = new Property();
                param.putString("msgid", String.valueOf(msgId));
                param.putString("pushid", String.valueOf(pushId));
                PushReporter.getInstance().reportNotificationEventToHiido("PushLockNotificationClicked", thirdType, param);
            } catch (Throwable tr) {
                PushLog.inst().log(TAG + ",reportClick,erro=" + tr);
            }
        }
    }



    /**
     * Returns one view per usable lock entry; entries whose payload type has no stored template,
     * or whose parse yields no view, are skipped. All items share one try block, so an exception
     * such as a payload without yycustompushlargetype stops the loop and returns the views built
     * so far, skipping handlePushImages.
     */
    public List<View> getNotificationView(final Activity act, ArrayList<LockInfo> lockArray, boolean isDarkMode) {
        List<View> viewlist = new ArrayList<View>();
        YYPushCustomViewUtil yyUtile = null;
        try {
            yyUtile = new YYPushCustomViewUtil();
            if (lockArray != null && lockArray.size() > 0) {
                for(int i = 0; i < lockArray.size(); i++){
                    LockInfo info = lockArray.get(i);
                    ClipLinearview viewpGroup = new ClipLinearview(act);
                    int bgColor = isDarkMode ? Color.BLACK : Color.WHITE;
                    viewpGroup.setBackgroundColor(bgColor);

                    JSONObject payloadObj = new JSONObject(info.payload);
                    int largeType = payloadObj.getInt("yycustompushlargetype");
                    // The integer large type, turned into a string, selects the stored template
                    // text; with no template the entry is dropped.
                    String viewdata = PushNotModleUtil.getInstance().getFromData("" + largeType);
                    if(TextUtils.isEmpty(viewdata)) continue;

                    yyUtile.init(""+info.pushId, info.msgId, info.channelType, 0, payloadObj, act, true, viewdata,
                            TemplateManager.getInstance().getConfig().getImgFailCallback());
                    ViewEntity viewEntity = yyUtile.parsePushCustomContent(false, viewpGroup, new MyViewClickListener(act));

                    if (viewEntity == null || viewEntity.mView == null) continue;
                    viewpGroup.addView(viewEntity.mView);
                    viewlist.add(viewpGroup);
                }
            }
            // Runs once after all entries are parsed, so image loading covers every view
            // initialised in the loop.
            yyUtile.handlePushImages(null, 0);
        } catch (Throwable tr) {
            PushLog.inst().log(TAG + ",showNotification(),erro=" + tr.toString());
        }
        return viewlist;
    }

    /**
     * Bound to the Activity that shows the views; every successful path ends by finishing that
     * Activity.
     */
    public class MyViewClickListener implements OnViewClickListener {
        public Activity act;

        public MyViewClickListener(Activity act) {
            this.act = act;
        }

        /**
         * Reports false when the service is missing or below API 16, so those devices take the
         * unlocked branch.
         */
        private boolean isKeyguardLocked(){
            KeyguardManager mKeyguardManager = (KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);
            boolean flag = false;
            if( mKeyguardManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
                flag = mKeyguardManager.isKeyguardLocked();
            }
            return flag;
        }
        @Override
        public void onViewClick(final Intent in) {
            try {
                if (act == null) return;
                KeyguardManager mKeyguardManager = (KeyguardManager) act.getSystemService(Context.KEYGUARD_SERVICE);
                if (mKeyguardManager != null) {

                    // On API 26+ without Oppo, the system dismiss request runs first and the
                    // Intent is sent only from onDismissSucceeded. On cancel or error it is only
                    // logged, and the Activity stays open.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !RomUtils.isOppo() ) {
                        KeyguardManager.KeyguardDismissCallback dismissCallback = new KeyguardManager.KeyguardDismissCallback() {
                            @Override
                            public void onDismissCancelled() {
                                PushLog.inst().log("KeyguardDismissCallback,onDismissCancelled");
                                super.onDismissCancelled();
                            }

                            @Override
                            public void onDismissError() {
                                PushLog.inst().log("KeyguardDismissCallback,onDismissError");
                                super.onDismissError();
                            }

                            @Override
                            public void onDismissSucceeded() {
                                PushLog.inst().log("KeyguardDismissCallback,onDismissSucceeded");
                                in.putExtra("notification_type", 2);
                                act.sendBroadcast(in);

                                reportClick(in);
                                act.finish();
                                super.onDismissSucceeded();
                            }
                        };
                        mKeyguardManager.requestDismissKeyguard(act, dismissCallback);
                    } else{
                        // When locked on the fallback path, the Intent is not broadcast; only the
                        // keyguard-disabling Activity is launched before reporting and finishing.
                        if(isKeyguardLocked()){
                            gotoDisableKeyguard(act);

                            reportClick(in);
                            act.finish();
                        } else{
                            in.putExtra("notification_type", 2);
                            act.sendBroadcast(in);

                            reportClick(in);
                            act.finish();
                        }
                    }
                }
            } catch (Throwable tr) {
                PushLog.inst().log(TAG + ",onViewClick,erro=" + tr);
            }

        }
    }


}
