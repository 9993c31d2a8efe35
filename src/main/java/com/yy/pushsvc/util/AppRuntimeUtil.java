/*
 * Reads per-app push settings from the manifest's application meta-data and works out which of the
 * app's processes the caller is running in. Most key getters return a static field when it is
 * already non-empty, and otherwise query PackageManager with GET_META_DATA. getMetaDataParmas runs
 * them in turn and stores each result back into its field, so later calls skip the lookup. The
 * process checks go through getCurrentProcessName, which caches the ActivityManager entry for the
 * current pid for one second. When that yields no name, they fall back to /proc or to the
 * running-service list. Every lookup catches its own exceptions and yields 0, "", false or null
 * instead of throwing, except isMainProcess with a null context.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * All state is static, and each Android process runs its own copy of the class, so every process
 * resolves and caches these values separately.
 */
public class AppRuntimeUtil {

	public static final String TAG 		= "AppRuntimeUtil";
	/**
	 * Cached app key. Zero or a negative value means it is not yet resolved, so getAppKey reads
	 * the manifest again.
	 */
	public static int mAppKey				= 0;
	/**
	 * Cached ticket. It can become null when the chosen manifest key is missing, and
	 * getYYAuthTicket treats null like empty and retries.
	 */
	public static String mYYAuthTicket 	= "";
	/**
	 * The key fields below start empty. getMetaDataParmas fills them, and setXiaoInfo can
	 * overwrite mXiaomiId and mXiaomiKey.
	 */
	public static String mUmengAppKey 		= "";
	public static String mUmengScret 		= "";
	public static String mVivoAppId		= "";
	public static String mVivoApiKey		= "";
	public static String mOppoAppkey		= "";
	public static String mOppoAppSecret 	= "";
	public static String mMeizuAppId 		= "";
	public static String mMeizuAppKey		= "";
	public static String mXiaomiId			= "";
	public static String mXiaomiKey		= "";
	public static String mHuaweiId			= "";	
	public static String mJPushAppKey		= "";
	/**
	 * Window in milliseconds during which getCurrentProcessName reuses mAppProcessInfo instead of
	 * asking ActivityManager again.
	 */
	public static final long REQUEST_APP_PROCESS_INFO_LIST_MAX_TIME = 1000L;
	/**
	 * Wall-clock time of the last successful process lookup. It is read and written only inside
	 * the lock on TAG in getCurrentProcessName.
	 */
	public static long mRequestAppProcessInfoTime = 0;

	public static ActivityManager.RunningAppProcessInfo mAppProcessInfo = null;
	/**
	 * Meta-data keys read by getPushEfoxAppId. The value may be declared either as a string or as
	 * an integer.
	 */
	public static final String EFOX_PUSH_APPID_NAME 		= "EFOX_PUSH_APPID";
	public static final String EFOX_TEST_PUSH_APPID_NAME 	= "EFOX_TEST_PUSH_APPID";

	/**
	 * Fills the key fields from the manifest. Each getter returns its field as soon as that field
	 * is non-empty, so values already present (for example from setXiaoInfo) are kept and only
	 * empty ones are read. mHuaweiId is the exception, since getHuaweiAppid always reads again.
	 */
	public static void getMetaDataParmas(Context context) {
		mUmengAppKey = AppRuntimeUtil.getUmengAppKey(context);
		mUmengScret = AppRuntimeUtil.getUmengScret(context);
		mVivoAppId = AppRuntimeUtil.getVivoAppId(context);
		mVivoApiKey = AppRuntimeUtil.getVivoApiKey(context);
		mOppoAppkey = AppRuntimeUtil.getOpushAppkey(context);
		mOppoAppSecret = AppRuntimeUtil.getOpushAppSecret(context);
		mMeizuAppId = AppRuntimeUtil.getMeizuPushAppId(context);
		mMeizuAppKey = AppRuntimeUtil.getMeizuPushAppKey(context);
		mXiaomiId = AppRuntimeUtil.getXiaomiAppid(context);
		mXiaomiKey = AppRuntimeUtil.getXiaomiAppkey(context);
		mHuaweiId = AppRuntimeUtil.getHuaweiAppid(context);
		mJPushAppKey = AppRuntimeUtil.getJiGuangAppKey(context);
		// secrets are only reported as present or absent
		PushLog.inst().log(TAG + "- getMetaDataParmas: "
				+ "\nvivo[appid=" + mVivoAppId + ",appkey=" + mVivoApiKey + "]"
				+ "\noppo[appkey=" + mOppoAppkey + ",appsec="
				+ (StringUtil.isNullOrEmpty(mOppoAppSecret) ? "" : "***") + "]"
				+ "\nmeizu[appid=" + mMeizuAppId + ",appkey=" + mMeizuAppKey + "]"
				+ "\nxiaomi[appid=" + mXiaomiId + ",appkey=" + mXiaomiKey + "]"
				+ "\nupush[appid=" + mUmengAppKey + ",appkey="
				+ (StringUtil.isNullOrEmpty(mUmengScret) ? "" : "***") + "]"
				+ "\njpush" + "[appid=" + mJPushAppKey + "]"
				+ "\nhms[appid=" + mHuaweiId + "]");
	}
	
	/**
	 * Returns the cached key when it is positive. Otherwise it reads "appKey", and when the push
	 * environment stored by PushSPHelper is 1 and "appKeyDebug" exists, that value replaces it.
	 * Example: appKey=1001 and appKeyDebug=2002 give 2002 with env 1 and 1001 with any other env.
	 * Bundle.getInt yields 0 for a missing or non-integer entry. A missing meta-data bundle throws
	 * into the catch, so failure returns 0 and the next call tries again.
	 */
	public static int getAppKey(final Context context) {
		int res = mAppKey;
		if (res > 0) {
			return res;
		}
		
		// Nothing is cached for a null context, so a later call that has a context can still
		// resolve the key.
		if (context == null) {
			return 0;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
								PackageManager.GET_META_DATA);
			final int env = PushSPHelper.getInstance().getConfPushEnv(context);
			mAppKey = appInfo.metaData.getInt("appKey");
			if (env == 1 && appInfo.metaData.containsKey("appKeyDebug")) {
				mAppKey = appInfo.metaData.getInt("appKeyDebug");
			}
			
			if (mAppKey == 0) {
				mAppKey = appInfo.metaData.getInt("appKey");
			}
			
			res = mAppKey;
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getAppKey error: " + 
							StringUtil.exception2String(e));			
			res = 0;
		}
		
		return res;		
	}
    /**
     * Builds the broadcast action from the app key; for example, key 1001 gives
     * "com.yy.pushsrv.1001". When the key can't be resolved, the suffix is 0.
     */
    public static String getPushReceiverAction(final Context context) {
        return "com.yy.pushsrv." + AppRuntimeUtil.getAppKey(context);
    }
	/**
	 * Returns the versionName from PackageInfo. A null context gives "", and any Throwable is
	 * logged and also leaves "".
	 */
	public static String getAppVersion(final Context context) {
		String res = "";
		if (context == null) {
			return res;
		}
		
		try {
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			res = pi.versionName;
		} catch (Throwable e) {
			PushLog.inst().log(TAG + ".getAppVersion error: " + 
					Log.getStackTraceString(e));
		}
		
		return res;
	}
	
	/**
	 * A thread that never prepared a Looper gets null from myLooper, so it returns false here.
	 */
	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	/**
	 * True when the current process name equals "<package>:pushservice". When
	 * getCurrentProcessName yields "", the name comes from the first line of /proc/<pid>/cmdline.
	 * trim() also strips the trailing NUL bytes that end each argument there, so the comparison
	 * sees the bare name. Any exception ends in false after the reader is closed, including a null
	 * context or an empty cmdline that makes readLine return null.
	 */
	public static boolean isPushserviceProcess(final Context context) {
		BufferedReader cmdlineReader = null;
		try {
			String pn = getCurrentProcessName(context);
			if (pn.equals("")) {
				File file = new File("/proc/" + Process.myPid() + "/cmdline");
				cmdlineReader = new BufferedReader(new FileReader(file));
				pn = cmdlineReader.readLine().trim();
				// Closed here on success; the catch block closes it on the failure paths.
				cmdlineReader.close();
			}
			
			final String psn = context.getPackageName() + ":pushservice";
			return psn.equals(pn);
		} catch (Exception e) {
			if (cmdlineReader != null) {
				try {
					cmdlineReader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();			
		}
		return false;
	}
	
	/**
	 * An Android app's default process is named after its package, so this compares that name with
	 * the current process name. A failed lookup returns "" and so gives false. A null context
	 * throws NullPointerException here, because this method has no catch.
	 */
	public static boolean isMainProcess(final Context context) {
		String pn = getCurrentProcessName(context);
		return context.getApplicationContext().getPackageName().equals(pn);
	}
	
	/**
	 * Checks for the "<package>:channel" process. If the name lookup returned "", it instead
	 * compares its own pid with the pid of the named service class running in this package.
	 * getServicePID returns -1 when no such service is found, and -1 never equals a real pid.
	 */
	public static boolean isChannelServiceProcess(final Context context) {
		String pn = getCurrentProcessName(context);
		if (pn.equals("")) {
			int pid = Process.myPid();
			return pid == getServicePID(context, "com.taobao.accs.ChannelService");			
		}
		return (context.getPackageName() + ":channel").equals(pn);
	}

	/**
	 * Scans every running service (limit Integer.MAX_VALUE) and returns the first one whose
	 * package is this app's package, whose class name equals clsName exactly, and whose pid is not
	 * 0. Null arguments, an empty list and exceptions all give null, and each of these cases
	 * writes a log line.
	 */
	public static ActivityManager.RunningServiceInfo getServiceInfo(final Context context,
			final String clsName) {
		try {
			if (context == null || clsName == null) {
				PushLog.inst().log(TAG + ".getServiceInfo svc context == null " 
						+ "|| serviceName == null");
				return null;
			}
			
			ActivityManager am = (ActivityManager) 
					context.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(
	        		Integer.MAX_VALUE);
	        if (services.size() <= 0) {
	        	PushLog.inst().log(TAG + ".getServiceInfo svc list == null");
	        	return null;
	        }
	        
	        for (int i = 0; i < services.size(); i++) {
	        	String className = services.get(i).service.getClassName();
	        	String pn = services.get(i).service.getPackageName();
	        	int pid = services.get(i).pid;
	        	if (pn.equals(context.getApplicationContext().getPackageName())
	        			&& className.compareTo(clsName) == 0 && pid != 0) {
	        		return services.get(i);
	        	}
	        }
		 
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getServiceInfo error: " +
					StringUtil.exception2String(e));
		}
		
		return null;		
	}
	
	/**
	 * Returns the pid of the matching running service, or -1 when getServiceInfo returns null.
	 */
	public static int getServicePID(final Context context, final String serviceName) {
		int res = -1;
		ActivityManager.RunningServiceInfo rsi = getServiceInfo(context, serviceName);
		if (rsi != null) {
			res = rsi.pid;
		}		
		
		return res;
	}
	
	/**
	 * Same scan as the two-argument form, but the package is passed in instead of taken from the
	 * context, so it can match services of other packages. Failures return null, and only
	 * exceptions are logged.
	 */
	public static ActivityManager.RunningServiceInfo getServiceInfo(final Context context, 
			final String pkgName, final String clsName) {
		try {
			if (context == null || pkgName == null || clsName == null) {
				return null;
			}
			
			ActivityManager am = (ActivityManager) 
					context.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(
	        		Integer.MAX_VALUE);
	        if (services.size() <= 0) {
	        	return null;
	        }
	        
	        for (int i = 0; i < services.size(); i++) {
	        	String className = services.get(i).service.getClassName();
	        	String pn = services.get(i).service.getPackageName();
	        	int pid = services.get(i).pid;
	        	
	        	if (className.compareTo(clsName) == 0 
	        			&& pkgName.compareTo(pn) == 0 && pid != 0) {
	        		return services.get(i);
	        	}
	        }
		 
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getServiceInfo error: " +
					StringUtil.exception2String(e));
		}
		
		return null;		
	}
	
	/**
	 * Returns this process's name from ActivityManager, reusing the last result while under 1000
	 * ms have passed. Example: a lookup stored at time 5000 answers a call at 5600 (diff 600) from
	 * cache, while a call at 6200 (diff 1200) queries again. The lock on TAG keeps the cached
	 * entry and its timestamp consistent across threads. If no entry matches the pid, or a null
	 * list makes the loop throw, the cache is left as it was and "" is returned.
	 */
	public static String getCurrentProcessName(final Context context) {
		try {
			synchronized(TAG) {
				long diffTime = System.currentTimeMillis() - mRequestAppProcessInfoTime;
				// A cache hit never touches the context, so even a null context gets the cached
				// name inside the window.
				if ( diffTime < REQUEST_APP_PROCESS_INFO_LIST_MAX_TIME && mAppProcessInfo != null ) {
					PushLog.inst().log(TAG + "still within the time frame:" + 
				                       mAppProcessInfo.pid + ", diffTime: " + diffTime);
					return mAppProcessInfo.processName;
				}
				PushLog.inst().log(TAG + "diffTime: " + diffTime);
				int pid = Process.myPid();
				ActivityManager am = (ActivityManager) 
						context.getSystemService(Context.ACTIVITY_SERVICE);
		        List<ActivityManager.RunningAppProcessInfo> apps = 
		        		am.getRunningAppProcesses();
		        for (ActivityManager.RunningAppProcessInfo app : apps) {
		        	if (app.pid == pid) {
		        		// The entry and its timestamp are set together under the lock, so the
		        		// window always refers to this exact entry.
		        		mAppProcessInfo = app;
		        		mRequestAppProcessInfoTime = System.currentTimeMillis();
		        		PushLog.inst().log(TAG + ".getCurrentProcessName " 
		        					+ "getRunningAppProcesses pid:" + pid);
		        		return app.processName;
		        	}
		        }
		 
		        PushLog.inst().log(TAG + ".getCurrentProcessName " 
	        					+ "getRunningAppProcesses failed");
			}
	        
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getCurrentProcessName error: " +
					StringUtil.exception2String(e));		
		}
		
		return "";
	}
	
    /**
     * getXiaomiAppid and getXiaomiAppkey return these fields whenever they are non-empty. The
     * values given here therefore win over the manifest, whether they are set before or after
     * getMetaDataParmas; empty arguments let the manifest be read again.
     */
    public static void setXiaoInfo(String xiaoId , String xiaoKey) {
        mXiaomiId = xiaoId;
        mXiaomiKey = xiaoKey;
    }
    
	/**
	 * Resolves the id first as a string and then, if that is empty, as an integer. In each pass
	 * the test key takes precedence in test mode when it has a value. Bundle.getString returns
	 * null for an entry declared as a number, so a numeric value such as 12345 goes down the
	 * integer path and comes back as "12345". Nothing is cached, so each call reads the manifest.
	 * Errors are logged, and the value found so far, initially "", is returned.
	 */
	public static String getPushEfoxAppId(final Context context) {
		String res = "";
		if (context == null) {
			return res;
		}		
		try {
			final ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
								PackageManager.GET_META_DATA);
			//获取正式 APPID
			res = appInfo.metaData.getString(EFOX_PUSH_APPID_NAME);
			//如果当前是测试环境
			if (AppInfo.instance().getOptConfig().optTestModle) {
				//获取测试APPID
				res = appInfo.metaData.getString(EFOX_TEST_PUSH_APPID_NAME);
			}
			
			//判断测试APPID是否有值，如果没有值:重走正式APPID
			if (TextUtils.isEmpty(res)) {
				//获取正式APPID
				res = appInfo.metaData.getString(EFOX_PUSH_APPID_NAME);
			}

			//如果APPID值还没有没获取到，说明不是可用的格式。
			if (TextUtils.isEmpty(res)) {
				//取原数据类型: int
				int intAppid = 0;
				//获取正式 APPID
				intAppid = appInfo.metaData.getInt(EFOX_PUSH_APPID_NAME);
				//如果当前是测试环境
				if (AppInfo.instance().getOptConfig().optTestModle) {
					// In test mode the test key replaces the formal value; 0 here means the entry
					// is missing or not an integer.
					intAppid = appInfo.metaData.getInt(EFOX_TEST_PUSH_APPID_NAME);
				}
				
				//判断测试APPID是否有值，如果没有值:重走正式APPID
				if (intAppid == 0) {
					intAppid = appInfo.metaData.getInt(EFOX_PUSH_APPID_NAME);
				}

				//判断是否为0，如果是0，就不用赋值
				if (intAppid != 0) {
					res = String.valueOf(intAppid);
				}
				
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getYYKey error: " + 
							StringUtil.exception2String(e));			
		}
		return res;
	}
	
	/**
	 * Returns the cached ticket once it is non-empty. Otherwise it uses "PushAuthUniTicketDebug"
	 * when the push environment is 1 and that entry exists, and "PushAuthUniTicket" in every other
	 * case. The lookup goes through the application context. A missing key stores null, which the
	 * next call treats as empty and reads again. A null context returns the field unchanged.
	 */
	public static String getYYAuthTicket(final Context context) {
		if(!TextUtils.isEmpty(mYYAuthTicket)){
			return mYYAuthTicket;
		}
		if (context == null) {
			return mYYAuthTicket;
		}		
		try {
			ApplicationInfo appInfo = context.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(context.getApplicationContext()
					.getPackageName(), PackageManager.GET_META_DATA);
			int env = PushSPHelper.getInstance().getConfPushEnv(context);
			if (env == 1 
					&& appInfo.metaData.containsKey("PushAuthUniTicketDebug")) {
				mYYAuthTicket = appInfo.metaData.getString("PushAuthUniTicketDebug");
			} else {
				mYYAuthTicket = appInfo.metaData.getString("PushAuthUniTicket");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getYYAuthTicket error: " + 
							StringUtil.exception2String(e));
		}
		return mYYAuthTicket;
	}


	/**
	 * Returns the field if it is non-empty; otherwise it reads the manifest without storing the
	 * result, since only getMetaDataParmas writes the field. A missing key leaves res as the
	 * field's own empty or null value. A missing meta-data bundle or any other error gives "".
	 */
	public static String getUmengAppKey(Context context) {
		String res = mUmengAppKey;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("UMENG_APPKEY")) {
				res = appInfo.metaData.getString("UMENG_APPKEY");
			} else {
				PushLog.inst().log(TAG + ".getUmengAppKey metaData has no UMENG_APPKEY");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getUmengAppKey error: " + 
							Log.getStackTraceString(e));
			res = "";
		}
		
		return res;
	}
	
	/**
	 * Same pattern for the message-secret entry. The value comes back unmasked; only the log line
	 * in getMetaDataParmas masks it.
	 */
	public static String getUmengScret(Context context) {
		String res = mUmengScret;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("UMENG_MESSAGE_SECRET")) {
				res = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");
			} else {
				PushLog.inst().log(TAG + ".getUmengScret metaData has no UMENG_MESSAGE_SECRET");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getUmengScret error: " + 
							Log.getStackTraceString(e));
			res = "";
		}
		
		return res;
	}

	/**
	 * Read with getInt and turned into text, so a number such as 105 yields "105", while an entry
	 * declared as a string reads as 0 and yields "0".
	 */
	public static String getVivoAppId(Context context) {
		String res = mVivoAppId;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("com.vivo.push.app_id")) {
				res = String.valueOf(appInfo.metaData.getInt("com.vivo.push.app_id"));
			} else {
				PushLog.inst().log(TAG + ".getVivoAppId metaData has no com.vivo.push.app_id");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getVivoAppId error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}
	
	/**
	 * Read with getString, so an entry declared as a number returns null here. Only exceptions
	 * reset the result to "".
	 */
	public static String getVivoApiKey(Context context) {
		String res = mVivoApiKey;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("com.vivo.push.api_key")) {
				res = appInfo.metaData.getString("com.vivo.push.api_key");
			} else {
				PushLog.inst().log(TAG + ".getVivoApiKey metaData has no com.vivo.push.api_key");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getVivoApiKey error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}
	
	/**
	 * String entry, read on each call until getMetaDataParmas has stored a non-empty value in the
	 * field.
	 */
	public static String getOpushAppkey(Context context) {
		String res = mOppoAppkey;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("OPUSH_APPKEY")) {
				res = appInfo.metaData.getString("OPUSH_APPKEY");
			} else {
				PushLog.inst().log(TAG + ".getOpushAppkey metaData has no OPUSH_APPKEY: ");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getOpushAppkey error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}
	
	/**
	 * The secret is returned in clear text. getMetaDataParmas logs it only as present or absent.
	 */
	public static String getOpushAppSecret(Context context) {
		String res = mOppoAppSecret;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("OPUSH_APPSECRET")) {
				res = appInfo.metaData.getString("OPUSH_APPSECRET");
			} else {
				PushLog.inst().log(TAG + ".getOpushAppSecret metaData has no OPUSH_APPSECRET");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getOpushAppSecret exception: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}

	/**
	 * Integer entry, as in getVivoAppId, so a string-typed entry comes back as "0".
	 */
	public static String getMeizuPushAppId(Context context) {
		String res = mMeizuAppId;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("MEIZU_APPID")) {
				res = String.valueOf(appInfo.metaData.getInt("MEIZU_APPID"));
			} else {
				PushLog.inst().log(TAG + ".getMeizuPushAppId metaData has no MEIZU_APPID");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getMeizuPushAppId error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}

	/**
	 * Read as a string, unlike the id above, so a numeric entry gives null.
	 */
	public static String getMeizuPushAppKey(Context context) {
		String res = mMeizuAppKey;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("MEIZU_APPKEY")) {
				res = appInfo.metaData.getString("MEIZU_APPKEY");
			} else {
				PushLog.inst().log(TAG + ".getMeizuPushAppKey metaData has no MEIZU_APPKEY");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getMeizuPushAppKey error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}

	/**
	 * A non-empty value passed to setXiaoInfo is returned before the manifest is consulted.
	 */
	public static String getXiaomiAppid(Context context) {
		String res = mXiaomiId;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("XIAOMI_APPID")) {
				res = appInfo.metaData.getString("XIAOMI_APPID");
			} else {
				PushLog.inst().log(TAG + ".getXiaomiAppid metaData has no XIAOMI_APPID: ");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getXiaomiAppid error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}

	/**
	 * String entry; a value passed to setXiaoInfo takes precedence, and a numeric manifest entry
	 * gives null.
	 */
	public static String getXiaomiAppkey(Context context) {
		String res = mXiaomiKey;
		if (!StringUtil.isNullOrEmpty(res)) {
			return res;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("XIAOMI_APPKEY")) {
				res = appInfo.metaData.getString("XIAOMI_APPKEY");
			} else {
				PushLog.inst().log(TAG + ".getXiaomiAppkey metaData has no XIAOMI_APPKEY: ");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getXiaomiAppkey error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}
	
	/**
	 * Unlike most getters, this one skips the field check, so every call queries PackageManager,
	 * including the one from getMetaDataParmas. The id is read as an int, so a string-typed entry
	 * yields "0".
	 */
	public static String getHuaweiAppid(Context context) {
		String res = "";
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("com.huawei.hms.client.appid")) {
				res = String.valueOf(appInfo.metaData.getInt("com.huawei.hms.client.appid"));
			} else {
				PushLog.inst().log(TAG + ".getHuaweiAppid metaData has no com.huawei.hms.client.appid ");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getHuaweiAppid error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;
	}
	
	/**
	 * Reads PUSH_APPID as a string on every call. getMetaDataParmas does not call it, and no field
	 * holds its value.
	 */
	public static String getGetuiAppId(Context context) {
		String res = "";
		
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 
										PackageManager.GET_META_DATA);
			if (appInfo.metaData.containsKey("PUSH_APPID")) {
				res = appInfo.metaData.getString("PUSH_APPID");
			} else {
				PushLog.inst().log(TAG + ".getGetuiAppId metaData has no PUSH_APPID");
			}
		} catch (Exception e) {
			PushLog.inst().log(TAG + ".getGetuiAppId error: " + 
							StringUtil.exception2String(e));
			res = "";
		}
		
		return res;		
	}
	
	/**
	 * Field-first lookup like the others. getMetaDataParmas fills the field and logs it unmasked.
	 */
	public static String getJiGuangAppKey(Context context) {
        String res = mJPushAppKey;
        if (!StringUtil.isNullOrEmpty(res)) {
            return res;
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager()
                                             .getApplicationInfo(context.getPackageName(),
                                                                 PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey("JPUSH_APPKEY")) {
                res = appInfo.metaData.getString("JPUSH_APPKEY");
            } else {
                PushLog.inst().log(TAG + ".getJiGuangAppKey metaData has no JPUSH_APPKEY");
            }
        } catch (Exception e) {
            PushLog.inst().log(TAG + ".getJiGuangAppKey error: " +
                               Log.getStackTraceString(e));
            res = "";
        }

        return res;
    }

}
