/*
 * Deprecated broadcast receiver that handles a dismissed notification. It reads msgId, payload,
 * notificationId and channelType from the intent, drops the grouping entry and the repush state,
 * and reports the cancel to the push callback with the payload as bytes. It then tells every
 * listener registered on the shared instance. Any Throwable is logged and skips the remaining
 * steps.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.grouping.GroupingManager;
import com.yy.pushsvc.repush.RepushManager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NotificationCancelReceiver extends BroadcastReceiver {

	public static final String TAG = "NotificationCancelRecei";

    /**
     * Listeners added through getInstance live on this object only; any other instance starts with
     * its own empty list.
     */
    public static NotificationCancelReceiver instance = new NotificationCancelReceiver();
    
    public List<OnCancelListener> listeners;
    
    public NotificationCancelReceiver(){
    	super();
    	listeners = new ArrayList<NotificationCancelReceiver.OnCancelListener>();
    }
	
    public static NotificationCancelReceiver getInstance(){
    	return instance;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			PushLog.inst().log(TAG + "- onReceive: " + intent);
			if(intent != null){
		    	long msgId = intent.getLongExtra("msgId", 0);
		    	String payload = intent.getStringExtra("payload");
				int notificationId = intent.getIntExtra("notificationId", 0);
				String channelType = intent.getStringExtra("channelType");
		    	
				PushLog.inst().log(TAG + "- onReceive: notificationId=" + notificationId);

				// Grouping entries are keyed by the notification id as a string, so a missing
				// extra removes "0".
				GroupingManager.removePush("" + notificationId);
				RepushManager.getInstance().removeAll();

				// A null or empty payload becomes an empty byte array so the callback always gets
				// an array; bytes use the platform default charset.
				byte[] payload_data = payload == null || TextUtils.isEmpty(payload) ? "".getBytes() : payload.getBytes();
				YYPushCallBackManager.getInstance().getPushCallback().onNotificationCancel(msgId, payload_data, channelType, context);

				RepushManager.getInstance().removeAll();
		    	// Runs after the callback, so a failure in onNotificationCancel means no listener
		    	// hears about the cancel.
		    	for(OnCancelListener listener : listeners){
		    		listener.onCancle(payload);
		    	}
			}
		}catch(Throwable e){
			PushLog.inst().log(TAG + "- onReceive: " + Log.getStackTraceString(e));
		}
	}

	public interface OnCancelListener{
		void onCancle(String payload);
	}
	
	public void registerListener(OnCancelListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
 
}
