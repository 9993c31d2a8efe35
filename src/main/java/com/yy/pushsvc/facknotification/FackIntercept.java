/*
 * Interceptor that, while fake notifications are enabled, shows a push message through FackManager
 * as an in-app banner instead of leaving it to the system. It parses the payload JSON and reads
 * pushsdk.xstyle. It takes the fake path only when xstyle is 1 and the app's system notifications
 * are switched off, and then consumes the message by returning true. Any parsing or lookup failure
 * is swallowed and the message continues down the chain.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.yy.pushsvc.FackManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.NotificationUtil;

import org.json.JSONObject;

/**
 *
 *  仿通知拦截链
 *
 */
public class FackIntercept implements YYPushMsgDispacher.IChainIntercept {
    public static final String TAG = "FackIntercept";
    /**
     * Key inside the pushsdk object; the value 1 asks for the fake banner.
     */
    public static final String SUSPEND_FLAG = "xstyle";


    @Override
    public boolean intercept(Intent intent, final Context cxt){

        try{
            if(!FackManager.getInstance().getFackConfig().isFakeNotificationEnble()){
                return false;
            }

            String channelType = intent.getStringExtra("ChannelType");
            final long msgId = intent.getLongExtra("MsgID", 0);

            final byte[] payload = intent.getByteArrayExtra("payload");
            String content = "";

            // A missing payload or non-JSON content throws here and lands in the empty catch,
            // which returns false.
            content = new String(payload, "UTF-8");
            JSONObject jsonObject = new JSONObject(content);

            int type = jsonObject.optInt("yycustompushtype");
            // The banner's notification id is derived from the message id, so the same msgId maps
            // to the same id.
            final int notificationId = NotificationUtil.createNotificationId(msgId);

            boolean suspendEnble = getSuspendFlag(jsonObject) ==1 ? true:false;
            int useFake = useFakeNotification(suspendEnble,cxt);
            if(useFake >0){
                String title = jsonObject.optString("title");
                String desc = jsonObject.optString("desc");
                long pushId = intent.getLongExtra("PushID", 0);
                // The intent's PushID wins; only when it is 0 does the payload's pushId string
                // supply the id.
                String projectId = ""+pushId;
                if(pushId == 0L){
                    projectId = jsonObject.optString("pushId");
                }
                PushLog.inst().log(TAG+",pushID="+projectId+",useFake="+useFake);
                checkNotification(cxt, type, jsonObject, 0, notificationId, false, msgId, 2, channelType, title, desc, projectId);

                if(useFake ==1){//收起通知
                    return true;
                }else if(useFake ==2){//不收起通知
                    return false;
                }
            }
        }catch (Throwable e){

        }

        return false;
    }

    private void checkNotification(Context cxt, int type, JSONObject jsonObject, int vendor, int notificationId, boolean isReport, long msgId, int showType, String channelType, String title, String desc, String pushId){
        NotificationEntity notificationEntity = new NotificationEntity(type,jsonObject.toString(),vendor ,notificationId,isReport,msgId,showType,channelType,title,desc,pushId);
        PushLog.inst().log(TAG+",checkNotification(),,pushId="+pushId);
        FackManager.getInstance().showNotification(cxt,notificationEntity,false);
    }

    /**
     * If pushsdk is absent, optJSONObject returns null and the optInt call throws; the catch then
     * leaves the flag at 0.
     */
    private int getSuspendFlag(JSONObject json){
        int flag = 0;
        try{
            JSONObject pushsdkObj=json.optJSONObject("pushsdk");
            flag = pushsdkObj.optInt(SUSPEND_FLAG,0);//1-收起通知
        }catch (Throwable e){
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * Returns 1 only when the message asks for the banner and the app's notifications are
     * disabled, and 0 in every other case.
     */
    private  int useFakeNotification(boolean suspendEnble,Context c){

        boolean notificationEnble = NotificationManagerCompat.from(c.getApplicationContext()).areNotificationsEnabled();
        int result =0;
        if(suspendEnble && !notificationEnble){
            result = 1;
        }
        PushLog.inst().log(TAG+",notificationEnble="+notificationEnble +",suspendEnble="+suspendEnble);
        return result;
    }


    @Override
    public int getPriority() {
        // Priority this interceptor reports to the dispatcher chain; DelayIntercepter reports 96.
        return 98;
    }
}
