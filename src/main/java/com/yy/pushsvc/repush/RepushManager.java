/*
 * Holds notifications that arrive while the screen is locked and shows one of them again on
 * unlock. init registers this object with ScreenChangeReceiver and reads the current lock state;
 * the screen callbacks keep that state up to date afterwards. addMsg queues intents only while the
 * screen is locked and skips repeated message ids. onUnlockScreen re-dispatches the newest queued
 * intent once more than an hour has passed since prevTime, then empties the queue. prevTime starts
 * at local midnight on the day of init and moves to each unlock that repushes a message.
 */
package com.yy.pushsvc.repush;

import android.content.Context;
import android.content.Intent;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.receiver.ScreenChangeReceiver;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.util.NotificationUtil;

import java.util.Calendar;
import java.util.Stack;

/**
 * 锁屏期间收到的消息，在解锁后重推一次
 */
public class RepushManager implements ScreenChangeReceiver.OnScreenChangeListener {

    public static final String TAG = "RepushManager";
    /**
     * 3,600,000 ms, the minimum gap between repushes.
     */
    public static final long ONE_HOUR = 1 * 60 * 60 * 1000L;

    public Stack<RepushEntity> msgList = new Stack<>();
    /**
     * Epoch millis of the last repush, or of midnight as set by init. Left at 0 before init, it
     * lets the first unlock qualify.
     */
    public long prevTime = 0;
    public boolean isLock = false;

    // 单例模式
    public static volatile RepushManager instance = null;
    public static RepushManager getInstance() {
        if(instance == null) {
            synchronized (RepushManager.class) {
                if(instance == null) {
                    instance = new RepushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Midnight today in the device's time zone. For example, a call at 14:35:20.500 returns the
     * millis for 00:00:00.000 of that day.
     */
    private Long getStartTime() {
        Calendar todayStart = Calendar.getInstance();
        try {
            todayStart.set(Calendar.MINUTE, 0);
            todayStart.set(Calendar.HOUR_OF_DAY, 0);
            todayStart.set(Calendar.SECOND, 0);
            todayStart.set(Calendar.MILLISECOND, 0);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",getStartTime.erro= " + e);
        }
        return todayStart.getTime().getTime();
    }

    /**
     * pushId arrives as a decimal string and is parsed back to a long for the arrival call. The
     * payload is re-encoded with the platform charset.
     */
    private void reportShow(long msgId, String msg ,String pushId, String channelType) {
        YYPushMsgDispacher.getInstance().onNotificationArrived(msgId,
                Long.valueOf(pushId), msg.getBytes(), channelType,
                YYPushManager.getInstance().getContext(), 4);
        Property property = new Property();
        property.putString("msgid", String.valueOf(msgId));
        property.putString("pushid", String.valueOf(pushId));
        PushReporter.getInstance().reportNotificationEventToHiido(
                "REPORT_SEND_REPUSH", channelType, property);
    }

    public void addMsg(Intent intent) {
        try {
            PushLog.inst().log(TAG + ",addMsg()");
            if(!isLock) {
                return;
            }

            // Marks the caller's own intent with type 4, the same value reportShow passes on
            // arrival. A missing payload makes the String constructor throw, and the catch below
            // logs it.
            intent.putExtra("notification_type", 4);
            RepushEntity msg = new RepushEntity(System.currentTimeMillis(),
                    new String(intent.getByteArrayExtra("payload")),
                    intent.getLongExtra("PushID", 0L),
                    intent.getLongExtra("MsgID", 0L), intent);
            // 校验是否已添加到列表中
            boolean isFound = false;
            // Messages are compared by msgId only. Intents without MsgID all default to 0, so only
            // the first of them is kept.
            for (RepushEntity temp : msgList) {
                if (temp.msgId == msg.msgId) {
                    isFound = true;
                }
            }
            if (!isFound) {
                msgList.add(msg);
                PushLog.inst().log(TAG + ",addMsg,success,msgId = " + msg.msgId);
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",addMsg.erro= " + e);
        }
    }

    public void init(Context context) {
        try {
            prevTime = getStartTime();
            ScreenChangeReceiver.getInstance().registerListener(this);
            // Starts as locked when the receiver reports the screen is not unlocked, so messages
            // received before the first screen event are queued.
            isLock = !ScreenChangeReceiver.getInstance().isUnLock();
            PushLog.inst().log(TAG + ":init,prevTime=" + prevTime + ",isLock=" + isLock);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",init.erro= " + e);
        }
    }

    public void removeAll() {
        try {
            PushLog.inst().log(TAG + ",removeAll");
            msgList.clear();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",removeMsg.erro= " + e);
        }
    }

    /**
     * Screen-on leaves isLock unchanged; only onUnlockScreen clears it.
     */
    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        isLock = true;
    }

    @Override
    public void onUnlockScreen() {
        try {
            isLock = false;
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - prevTime;
            PushLog.inst().log(TAG + ",minuteTime = " + diffTime / 1000 / 60);
            // For example, prevTime 00:00 and an unlock at 09:00 give 9 hours, so one message is
            // repushed. An unlock 30 minutes after that repush does nothing, and the queue keeps
            // its messages.
            if(diffTime > ONE_HOUR) {
                if(msgList.size() > 0) {
                    RepushEntity msg = msgList.pop();
                    if(msg != null) {
                        // The notification id derived from msgId is cancelled before the message
                        // is reported with channel fcm and its intent is dispatched again.
                        NotificationUtil.cancleNotification(YYPushManager.getInstance().getContext(),
                                NotificationUtil.createNotificationId(msg.msgId));
                        reportShow(msg.msgId, msg.payload, "" + msg.pushId, "fcm");
                        YYPushMsgDispacher.getInstance().dispatch(
                                YYPushManager.getInstance().getContext(), msg.intent);
                        prevTime = currentTime;
                    }
                }
                // Runs whenever the hour has passed, so older queued messages are dropped rather
                // than repushed. If the queue was empty, prevTime stays where it was.
                removeAll();
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",onUnlockScreen.erro= " + e);
        }
    }
}
