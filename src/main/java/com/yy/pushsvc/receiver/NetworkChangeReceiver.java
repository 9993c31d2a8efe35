/*
 * Keeps one application-scoped broadcast receiver for connectivity and Wi-Fi state changes and
 * relays each broadcast to registered listeners. init, guarded by isInit, picks a context, falling
 * back to the push manager's context when given null, upgrades it to the application context, then
 * creates and registers the inner receiver. clear relies on the context that init stored. When a
 * broadcast carries a payload extra, the notification counter first drops the id derived from its
 * msgId, and then the listeners are notified.
 */
package com.yy.pushsvc.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.yy.pushsvc.NotificationCounter;
import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver  {
	public static final String TAG = "NetworkChangeReceiver";
	public static NetworkChangeReceiver instance = null;
	public boolean isInit = false;
	public Context mContext = null;
	public BroadcastReceiver receiver = null;

	/**
	 * The class-level lock makes concurrent first calls create a single instance.
	 */
	public static NetworkChangeReceiver getInstance(){
		synchronized (NetworkChangeReceiver.class) {
			if (instance == null) {
				instance = new NetworkChangeReceiver();
			}
		}
		return instance;
	}
	
	
	public NetworkChangeReceiver(){
		listenerList = new ArrayList<OnNetworkChangeListener>();
	}
	
	
	private void registerResceiver() { 
		try{
			IntentFilter intentFilter = new IntentFilter();  
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); 
			mContext.registerReceiver(receiver, intentFilter); 
		}catch(Throwable e){
			PushLog.inst().log("NetworkChangeReceiverregisterResceiver,erro = " + e);
		}
    }  
	
	/**
	 * Uses the mContext stored by init. isInit stays true afterwards, so a later init does not
	 * register the receiver again.
	 */
	public void clear(){
		listenerList.clear();
		mContext.unregisterReceiver(receiver);
	}
	
	/**
	 * Once isInit is true, further calls do nothing. A registration failure is logged inside
	 * registerResceiver and isInit still becomes true, while an exception while resolving the
	 * context leaves isInit false.
	 */
	public void init(Context context){		
		try{
			if(!isInit){
				if(context==null){
					context = YYPushManager.getInstance().getContext();
				}
				mContext = context;
				// The application context ties the registration to the process rather than to an
				// Activity or Service passed in.
				if(!(mContext instanceof Application)){
					mContext = context.getApplicationContext();
				}
				receiver = new NetworkBroadcastReceiver();
				registerResceiver();
				isInit = true;
			}						
		}catch(Throwable e){
			PushLog.inst().log("NetworkChangeReceiverNetworkChangeReceiver,erro = " + e);
		}
	}
	
	public void unRegisterListener(ScreenChangeReceiver.OnScreenChangeListener listener){
    	listenerList.remove(listener);
    }  

	public void unRegisterListener(OnNetworkChangeListener listener){
    	listenerList.remove(listener);
    }  
	  
	   
    public List<OnNetworkChangeListener> listenerList;  
    public interface OnNetworkChangeListener{  
        void onNetworkChange();
    }  
  
    public void registerListener(OnNetworkChangeListener listener){  
        if(!listenerList.contains(listener)){  
        	listenerList.add(listener);  
        }  
    } 
	


	public class NetworkBroadcastReceiver extends BroadcastReceiver {  
	
		private NetworkBroadcastReceiver() {
		}

		@Override  
	   public void onReceive(Context context, Intent intent) {  
			try{
                // A missing msgId extra yields 0, which is still turned into a notification id and
                // cancelled in the counter.
                if(intent.hasExtra("payload")) {
                    long msgId = intent.getLongExtra("msgId", 0);
                    int notificationId = NotificationUtil.createNotificationId(msgId);
                    NotificationCounter.getInstance().onCancelNotification(notificationId);
                }

			    // Null entries are skipped. An exception from one listener ends the loop and is
			    // logged, so the listeners after it miss that broadcast.
			    for(OnNetworkChangeListener listener : listenerList){
			        if(listener != null) {
                        listener.onNetworkChange();
                    }
                }
			} catch (Throwable throwable) {
				PushLog.inst().log(TAG, "- onReceive, exception:" + Log.getStackTraceString(throwable));
			}
		}
	}  

	
	
}
