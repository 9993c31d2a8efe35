/*
 * Activity that draws a fake notification banner at the top of the screen for a NotificationEntity
 * passed in its intent. onCreate builds the banner through ViewBuilder and reports the show at
 * once. After a 2 s delay it slides the banner in and schedules removal after the configured show
 * time. A left, right or upward fling dismisses the banner once that delay has passed. finishAct
 * guards against running twice, slides the banner up and finishes 400 ms later with a custom exit
 * animation.
 */
package com.yy.pushsvc.facknotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.FackManager;
import com.yy.pushsvc.FakeNotificationConfig;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.fack.R;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.util.ScreenUtil;

public class NotificationActivity extends Activity {

    public static final String TAG = "NotificationActivity";
    public static final String INTENT_ENTITY = "INTENT_ENTITY";
    /**
     * 激活通知栏后，延迟2秒_不能取消
     */
    public static final long NOTIFICATION_SHOW_DELAY = 2000;

    /**
     * //滑动关闭的最小距离
     */
    public static final float FLIP_DISTANCE = 50;
    /**
     * Read from the launching intent in onCreate; its msgId, pushId, channelType and payload feed
     * the show report.
     */
    public NotificationEntity entity;
    /**
     * Fetched when the activity is constructed; its show time decides how long the banner stays
     * up.
     */
    public FakeNotificationConfig fackConfig = FackManager.getInstance().getFackConfig();
    /**
     * Set in onCreate; onFling compares against it to ignore swipes during the first 2000 ms.
     */
    public long createTime = 0;
    public LinearLayout notificationView;//根布局
    public GestureDetector mDetector;//滑动辅助类
    /**
     * Set by the first finishAct call, so the show-time timer and a swipe cannot both start the
     * exit.
     */
    public boolean isFinishAct = false;


    /**
     * A null entity is ignored and nothing starts.
     */
    public static void startMyself(Context cxt,NotificationEntity entity) {
        if(entity ==null){
            return;
        }
        Intent intent = new Intent(cxt, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each setFlags call replaces the whole flag set, so the intent goes out with
        // FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context needs.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //运行时需开启的标识
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read back in onCreate with getSerializableExtra.
        intent.putExtra(INTENT_ENTITY,entity);
        cxt.startActivity(intent);
        PushLog.inst().log(TAG+",startActivity()");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PushLog.inst().log(TAG+",onCreate()");
            createTime = System.currentTimeMillis();
            entity = (NotificationEntity)getIntent().getSerializableExtra(INTENT_ENTITY);
            hideNavigation();
            setStatusBarColor();
            setContentView(R.layout.notification_act);
            notificationView = (LinearLayout) findViewById(R.id.notification_view);
            // In landscape the banner is narrowed to the width from getNotificationWidth instead
            // of spanning the long side.
            if(ScreenUtil.isLandscape(this)){//横屏
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)notificationView.getLayoutParams();
                layoutParams.width = getNotificationWidth();
                this.notificationView.setLayoutParams(layoutParams);
            }
            // The container's background follows whether the system notification bar is dark,
            // black for dark and white otherwise.
            boolean isDark = new NoficationBar().isDarkNotificationBar(this);
            this.notificationView.setBackgroundColor(isDark ? Color.BLACK : Color.WHITE);
            final View view = new ViewBuilder().getNotificationView(entity, notificationView,this);
            // Without a banner view there is nothing to show, so the activity closes at once.
            if(view ==null){
                PushLog.inst().log(TAG+",view=null");
                finish();
            }else{
                /**
                 * 延迟2s再激活
                 */
                notificationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Runs 2000 ms after onCreate and does nothing if the activity is
                            // already finishing. For example, with a show time of 5000 ms the
                            // banner appears at about 2000 ms, finishAct starts at about 7000 ms
                            // and the activity finishes at about 7400 ms.
                            if(!NotificationActivity.this.isFinishing() && notificationView !=null) {
                                topMoveToViewLocation(notificationView, 300);
                                notificationView.addView(view);
                                hideNotificationView();
                            }
                        }catch (Throwable e){
                            PushLog.inst().log(TAG+".erro= "+ e.toString());
                        }
                    }
                },NOTIFICATION_SHOW_DELAY);
                // The show is reported straight away, before the banner is visible; a non-numeric
                // pushId makes Long.valueOf in reportShow throw, and the catch below then finishes
                // the activity.
                reportShow(entity.msgId, entity.pushId, entity.channelType);

            }
            // If anything above throws, this is skipped and mDetector stays null, which
            // dispatchTouchEvent checks for.
            initDetector();
        }catch (Throwable e){
            finish();
            PushLog.inst().log(TAG+",onCreate(),erro="+e.toString());
        }
    }

    private void initDetector() {
        mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            // Only left, right and upward flings longer than 50 px close the banner; for example a
            // swipe from x 300 to x 240 moves 60 px left and dismisses it, while downward swipes
            // never do.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                /**
                 *  激活通知栏后，延迟2秒_不能取消
                 */
                if(System.currentTimeMillis() - createTime > NOTIFICATION_SHOW_DELAY) {
                     /* e1：第1个ACTION_DOWN MotionEvent
                      * e2：最后一个ACTION_MOVE MotionEvent
                      * velocityX：X轴上的移动速度，像素/秒
                      * velocityY：Y轴上的移动速度，像素/秒
                      */
                    if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG+",向左滑...");
                        finishAct();
                        return true;
                    } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG+",向右滑...");
                        finishAct();
                        return true;
                    } else if ((e1.getY() - e2.getY()) > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG+",向上滑...");
                        finishAct();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void hideNavigation(){
        WindowManager.LayoutParams param = getWindow().getAttributes();
        // Hides the navigation bar in immersive mode so the banner window covers the screen
        // without it.
        param.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(param);
    }

    /**
     * 发送 onNotificationArrived 和 reportEventToHiido
     */
    private void reportShow(long msgId,String pushId,String channelType){
        // Reports the arrival to the push dispatcher with the payload bytes, then sends a
        // PushFackNotificationShow event carrying msgid and pushid.
        YYPushMsgDispacher.getInstance().onNotificationArrived(msgId,Long.valueOf(pushId),entity.payload.getBytes(), channelType,getApplicationContext(),3);
        Property property = new Property();
        property.putString("msgid",String.valueOf(msgId));
        property.putString("pushid",String.valueOf(pushId));
        PushReporter.getInstance().reportNotificationEventToHiido("PushFackNotificationShow",channelType,property);
    }

    private void hideNotificationView(){
        PushLog.inst().log(TAG+",showTime="+fackConfig.getShowTime());
        // Starts the countdown only after the banner is attached; it is skipped if the activity is
        // already finishing.
        notificationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NotificationActivity.this.isFinishing()) {
                    finishAct();
                }
            }
        },fackConfig.getShowTime());
    }


    private int getNotificationWidth(){
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Returns the display height in landscape, which is normally the shorter side, so the
        // banner keeps roughly its portrait width.
        return   ScreenUtil.isLandscape(this)? displayMetrics.heightPixels:displayMetrics.widthPixels;
    }

    public void topMoveToViewLocation(View view,long duration){
        view.setVisibility(View.VISIBLE);
        // Moves the view from one of its own heights above its place down to its place, so the
        // banner drops in from the top.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mHiddenAction.setDuration(duration);
        view.clearAnimation();
        view.setAnimation(mHiddenAction);
    }

    public void topFinishToViewLocation(View view,long duration){
        // The reverse move, from its place up by one of its own heights; the view is then set to
        // GONE.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        mHiddenAction.setDuration(duration);
        view.clearAnimation();
        view.setAnimation(mHiddenAction);
        view.setVisibility(View.GONE);
    }


    private void setStatusBarColor(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // setStatusBarColor exists only from API 21, so older versions keep just the flag changes
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // The gesture detector sees every touch first; a fling it consumes is not passed on to
            // the views.
            if (mDetector != null && mDetector.onTouchEvent(event)) {
                return true;
            }
        }catch (Throwable e){
            PushLog.inst().log(TAG+".erro= "+ e.toString());
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLog.inst().log(TAG+",onDestroy");

    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the error paths in onCreate, replaces the default close
        // with the notification_finish_exit animation.
        overridePendingTransition(0,R.anim.notification_finish_exit);
    }



    public void finishAct(){
        try {
            if(isFinishAct){
                return;
            }
            isFinishAct=true;
            // The 300 ms slide-up starts here, and the finish is posted 400 ms later so the
            // animation can complete first.
            topFinishToViewLocation(notificationView,300);
            notificationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(!isFinishing()){
                            finish();
                        }
                    }catch (Throwable e){
                        PushLog.inst().log(TAG+",finishAct,erro="+e);
                    }
                }
            },400);
        }catch (Throwable e){
            PushLog.inst().log(TAG+",finishAct,erro="+e);
            finish();
        }

    }
}
