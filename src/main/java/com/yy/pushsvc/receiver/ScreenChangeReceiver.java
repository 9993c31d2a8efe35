/*
 * Tracks screen-off, screen-on and user-present (unlock) broadcasts through one application-scoped
 * receiver, relays them to registered listeners and keeps an unLock flag that callers can poll.
 * init registers the receiver once and sets the flag from the current keyguard state. After that,
 * screen-off clears the flag, user-present sets it, and screen-on leaves it as it is. Callbacks
 * run in registration order on the main thread, where registerReceiver without a handler delivers
 * broadcasts.
 */
package com.yy.pushsvc.receiver;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.log.PushLog;

import java.util.ArrayList;

public class ScreenChangeReceiver {
	public static final String TAG = "ScreenChangeReceiver";
	public static ScreenChangeReceiver instance = null;
	public boolean isInit = false;
	public Context mContext = null;
	public boolean unLock;
	/**
	 * Created with the instance, so init only has to register it.
	 */
	public BroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
	
	public static ScreenChangeReceiver getInstance(){
		synchronized (ScreenChangeReceiver.class) {
			if (instance == null) {
				instance = new ScreenChangeReceiver();
			}
		}
		return instance;
	}
	
	
	public ScreenChangeReceiver(){
		listeners = new ArrayList<OnScreenChangeListener>();
	}

	
	private void registerResceiver() { 
		try{
			IntentFilter filter = new IntentFilter();  
					
	        filter.addAction(Intent.ACTION_SCREEN_OFF);  
	        filter.addAction(Intent.ACTION_USER_PRESENT);
	        filter.addAction(Intent.ACTION_SCREEN_ON);
	        mContext.registerReceiver(screenReceiver, filter); 
		}catch(Throwable e){
			PushLog.inst().log("ScreenChangeReceiverregisterResceiver,erro = " + e);
		}
    }  
	  
	 
	

	
	/**
	 * A registration failure is only logged and isInit still becomes true. A failure while reading
	 * the keyguard leaves isInit false, so a later call runs registration again.
	 */
	public void init(Context context){
		try{
			if(!isInit){
				if(context==null){
					context = YYPushManager.getInstance().getContext();
				}
				mContext = context;
				if(!(mContext instanceof Application)){
					mContext = context.getApplicationContext();
				}
				registerResceiver();
				KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);  
				// inKeyguardRestrictedInputMode is true while the lock screen is up, so the flag
				// starts true only if the device is already unlocked.
				unLock = !keyguardManager.inKeyguardRestrictedInputMode();
				isInit = true;
			}						
		}catch(Throwable e){
			PushLog.inst().log("ScreenChangeReceiverScreenManager,erro = " + e);
		}
	}
	
	
	/**
	 * Returns false before init, the field's default value.
	 */
	public boolean isUnLock(){
		return unLock;
	}
	
	/**
	 * The loop reads the live list by index, so listeners must not add or remove entries from
	 * inside the callback.
	 */
	private void onUnlockScreen(){
		unLock = true;
		PushLog.inst().log("ScreenChangeReceiver,onUnlockScreen ");
		if(listeners!=null){
			for(int i=0;i<listeners.size();i++){
				listeners.get(i).onUnlockScreen();
			}
		}
	}
	
	/**
	 * Leaves unLock unchanged, because the keyguard can still be showing until USER_PRESENT
	 * arrives.
	 */
	private void onScreenOn(){
		
		PushLog.inst().log("ScreenChangeReceiver,onScreenOn ");
		if(listeners!=null){
			for(int i=0;i<listeners.size();i++){
				listeners.get(i).onScreenOn();
			}
		}
	}
	
	private void onScreenOff(){
		unLock = false;
		PushLog.inst().log("ScreenChangeReceiver,onScreenOff");
		
		if(listeners!=null){
			for(int i=0;i<listeners.size();i++){
				listeners.get(i).onScreenOff();
			}
		}
		
	}
	
	public ArrayList<OnScreenChangeListener> listeners;
	public interface OnScreenChangeListener{
		void onUnlockScreen();
		void onScreenOff();
		void onScreenOn();
	} 
	
	public void registerListener(OnScreenChangeListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void unRegisterListener(OnScreenChangeListener listener){
		listeners.remove(listener);
	}
	

	 public class ScreenBroadcastReceiver extends BroadcastReceiver {  
		  
		    private ScreenBroadcastReceiver() {  
		    }  
		  
		    public void onReceive(Context context, Intent intent) {  
		    	try{
			        String action = intent.getAction();  
			        // Only the three actions added in registerResceiver arrive here; any other
			        // action is ignored.
			        if (Intent.ACTION_SCREEN_OFF.equals(action)) {  
			        	onScreenOff();
			        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {  
			        	onUnlockScreen();
			        } else if (Intent.ACTION_SCREEN_ON.equals(action)){
			        	onScreenOn();
			        }
		        }catch(Throwable e){
					PushLog.inst().log(TAG+",onReceive(),erro=" + e.toString());
				}
		    } 
	 }
	
}
