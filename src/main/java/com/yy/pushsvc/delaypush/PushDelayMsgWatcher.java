/*
 * Polls the delay table on its own HandlerThread and rebroadcasts a stored message to
 * YYPushMsgReceiver once it has waited long enough. delayRun reads a stored message, hands it to
 * handleDelayMsg, then reposts itself: every 15 s while messages exist, with a doubling wait while
 * the table is empty. onStart begins the loop, revertTime restarts it at the short interval, and
 * onStop cancels it and ends the thread.
 */
package com.yy.pushsvc.delaypush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.yy.pushsvc.bridge.YYPushMsgReceiver;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.PushDBHelper;
import com.yy.pushsvc.util.PushTimeCalculator;

public class PushDelayMsgWatcher {

    public static final String TAG = "PushDelayMsgWatcher";

    public final Handler delayHandler;
    public final HandlerThread watchThread;
    public final PushDBHelper dbHelper;

    public static final long MIN_INTERVAL = 15; //15s
    public static final long MAX_INTERVAL = 5 * 60; //5min
    /**
     * Written by revertTime on caller threads and by delayRun on the watch thread, hence volatile;
     * the unit is seconds.
     */
    public volatile long watchInterval = MIN_INTERVAL; //单位:s

    public final Runnable delayRun;

    public PushDelayMsgWatcher(final Context cxt){
        dbHelper = PushDBHelper.getInstance(cxt.getApplicationContext());
        watchThread = new HandlerThread("PushDelayMsgWatcher");
        delayRun = new Runnable() {
            @Override
            public void run() {
            try {
                PushDBHelper.PushDelayMsg msg = dbHelper.getPushDelayMsg();

                if (msg != null) {
                    //有延时消息，恢复最小查询间隔
                    watchInterval = MIN_INTERVAL;
                    handleDelayMsg(cxt,msg);
                } else {
                    // Doubling stops only once the value reaches 300, so an empty table gives
                    // waits of 15, 30, 60, 120, 240, then 480 s, where it stays.
                    watchInterval = watchInterval < MAX_INTERVAL ? watchInterval * 2 : watchInterval;
                    //延时查询
                    PushLog.inst().log(TAG + ",PopTopPushDelayMsg is null, Wait: " + watchInterval);
                }
                // Rescheduling sits inside the try, so an exception thrown before this point ends
                // the loop until onStart or revertTime posts delayRun again.
                delayHandler.postDelayed(this, watchInterval * 1000);

            }catch (Throwable e){
                PushLog.inst().log(TAG + ",delayHandle exception:" + Log.getStackTraceString(e));
            }
            }
        };
        // The thread must be started before getLooper, which waits until the new thread's looper
        // exists.
        watchThread.start();
        delayHandler = new Handler(watchThread.getLooper());
    }

    private final  void handleDelayMsg(Context context,PushDBHelper.PushDelayMsg msg){

       try {
           // isLastTime decides from the stored arrival time, the current time and
           // optMaxDelayShowTime whether the message has waited long enough.
           boolean isTimeUp = PushTimeCalculator.isLastTime(msg.time, System.currentTimeMillis(), AppInfo.instance().getOptConfig().optMaxDelayShowTime);
           String msgid = msg != null ? String.valueOf(msg.msgid) : "null";
           PushLog.inst().log(TAG + ".watchdog popMsgToShow msgid=" + msgid + ", isTimeUp=" + isTimeUp + ",optMaxDelayShowTime=" + AppInfo.instance().getOptConfig().optMaxDelayShowTime);
           if (isTimeUp) {
               //1.先删除数据库中的记录
               boolean ret = dbHelper.delPushDelayMsgFromDB();
               if (ret) {
                   //2.发送消息到 YYPushMsgReceiver
                   PushLog.inst().log(TAG + ".watchdog popMsgToShow:" + msg);
                   Intent watchdogIntent = new Intent(context, YYPushMsgReceiver.class);
                   watchdogIntent.putExtra("payload", msg.payload.getBytes());
                   watchdogIntent.putExtra("MsgID", msg.msgid);
                   watchdogIntent.putExtra("PushID", msg.pushid);
                   watchdogIntent.putExtra("ChannelType", msg.channel);
                   // Restricts the broadcast to this app's own package.
                   watchdogIntent.setPackage(context.getApplicationContext().getPackageName());
                   // This extra makes DelayIntercepter return false straight away, so the replayed
                   // message is not held a second time.
                   watchdogIntent.putExtra("PushDelayMsgWatcher",true);
                   context.sendBroadcast(watchdogIntent);
               }
           }
       }catch (Throwable e){
           PushLog.inst().log(TAG+",handleDelayMsg ,erro ="+e);
       }
    }
    public void onStart() {
        if (delayHandler != null) {
            PushLog.inst().log(TAG+",onStart !!");
            delayHandler.post(delayRun);
        }
    }

    public void onStop(){
        if (delayHandler != null) {
            PushLog.inst().log(TAG+",onStop !!");
            delayHandler.removeCallbacks(delayRun);
        }
        // quit ends the looper, so after onStop the watcher cannot run again; revertTime checks
        // isAlive before posting.
        watchThread.quit();
    }

    /**
     * Resets the wait to 15 s and runs delayRun at once; removing the pending callback first stops
     * two polling chains from running side by side.
     */
    public void revertTime(){
        try {
            watchInterval = MIN_INTERVAL;
            PushLog.inst().log(TAG+",revertTime !!");
            if (watchThread != null && delayHandler != null) {
                if (watchThread.isAlive()) {
                    delayHandler.removeCallbacks(delayRun);
                    delayHandler.post(delayRun);
                }
            }
        }catch (Throwable e){
            PushLog.inst().log(TAG+",revertTime ,erro ="+e);
        }
    }
}
