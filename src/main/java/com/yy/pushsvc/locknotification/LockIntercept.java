/*
 * Link in the YYPushMsgDispacher intercept chain that catches push intents carrying lock-screen
 * payloads. When lock notifications are enabled and the payload JSON is flagged as a lock message,
 * intercept stores the message through FackDBHelper and returns true to mark it consumed. Every
 * other intent returns false.
 */
package com.yy.pushsvc.locknotification;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.LockInfo;
import com.yy.pushsvc.LockNotificationManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;

import org.json.JSONObject;

public class LockIntercept implements YYPushMsgDispacher.IChainIntercept {
    public static final String PUSH_NOTIFICATION_LARGE_TYPE = "yycustompushlargetype";
    public static final String PUSH_NOTIFICATION_LARGE_DATA = "yycustompushlargedata";
    public static final String IS_LOCK_NOTIFICATION = "lock";
    public static final String TAG = "LockMsgHandler";

    @Override
    public boolean intercept(Intent data, Context context) {
        return checkLockMsg(data, context);
    }

    /**
     * 锁屏数据放本地，开关关闭不保存
     * @return 消息被消费时返回 true
     */
    private boolean checkLockMsg(Intent data, Context context) {
        if (!LockNotificationManager.getInstance().isEnable()) {
            return false;
        }

        // payload is a byte-array extra decoded with the platform default charset. A missing MsgID
        // or PushID defaults to 0, and extra is stored as an empty string.
        try {
            if (data != null && context != null && data.hasExtra("payload")
                && isLockPayload(new String(data.getByteArrayExtra("payload")))) {
                LockInfo entity = new LockInfo(
                        data.getLongExtra("MsgID", 0),
                        data.getLongExtra("PushID", 0),
                        new String(data.getByteArrayExtra("payload")),
                        data.getStringExtra("ChannelType"), ""
                );
                // true is returned once the save has been attempted, whatever saveLockInfo
                // reports.
                FackDBHelper.getInstance(context).saveLockInfo(entity);
                return true;
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",checkLockMsg ,erro=" + e);
        }
        return false;
    }

    /**
     * Returns true only when the JSON has both the large-type and large-data keys and its pushsdk
     * object has lock equal to 1, as in
     * {"yycustompushlargetype":..,"yycustompushlargedata":..,"pushsdk":{"lock":1}}. Invalid JSON
     * or a missing pushsdk object throws; the error is logged and the result is false.
     */
    private boolean isLockPayload(String payload) {
        boolean ret = false;
        try {
            JSONObject j = new JSONObject(payload);
            if (j.has(PUSH_NOTIFICATION_LARGE_TYPE) && j.has(PUSH_NOTIFICATION_LARGE_DATA)) {
                JSONObject data = j.optJSONObject("pushsdk");
                if (data.optInt(IS_LOCK_NOTIFICATION, 0) == 1) {
                    ret = true;
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",isLockPayload ,erro="+e);
        }
        PushLog.inst().log(TAG + ",isLockPayload= " + ret);
        return ret;
    }

    @Override
    public int getPriority() {
        return 97;
    }
}
