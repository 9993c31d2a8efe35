/*
 * Pulls pending messages from the server on a repeating timer and forwards them to a bound client.
 * Binding calls startCommand, which records the test flag and app key and, on the first bind only,
 * initializes CronetUtils and schedules an OutlineTask five minutes out on loopRunner's thread.
 * Each OutlineTask builds a query string, sends it through CronetUtils on that same thread, and in
 * either callback posts the next OutlineTask, so the chain continues only while a callback fires.
 * Clients receive messages through the IPushUnreadCallback they register with
 * setDispacthUnreadMsg, which is also asked whether the app is in the foreground.
 */
package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.TokenStore;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.util.AppRuntimeUtil;

import h.u.a.e.i.q.d;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 离线消息pull
 */
public class FetchOutlineMsgService extends Service {

	/**
	 * Bounds in seconds for lastDelaySec after a successful reply.
	 */
	public static final int MIN_TIME = 15;
	public static final int MAX_TIME = 300;
	public static final long FIRST_EXEC_DELAY_TIME = 5 * 60 * 1000L;
	public final static String TAG = "FetchOutlineMsgService";
	/**
	 * Static, so the current interval is shared by all instances and survives service recreation
	 * within the process; each request also reports it to the server.
	 */
	public static long lastDelaySec = MIN_TIME;
	public boolean isTestEvn = false;
	public boolean isStart = false;
	public int appid;
	public IPushUnreadCallback fetchCallback;

	/**
	 * 供绑定方设置接收离线消息的回调
	 */
	public IPushSvcInterface.Stub iPushSvcInterface = new IPushSvcInterface.Stub() {
		/**
		 * 设置接收离线消息的IPushUnreadCallback回调
		 * @param callback IPushUnreadCallback类对象接口
		 * @throws RemoteException
		 */
		@Override
		public void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException {
			// Written on a binder thread and read from the loop thread; the newest registration
			// replaces any earlier one.
			fetchCallback = callback;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// startCommand runs on every bind, so the test flag and appid are refreshed each time
		// while the loop still starts only once.
		startCommand(intent);
		return iPushSvcInterface;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PushLog.inst().log(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Quitting the handler thread drops any queued OutlineTask and ends the pull chain.
		loopRunner.onStop();
		PushLog.inst().log(TAG, "onDestroy()");
	}

	/**
	 * 读取绑定时传入的数据，并在首次启动时开始定时拉取离线消息
	 * @param  paramIntent 绑定时传入的Intent
	 */
	private void startCommand(Intent paramIntent) {
		if (paramIntent != null) {
			isTestEvn = paramIntent.getBooleanExtra("isTestEvn", false);
			appid = AppRuntimeUtil.getAppKey(FetchOutlineMsgService.this);
		}
		PushLog.inst().log(TAG, "isTestEvn=" + isTestEvn+ "，appid=" + appid);
		// isStart keeps a rebind from starting a second task chain.
		if (!isStart) {
			CronetUtils.getsInstance(isTestEvn).init(getBaseContext());
			//启动后延迟5分钟再拉取消息
			loopRunner.postDelay(new OutlineTask(), FIRST_EXEC_DELAY_TIME);
			isStart = true;
		}
	}

	/**
	 * 定时拉取离线消息的任务
	 */
	public class OutlineTask implements Runnable {
		/**
		 * Joins name=value pairs with '&', URL-encoding each value as UTF-8 but not the keys;
		 * HashMap fixes no order, so pair order may vary. On any error, including a
		 * RemoteException from the client, it returns whatever was appended so far, possibly
		 * nothing.
		 */
		private String requestParams(final long delaySec) {

			StringBuilder jsonParam = new StringBuilder();
			try {
				boolean isFrontGround = false;
				// Without a registered client the request reports background, "0".
				if (fetchCallback != null) {
					isFrontGround = fetchCallback.isActivityFrontGround();
				}
				final boolean inForeground = isFrontGround;
				HashMap<String, String> params = new HashMap<String, String>() {
					{
						put("deviceId", d.e(FetchOutlineMsgService.this.getBaseContext()));
						put("appid", appid + "");
						// Carries the current epoch time in milliseconds.
						put("lastPullSec", System.currentTimeMillis() + "");
						put("lastDelaySec", delaySec + "");
						put("isFrontGround", inForeground ? "1" : "0");
						put("ver", "1.2.14-fimo");
						put("extJson", "");
						put("uid", TokenStore.getInstance().getBindAccount() + "");
					}
				};
				Iterator<String> keys = params.keySet().iterator();
				int index = 0;
				while (keys.hasNext()) {
					String key = keys.next();
					if (index > 0)
						jsonParam.append("&");
					jsonParam.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
					index++;
				}
			} catch (Throwable tr) {
				PushLog.inst().log(TAG, "requestParams failed!" + Log.getStackTraceString(tr));
			}
			return jsonParam.toString();
		}

		@Override
        public void run() {
			try {

				// The request is sent synchronously from this loop thread, so each task's network
				// call finishes before the next task is posted.
				final String reqParams = requestParams(lastDelaySec);
				PushLog.inst().log(TAG, "runnerBody reqParams: " + reqParams);
				final long beginTime = SystemClock.uptimeMillis();
				CronetUtils.getsInstance(isTestEvn).getOutlineMsgFromNet(reqParams, new Callback() {
					@Override
                    public void onSuccess(final int code,final String back) {
						try {
							ApmReportTools.reportOutLine(SystemClock.uptimeMillis() - beginTime, code + "");
							PushLog.inst().log(TAG, "runnerBody parseJson: " + back);
							JSONObject data = new JSONObject(back).optJSONObject("data");
							// A missing delaySec falls back to 15; a missing data object throws,
							// which keeps the previous interval for the clamp in finally.
							lastDelaySec = data.optLong("delaySec", 15);
							String msgs = data.optString("msgs", "");
							// Messages are forwarded only while the client's binder is alive;
							// otherwise they are dropped.
							if (fetchCallback != null && fetchCallback.asBinder().isBinderAlive()) {
								fetchCallback.callback(msgs);
							}
						} catch (Throwable tr) {
							PushLog.inst().log(TAG, "runnerBody parseJson failed!!" + back);
						} finally {
							// The clamp runs whatever happened above, and -1 passes through
							// unchanged: for example, 5 becomes 15, 120 stays 120 and 900 becomes
							// 300.
							if (lastDelaySec != -1) {
								lastDelaySec = (lastDelaySec <= MIN_TIME ? MIN_TIME:(lastDelaySec< MAX_TIME?lastDelaySec:MAX_TIME));
							}
							loopRunner.postDelay(new OutlineTask(), lastDelaySec * 1000);
						}
					}
                    @Override
                    public void onFailed(final int code, final String error) {
                        ApmReportTools.reportOutLine(SystemClock.uptimeMillis() - beginTime, code + "");
                        PushLog.inst().log(TAG + "runnerBody request failed!! code=" + code+",msg="+error);
                        // Failures double the interval while it is below 300: starting from 15,
                        // the waits go 30, 60, 120, 240, 480 and then stay at 300.
                        lastDelaySec = lastDelaySec < MAX_TIME ? (lastDelaySec * 2) : MAX_TIME;
						loopRunner.postDelay(new OutlineTask(), lastDelaySec * 1000);
                    }
				});

			} catch (Throwable tr) {
				PushLog.inst().log(TAG, "runnerBody " + Log.getStackTraceString(tr));
			}

		}
	}

	/**
	 * Built along with the service, so its thread is already running before onBind.
	 */
	public final LoopRunner loopRunner = new LoopRunner();




}
