/*
 * Push-chain interceptor that holds back messages asking for delay while the device is in the
 * wrong state, storing them in a database table for the watcher to redeliver later. intercept
 * reads the optDelayPush mode and checks screen or Wi-Fi state plus the payload's pushsdk.delay
 * field. When both say hold and the delay table is empty, it saves the message on the thread pool,
 * calls DelayShowManager.revertTime and returns true, which stops the message. In every other
 * case, including any exception, it returns false and the chain continues. Messages replayed by
 * the watcher carry a PushDelayMsgWatcher extra and return false at once.
 */
package com.yy.pushsvc.delaypush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.DelayShowManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushDBHelper;
import com.yy.pushsvc.util.ScreenUtil;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONObject;

public class DelayIntercepter implements YYPushMsgDispacher.IChainIntercept {

    public static final String TAG = "DelayIntercepter";

    /**
     * Created lazily by getInstance; the second null check inside the lock stops two racing
     * threads from each building an instance.
     */
    public static DelayIntercepter instance;

    public static DelayIntercepter getInstance() {
        if (instance == null) {
            synchronized (DelayIntercepter.class) {
                if (instance == null) {
                    instance = new DelayIntercepter();
                }
            }
        }
        return instance;
    }

    /**
     * Values of optDelayPush: 1 holds messages while the screen is off, 2 holds them while Wi-Fi
     * is disconnected, and any other value turns delaying off.
     */
    public static final int PUSH_DELAY_FLAG_SCREEN_ON = 1;
    public static final int PUSH_DELAY_FLAG_WIFI_ON = 2;
    @Override
    public boolean intercept(final Intent intent, final Context ctx) {
        try {
            //延时队列重新投递的消息，不再拦截
            if(intent.getBooleanExtra("PushDelayMsgWatcher", false)){
                return false;
            }

            int flag = AppInfo.instance().getOptConfig().optDelayPush;
            boolean isScreenOn = ScreenUtil.isScreenOn(ctx);
            boolean isWifiOn = NetUtil.isWifiConnected(ctx);
            boolean isDelayMsg = isDelayMsgCheck(intent);

            // isNeedShow stays true here, so the hold decision rests only on the mode and the
            // device state; for example mode 2 with Wi-Fi off gives isInterupt true.
            boolean isInterupt = false;
            boolean isNeedShow = true;
            switch (flag){
                case PUSH_DELAY_FLAG_SCREEN_ON:
                    isInterupt = isNeedShow && !isScreenOn;
                    break;
                case PUSH_DELAY_FLAG_WIFI_ON:
                    isInterupt = isNeedShow && !isWifiOn;
                    break;
                default:
                    isInterupt = false;
            }

            PushLog.inst().log(TAG+".onReceive , optDelayPush="+flag+", isNeedShow="+(isNeedShow?"1":"0")+", isScreenOn="+isScreenOn+", isWifiOn="+isWifiOn+", isIntercept=" +isInterupt+ ", isDelayMsg="+isDelayMsg);
            // A message is held only when the device state says hold and the payload itself asks
            // for delay; otherwise execution falls through to return false.
            if(isInterupt && isDelayMsg) {
                //检查延迟表，决定是否展示推送
                boolean isEmptyDelay = PushDBHelper.getInstance(ctx).isEmptyDelayTable();
                PushLog.inst().log(TAG + ".onReceive isEmptyDelay=" + isEmptyDelay);
                // Only an empty table accepts a new message; if older messages are still waiting,
                // this one is not stored and passes down the chain immediately.
                if (isEmptyDelay) {
                    //读出数据信息
                    final long msgid = intent.getLongExtra("MsgID", 0);
                    final long pushid = intent.getLongExtra("PushID", 0);
                    final String channelType = intent.getStringExtra("ChannelType");
                    final byte[] byteArrayExtra = intent.getByteArrayExtra("payload");
                    // A missing payload extra makes this throw, and the catch below turns that
                    // into return false.
                    final String payloadStr = new String(byteArrayExtra);
                    // Taken on the receiving thread, so the stored time marks arrival rather than
                    // when the pool gets round to the task.
                    final long curTime = System.currentTimeMillis();
                    PushThreadPool.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // A zero MsgID or empty payload is not stored, but intercept has
                            // already returned true, so that message is not passed on either.
                            if (msgid == 0 || StringUtil.isNullOrEmpty(payloadStr)) {
                                return;
                            }
                            PushDBHelper.PushDelayMsg delayMsg = new PushDBHelper.PushDelayMsg(pushid, msgid, payloadStr, curTime,channelType,1);

                            //保存数据
                            PushLog.inst().log(TAG + ".savePushDelayMsgToDB " + delayMsg);
                            PushDBHelper.getInstance(ctx).savePushDelayMsgToDB(delayMsg);

                            DelayShowManager.getInstance().revertTime(ctx);
                        }
                    });


                    // True consumes the message; the database write happens asynchronously after
                    // this returns.
                    return true;
                }

            }
        }catch (Throwable e){
            PushLog.inst().log(TAG+".isInteruptByDelay "+ Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Returns true only when pushsdk.delay is a non-zero int; a missing payload, invalid JSON or
     * an absent pushsdk object all leave delay at 0 and give false.
     */
    public boolean isDelayMsgCheck(Intent intent){
        int delay = 0;
        try {
            final byte[] payload = intent.getByteArrayExtra("payload");
            String content = "";
            content = new String(payload, "UTF-8");
            JSONObject rootObj = new JSONObject(content);
            JSONObject pushsdkObj = rootObj.optJSONObject("pushsdk");
            if(pushsdkObj != null) {
                delay = pushsdkObj.optInt("delay",0);
            }
        }catch (Throwable e){
            PushLog.inst().log(TAG + "isDelayCheck exception:" + Log.getStackTraceString(e));
        }
        if(delay != 0){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public int getPriority() {
        // Priority this interceptor reports to the dispatcher chain; FackIntercept reports 98.
        return 96;
    }
}
