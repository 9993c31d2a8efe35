/*
 * Bridges pulled messages into local notifications. When started with outline enabled, it binds
 * FetchOutlineMsgService, passing the test-mode flag, and on connection registers unreadCallback
 * through setDispacthUnreadMsg. The remote service then pushes message JSON through callback,
 * which is parsed on the push thread pool and handed to NotificationDispatcher, and calls
 * isActivityFrontGround to learn whether the app is in the foreground. onDestroy unbinds, and
 * onBind returns null, so clients can start this service but get no interface by binding to it.
 */
package com.yy.pushsvc.services.outline;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotificationDispatcher;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.util.AppStateTracker;

import org.json.JSONArray;

public class FetchOutlineMsgLocalService extends Service  {

    public final static String TAG = "FetchOutlineMsgLocalService";
    public IPushSvcInterface pushSvcInterface;

    /**
     * Scans every running service the system reports and matches on the fully qualified class
     * name; returns false when none matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if(service.service.getClassName().equals(serviceClass.getName()))

                return true;

        }

        return false;

    }

    /**
     * 接收FetchOutlineMsgService拉取到的离线消息，并向其提供应用是否在前台
     */
    public IPushUnreadCallback.Stub unreadCallback = new IPushUnreadCallback.Stub() {
        /**
         * 在线程池中解析并分发拉取到的离线消息
         * @param jsonString 离线消息
         * @throws RemoteException
         */
        @Override
        public void callback(final String jsonString) throws RemoteException {
            // The binder call returns as soon as the task is queued, so the remote side does not
            // wait for parsing or dispatch.
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PushLog.inst().log(TAG, "callback " + jsonString);
                        // Null or empty text is skipped, and so is a valid but empty array such as
                        // []; text that is not a JSON array throws and is only logged.
                        if (!TextUtils.isEmpty(jsonString)) {
                            JSONArray jSONArray = new JSONArray(jsonString);
                            if (jSONArray.length() > 0 ) {
                                NotificationDispatcher.dispacthUnreadMsg(FetchOutlineMsgLocalService.this.getBaseContext(), "quic", jSONArray);
                            }
                        }
                    } catch (Throwable th) {
                        PushLog.inst().log(TAG, "IPushUnreadCallback parse JsonFailed!" + Log.getStackTraceString(th));
                    }
                }
            });
        }

        @Override
        public boolean isActivityFrontGround() throws RemoteException {
            // FetchOutlineMsgService calls this to fill the isFrontGround field of each request.
            return !AppStateTracker.isAppOnBackground();
        }
    };

    public ServiceConnection conn = new ServiceConnection() {
		@Override
        public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            // The callback is registered right after the binder is wrapped, so pushed messages can
            // arrive as soon as the connection is up; a failed registration is only logged and
            // leaves pushSvcInterface set.
            try
                { FetchOutlineMsgLocalService.this.pushSvcInterface = IPushSvcInterface.Stub.asInterface(paramIBinder);
				FetchOutlineMsgLocalService.this.pushSvcInterface.setDispacthUnreadMsg(FetchOutlineMsgLocalService.this.unreadCallback); } catch (Throwable localThrowable) {
					PushLog.inst().log(TAG, " setDispacthUnreadMsg failed!!" + Log.getStackTraceString(localThrowable));
				}
        }
		@Override
        public void onServiceDisconnected(ComponentName paramComponentName) {
            try
            { FetchOutlineMsgLocalService.this.pushSvcInterface = null; } catch (Throwable localThrowable) {
				PushLog.inst().log(TAG, "onServiceDisconnected//Throwable= " + localThrowable);
			} }
    };

	@Override
	public void onDestroy() {
		// unbindService throws IllegalArgumentException when no bind happened, for example with
		// outline disabled; that case is caught and logged.
		try
		{ unbindService(this.conn); }
		catch (Throwable localThrowable)
		{ PushLog.inst().log(TAG, "unbindService//Throwable= " + localThrowable);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// With outline disabled, nothing is bound and no pull loop starts.
		if (AppInfo.instance().getOptConfig().optEnableOutline) {
			final Intent remote = new Intent(this, FetchOutlineMsgService.class);
			// The remote service reads this extra in its startCommand to choose test or production
			// mode.
			remote.putExtra("isTestEvn", AppInfo.instance().getOptConfig().optTestModle);
			PushThreadPool.getPool().execute(new Runnable() {
				@Override
				public void run() {
					// The check runs on a pool thread and binds only if this service is listed
					// among the running services.
					if (isServiceRunning(FetchOutlineMsgLocalService.class)) {
						// Flag 1 is Context.BIND_AUTO_CREATE, so the remote service is created if
						// needed; every start command binds again through the same conn.
						FetchOutlineMsgLocalService.this.bindService(remote, FetchOutlineMsgLocalService.this.conn, 1);
					}

				}
			});
		}
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bind requests to this service get no interface.
        return null;
    }




}
