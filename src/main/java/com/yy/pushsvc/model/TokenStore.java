/*
 * Keeps the push tokens of each channel (the own "yypush" channel, the phone-maker channels, Umeng
 * and FCM) in memory and in the database through PushDBHelper, and also fronts message
 * de-duplication, received-message storage, delivery statistics and a stored on/off switch.
 * getInstance lazily runs init with the push manager's context, which loads the saved device
 * record and saved tokens into mTokens and the per-channel fields. dispatchToken feeds a new token
 * through addToken, which updates the map, the matching field and the database, retries pending
 * account bind or unbind, and is followed by a broadcast through YYPushMsgDispacher. The report
 * methods record and send statistics, reading tokens back through getSysToken and getUMengToken.
 * mTokens and the volatile fields are shared state, and mDbHelper doubles as the lock for database
 * access.
 */
package com.yy.pushsvc.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;
import com.yy.pushsvc.services.report.YYTokenBindHttp;
import com.yy.pushsvc.services.report.YYTokenUnBindHttp;
import com.yy.pushsvc.util.PushDBHelper;
import com.yy.pushsvc.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenStore {

    public static final String TAG = "TokenStore";
    public Context mContext;
    /**
     * Null until init, or until one of the report or switch methods fetches it lazily; also used
     * as the monitor that serialises database work.
     */
    public volatile PushDBHelper mDbHelper = null;
    /**
     * Set only as the last step of init, so init that throws part way leaves this false and the
     * next getInstance tries again.
     */
    public volatile boolean mIsInit = false;
    public volatile PushDBHelper.PushDeviceInfo mDeviceInfo = new PushDBHelper.PushDeviceInfo();
    public volatile PushDBHelper.PushAccountInfo mBindInfo = new PushDBHelper.PushAccountInfo();
    /**
     * Keyed by channel type such as "yypush", "Xiaomi", "HUAWEI", "OPPO", "Meizu", "vivo", "Umeng"
     * or "FCM", or any other type passed to dispatchToken. Phone-maker tokens are not put back in
     * here by init; the saved one lives only in mThirdPartyToken.
     */
    public ConcurrentHashMap<String, String> mTokens = new ConcurrentHashMap<>();

    public volatile String mThirdPartyToken = "";     // xiaomi, HuaWey 等厂商通道
    public volatile String mUmengToken = "";           // 国内用
    public volatile String mFcmToken = "";             // 海外用
    public static final String DB_KEY_THIRD_PARTY_TOKEN = "DBKeyThirdPartyToken";
    public static final String DB_KEY_UMENG_TOKEN = "DBKeyUmengToken";
    public static final String DB_KEY_FCM_TOKEN = "DBKeyFcmToken";
    public static final String DB_KEY_JIGUANG_PUSH_SWITCH = "DBKeyJiGuangPushSwitch";

    /**
     * Created eagerly, so getInstance never builds a new object; it only finishes initialising
     * this one.
     */
    public static TokenStore mInstance = new TokenStore();
    /**
     * If the push manager has no context yet, this returns the instance uninitialised with
     * mDbHelper still null; a later call retries init.
     */
    public static TokenStore getInstance() {
        if (!mInstance.mIsInit) {
            if (YYPushManager.getInstance().getContext() != null){
                mInstance.init(YYPushManager.getInstance().getContext());
            }
        }
        return mInstance;
    }

    /**
     * Synchronized and returns at once once done, so concurrent getInstance callers run the
     * loading only once.
     */
    public synchronized void init(Context context) {
        if (mIsInit) {
            return;
        }

        mContext = context;
        mDbHelper = PushDBHelper.getInstance(context);
        mDeviceInfo = mDbHelper.getPushDeviceInfo();
        // With no saved device record, a fresh one gets device ID and MAC from AppInfo and an
        // empty token; it is not saved here but on the first "yypush" token in addToken.
        if (mDeviceInfo == null) {
            mDeviceInfo = new PushDBHelper.PushDeviceInfo();
            mDeviceInfo.mDeviceID = AppInfo.instance().getDeviceID(context).getBytes();
            mDeviceInfo.mMac = AppInfo.instance().getMac(context).getBytes();
            mDeviceInfo.mToken = "";
        } else {
            // A saved record keeps its values, and only empty or missing ID and MAC are filled
            // from AppInfo.
            if (mDeviceInfo.mDeviceID == null || mDeviceInfo.mDeviceID.length == 0) {
                mDeviceInfo.mDeviceID = AppInfo.instance().getDeviceID(context).getBytes();
            }
            if (mDeviceInfo.mMac == null || mDeviceInfo.mMac.length == 0) {
                mDeviceInfo.mMac = AppInfo.instance().getMac(context).getBytes();
            }

            // A null token becomes "" so later equals calls work; a non-empty saved token is
            // registered under "yypush".
            if (mDeviceInfo.mToken == null) {
                mDeviceInfo.mToken = "";
            } else {
                if (!TextUtils.isEmpty(mDeviceInfo.mToken)) {
                    mTokens.put("yypush", mDeviceInfo.mToken);
                }
            }
        }

        // All five phone-maker channels share this one key, so only the last saved maker token is
        // restored.
        if (mDbHelper.hasStrKey(DB_KEY_THIRD_PARTY_TOKEN)) {
            mThirdPartyToken = mDbHelper.getStrVal(DB_KEY_THIRD_PARTY_TOKEN);
        }

        if (mDbHelper.hasStrKey(DB_KEY_UMENG_TOKEN)) {
            mUmengToken = mDbHelper.getStrVal(DB_KEY_UMENG_TOKEN);
            mTokens.put("Umeng", mUmengToken);
        }

        if (mDbHelper.hasStrKey(DB_KEY_FCM_TOKEN)) {
            mFcmToken = mDbHelper.getStrVal(DB_KEY_FCM_TOKEN);
            mTokens.put("FCM", mFcmToken);
        }

        mIsInit = true;
    }

    /**
     * Returns false when the store was never initialised, so every message then counts as new.
     */
    public boolean isDuplicateMsg(long msgId) {
        if (mDbHelper != null){
            synchronized (mDbHelper) {
                return mDbHelper.isDuplicateMsg(msgId);
            }
        }
        return false;
    }

    /**
     * Puts the token in mTokens first, then updates the matching field and database key under the
     * mDbHelper lock; a type matching no case stays only in the map. If mDbHelper is null the
     * synchronized statement throws, the catch below swallows it, and neither the database write
     * nor the bind retries run.
     */
    private void addToken(String type, String mToken) {
        try {
            PushLog.inst().log("TokenStore.addToken, type = " + type + ",token = " + mToken);
            mTokens.put(type, mToken);
            synchronized (mDbHelper) {
                switch (type) {
                    case "yypush": {
                        synchronized (mDeviceInfo) {
                            // Writes only when the token changed; for example stored "abc" and new
                            // "abc" leaves the database untouched, while a new "abd" rewrites the
                            // whole device record.
                            if (mDeviceInfo.mToken == null || mDeviceInfo.mToken.equals("")
                                    || !mDeviceInfo.mToken.equals(mToken)) {
                                mDeviceInfo.mToken = mToken;
                                if (mDbHelper != null) {
                                    mDbHelper.savePushDeviceInfo(mDeviceInfo);
                                }
                            }
                        }
                        break;
                    }
                    case "HUAWEI":
                    case "Xiaomi":
                    case "OPPO":
                    case "Meizu":
                    case "vivo": {
                        // The five maker channels overwrite one shared field and key, so the last
                        // arriving maker token wins.
                        mThirdPartyToken = mToken;
                        if (mDbHelper != null) {
                            mDbHelper.addOrUpdateStrKey2StrVal(DB_KEY_THIRD_PARTY_TOKEN, mToken);
                        }
                        break;
                    }
                    case "Umeng": {
                        mUmengToken = mToken;
                        if (mDbHelper != null) {
                            mDbHelper.addOrUpdateStrKey2StrVal(DB_KEY_UMENG_TOKEN, mToken);
                        }
                        break;
                    }
                    case "FCM": {
                        mFcmToken = mToken;
                        if (mDbHelper != null) {
                            mDbHelper.addOrUpdateStrKey2StrVal(DB_KEY_FCM_TOKEN, mToken);
                        }
                        break;
                    }
                }
            }

            // 如果之前有绑定失败的记录，尝试绑定 ,如果之前有账号解绑失败的记录，尝试解绑
            TicketInfo ticket = YYTokenBindHttp.getinstance().getBindFailedAccount();
            // A new token of any type triggers a retry of a bind that failed earlier, then of an
            // unbind that failed earlier, each only when a context is known.
            if(ticket != null && mContext != null) {
                // 开始绑定账号
                YYTokenBindHttp.getinstance().bindAccount(mContext,ticket);
            }
            String account = YYTokenUnBindHttp.getinstance().getUnBindFailedAccount();
            if(!StringUtil.isNullOrEmpty(account) && mContext != null) {
                // 开始解绑账号
                YYTokenUnBindHttp.getinstance().unBindAccount(mContext,account);
            }

        } catch (Throwable e) {
            // Every failure, including database ones, is swallowed here, so callers such as
            // dispatchToken always go on to broadcast.
            e.printStackTrace();
        }
    }

    /**
     * Null or empty tokens are dropped before anything is stored or broadcast.
     */
    public void dispatchToken(final Context context, final String type, final String  token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        PushLog.inst().log("TokenStore.dispatcherToken, token from: " + type + ",value:" + token);
        // Init runs here only when a context is given; with a null context on an uninitialised
        // store, addToken still runs and its database work is skipped by the exception it hits.
        if (mDbHelper == null && context != null) {
            init(context);
        }
        addToken(type, token);
        Intent intent = new Intent();
        // Listeners receive the token as bytes under "token_key_v1" and its channel under
        // "RealTokenType".
        intent.putExtra("token_key_v1", token.getBytes());
        intent.putExtra("RealTokenType", type);
        YYPushMsgDispacher.getInstance().dispatch(context, intent);

    }

    /**
     * appid is only logged; the broadcast carries the result code under "RegPushAppRes" plus the
     * account.
     */
    public void dispatchBindRes(final Context context, int appid, String account, int resCode) {
        PushLog.inst().log("TokenStore.dispatchBindRes, appId/account/rescode = " + appid + "/" + account + "/" + resCode);
        Intent intent = new Intent();
        intent.putExtra("RegPushAppRes", resCode);
        intent.putExtra("account", account);
        YYPushMsgDispacher.getInstance().dispatch(context, intent);
    }

    /**
     * Mirrors dispatchBindRes with the result under "UnregPushAppRes".
     */
    public void dispatchUnBindRes(final Context context, int appid, String account, int resCode) {
        PushLog.inst().log("TokenStore.dispatchUnBindRes, appId/account/rescode = " + appid + "/" + account + "/" + resCode);
        Intent intent = new Intent();
        intent.putExtra("UnregPushAppRes", resCode);
        intent.putExtra("account", account);
        YYPushMsgDispacher.getInstance().dispatch(context, intent);
    }

    /**
     * Returns the own-channel token; any exception reading it yields "".
     */
    public String getTokenID() {
        try {
            synchronized (mDeviceInfo) {
                return mDeviceInfo.mToken;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces the in-memory bind info only; nothing is written to the database here.
     */
    public void saveBindInfo(PushDBHelper.PushAccountInfo info) {
        synchronized (mBindInfo) {
            mBindInfo = info;
        }
    }

    /**
     * Parses the bound account as a number; "12345" gives 12345, while "", a non-numeric value
     * such as "abc" or a null account all give 0 because the exception is swallowed.
     */
    public long getBindAccount() {
        synchronized (mBindInfo) {
            long ret = 0;
            try {
                if (mBindInfo.mAccount.equals("")) {
                    return ret;
                }
                ret = Long.parseLong(mBindInfo.mAccount);
            } catch (Throwable t) {
            }
            return ret;
        }
    }

    /**
     * Clears the account on the current object, after which getBindAccount returns 0.
     */
    public void removeBindInfo() {
        synchronized (mBindInfo) {
            mBindInfo.mAccount = "";
        }
    }

    /**
     * Deletes the saved device record and marks every token report as not done so tokens get
     * reported again; mDeviceInfo and mTokens in memory keep the old token.
     */
    public void removeDeviceinfo() {
        if (mDbHelper != null) {
            synchronized (mDbHelper) {
                if (mDbHelper != null){
                    mDbHelper.removePushDeviceInfo();
                    // 删除Token,同时要把Token的上报状态清空。
                    ReportTokenRequestManager.getInstance().updateAllTokenState(false);
                }

            }
        }
    }

    /**
     * The duplicate check and the save run under one lock, so two threads handing in the same
     * msgId cannot both store it; isDuplicateMsg locks mDbHelper again, which Java allows on the
     * same thread.
     */
    public void saveRecvMsg(PushDBHelper.PushRecvMsg msg) {
        if (mDbHelper != null){
            synchronized (mDbHelper){
                if (!isDuplicateMsg(msg.msgId)){
                    mDbHelper.saveRecvMsg(msg);
                }
            }
        }
    }

    /**
     * Returns null instead of an empty array, so callers test for null to know there is nothing to
     * send.
     */
    public synchronized JSONArray getUnReportedStasticsFromDb(Context context) {
        PushLog.inst().log("TokenStore.getUnReportedStasticsFromDb");
        if(mDbHelper != null) {
            JSONArray array = mDbHelper.getUnReportedStatistics();
            return array.length() == 0 ? null : array;
        } else {
            mDbHelper = PushDBHelper.getInstance(context);
            JSONArray array = mDbHelper.getUnReportedStatistics();
            return array.length() == 0 ? null : array;
        }

    }

    /**
     * Deletes the stored statistics matching pushid and state, creating the helper from context if
     * needed.
     */
    public synchronized void removeReportedStatistics(Context context, long pushid, int state) {
        if(mDbHelper != null) {
            mDbHelper.clearReportStatistics(pushid, state);
        } else {
            mDbHelper = PushDBHelper.getInstance(context);
            mDbHelper.clearReportStatistics(pushid, state);
        }
    }

    /**
     * Returns 1 when both pushId and msgId are 0 and no event is sent; otherwise 0, even when
     * reporting throws.
     */
    public synchronized int uploadNotificationShowReport(Context context, String channelType, long msgId, long pushId, boolean unread) {
        PushLog.inst().log("TokenStore- uploadNotificationShowReport channelType:" + channelType +
                ", msgID:" + msgId + ", pushId:" + pushId + ", unreadFlag " + unread);
        try {
            if(context != null) {
                PushReporter.getInstance().init(context.getApplicationContext());
            }
            // 上报统计数据
            if(pushId == 0 && msgId == 0) {
                PushLog.inst().log("TokenStore- uploadNotificationShowReport: pushid&msgid is 0");
                return 1;
            }

            // All values are sent as strings, for example unread true becomes "true".
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushId));
            property.putString("unread", String.valueOf(unread));
            PushReporter.getInstance().reportNotificationEventToHiido("PushNotificationShowed", channelType, property);

        } catch (Throwable t) {
            PushLog.inst().log("TokenStore.uploadNotificationShowReport exception:" + t);
        }
        return 0;
    }

    /**
     * Records one click statistic locally, sends it over HTTP, then reports a click event; nothing
     * is sent when both ids are 0.
     */
    public synchronized void uploadChannelReportStatistics(Context context, final String channelType, long msgId, long pushId, final int state, boolean unread) {
        PushLog.inst().log("TokenStore- uploadChannelReportStatistics: channelType:" + channelType +
                ", msgID:" + msgId + ", pushId:" + pushId + ", state :" + state + ", unreadFlag " + unread);
        try {
            if(context != null) {
                PushReporter.getInstance().init(context.getApplicationContext());
            }

            if(pushId == 0 && msgId == 0) {
                PushLog.inst().log("TokenStore- uploadChannelReportStatistics: pushid&msgid is 0");
                return;
            }

            JSONObject journal = new JSONObject();

            // The "Umeng" channel reports the Umeng token; every other channel, FCM included,
            // reports the maker token from getSysToken.
            String token = channelType.equals("Umeng") ? getUMengToken() : getSysToken();

            journal.put("type", PushChannelType.toMask(channelType));
            journal.put("msgID", msgId);
            journal.put("pushID", pushId);
            journal.put("stat", state);
            journal.put("thirdToken", token);

            // The HTTP sender takes an array, so the single journal entry is wrapped in one.
            JSONArray array = new JSONArray();
            array.put(journal);

            // 本地保存
            if(mDbHelper != null) {
                // Stored locally before the HTTP send; with neither a helper nor a context the
                // record is only sent, and without a context it is neither stored nor sent over
                // HTTP.
                mDbHelper.recordReportStatistics(channelType, msgId, pushId, state, token);
            } else if(context != null){
                mDbHelper = PushDBHelper.getInstance(context);
                mDbHelper.recordReportStatistics(channelType, msgId, pushId, state, token);
            }

            if(context != null) {
                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context.getApplicationContext(), array);
            }

            // 通知点击上报 hiido 统计
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushId));
            property.putString("unread", String.valueOf(unread));
            PushReporter.getInstance().reportNotificationEventToHiido("PushNotificationClicked", channelType, property);

        } catch (Exception e) {
            PushLog.inst().log("TokenStore.uploadChannelReportStatistics exception:" + e);
        }
    }

    /**
     * Picks the first maker token present in the fixed order Xiaomi, HUAWEI, OPPO, Meizu, vivo;
     * for example a map holding both vivo and HUAWEI yields the HUAWEI token. With none in the map
     * it falls back to the token restored from the database.
     */
    public String getSysToken() {
        String token = "";
        try {
            synchronized (mTokens) {
                if (mTokens.containsKey("Xiaomi")) {
                    token = mTokens.get("Xiaomi");
                } else if (mTokens.containsKey("HUAWEI")) {
                    token = mTokens.get("HUAWEI");
                } else if (mTokens.containsKey("OPPO")) {
                    token = mTokens.get("OPPO");
                } else if (mTokens.containsKey("Meizu")) {
                    token = mTokens.get("Meizu");
                } else if (mTokens.containsKey("vivo")) {
                    token = mTokens.get("vivo");
                } else {
                    token = mThirdPartyToken;
                }
            }
        } catch (Exception e) {
            PushLog.inst().log("TokenStore.getSysToken:  exception" + e.toString());
            return token;
        }

        PushLog.inst().log("TokenStore.getSysToken:  " + token);

        return token;
    }

    /**
     * Builds a bit mask of usable channels: Xiaomi 1, HUAWEI or honor 2, Umeng 4, Meizu 16, OPPO
     * 32, vivo 64 and FCM 128. At most one maker bit is set, matched by a map key or by a saved
     * maker token plus the phone's maker or brand. A HUAWEI phone with a saved maker token and a
     * domestic Umeng token gives 2 | 4 = 6.
     */
    public int getTokenMask() {
        synchronized (mTokens) {
            int tokenMask = 0;
            // 厂商通道只取第一个匹配的
            if (mTokens.containsKey("Xiaomi") ||
                    (!TextUtils.isEmpty(mThirdPartyToken) && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) ) {
                tokenMask |= (1 << 0);
            } else if (mTokens.containsKey("HUAWEI")||
                    (!TextUtils.isEmpty(mThirdPartyToken) &&
                            (Build.MANUFACTURER .equalsIgnoreCase("HUAWEI")
                                    || Build.MANUFACTURER.equalsIgnoreCase("honor")))) {
                tokenMask |= (1 << 1);
            } else if (mTokens.containsKey("OPPO")||
                    (!TextUtils.isEmpty(mThirdPartyToken) && Build.BRAND .equals("OPPO"))) {
                tokenMask |= (1 << 5);
            } else if (mTokens.containsKey("Meizu") ||
                    (!TextUtils.isEmpty(mThirdPartyToken) && Build.BRAND.equalsIgnoreCase("Meizu")) ) {
                tokenMask |= (1 << 4);
            } else if (mTokens.containsKey("vivo") ||
                    (!TextUtils.isEmpty(mThirdPartyToken) && Build.MANUFACTURER.equals("vivo"))) {
                tokenMask |= (1 << 6);      // 64
            }


            // Abroad only the FCM bit can be set, at home only the Umeng bit; either way the
            // matching field is refreshed from the map first.
            if(AppInfo.isAbroad()) {
                mFcmToken = getFcmToken();
                if (mTokens.containsKey("FCM") || !TextUtils.isEmpty(mFcmToken)) {
                    tokenMask |= (1 << 7); //海外固定为128
                }
            } else {
                mUmengToken = getUMengToken();
                if(mTokens.containsKey("Umeng") ||  !TextUtils.isEmpty(mUmengToken)) {
                    tokenMask |= (1 << 2); // 国内的的情况下，UMENG 可取
                }
            }

            PushLog.inst().log("TokenStore- getTokenMask: " + tokenMask);
            return tokenMask;
        }
    }

    /**
     * The map value wins over the field; the field covers a token loaded at init.
     */
    public String  getFcmToken() {
        String fcmToken ="";
        try{
            if (mTokens.containsKey("FCM")) {
                fcmToken = mTokens.get("FCM");
            } else {
                fcmToken = mFcmToken;
            }
            PushLog.inst().log("TokenStore- getFcmToken: " + fcmToken);
        } catch (Exception e) {
            PushLog.inst().log("TokenStore- getFcmToken: " + Log.getStackTraceString(e));
            fcmToken = "";
        }
        return fcmToken;
    }

    public String getUMengToken() {
        String uToken = "";
        try {
            if (mTokens.containsKey("Umeng")) {
                uToken = mTokens.get("Umeng");
            } else {
                uToken = mUmengToken;
            }
            PushLog.inst().log("TokenStore- getUMengToken: " + uToken);

        } catch (Exception e) {
            PushLog.inst().log("TokenStore- getUMengToken: " + Log.getStackTraceString(e));
            uToken = "";
        }

        return uToken;
    }

    /**
     * Looks only in mTokens, so a maker token restored from the database alone gives "" here.
     */
    public String getTokenByType(String channelType) {
        String token = "";
        try {
            if (mTokens.containsKey(channelType)) {
                token = mTokens.get(channelType);
            }

            PushLog.inst().log("TokenStore- getTokenByType: channel=" + channelType + ",token=" + token);

        } catch (Exception e) {
            PushLog.inst().log("TokenStore- getTokenByType: " + Log.getStackTraceString(e));
            token = "";
        }
        return token;
    }

    /**
     * The write runs on the push thread pool, so a getJiGuangPushSwitch called right after may
     * still read the old value.
     */
    public void saveJiGuangPushSwitchToDb(final Context context, final String jiGuangPushSwitch) {
        try {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (mDbHelper != null) {
                        PushLog.inst().log("TokenStore.saveJiGuangPushSwitchToDb mDbHelper is not null, call addOrUpdateStrKey2StrVal");
                        mDbHelper.addOrUpdateStrKey2StrVal(DB_KEY_JIGUANG_PUSH_SWITCH, jiGuangPushSwitch);
                    } else {
                        PushLog.inst().log("TokenStore.saveJiGuangPushSwitchToDb mDbHelper is null, call PushDBHelper first and then call addOrUpdateStrKey2StrVal");
                        mDbHelper = PushDBHelper.getInstance(context);
                        mDbHelper.addOrUpdateStrKey2StrVal(DB_KEY_JIGUANG_PUSH_SWITCH, jiGuangPushSwitch);
                    }
                }
            });
        } catch(Exception e) {
            PushLog.inst().log("TokenStore.saveJiGuangPushSwitchToDb exception:" + e);
        }
    }

    /**
     * Reads the database on the caller's thread; only the exact string "true" means on, any other
     * stored value means off, and a missing key or helper means on.
     */
    public boolean  getJiGuangPushSwitch() {
        //默认switch是on
        boolean jiGuangPushSwitchStatus = true;
        if (mDbHelper != null) {
            if(mDbHelper.hasStrKey(DB_KEY_JIGUANG_PUSH_SWITCH)) {
                String jiGuangPushSwitch = mDbHelper.getStrVal(DB_KEY_JIGUANG_PUSH_SWITCH);
                if (jiGuangPushSwitch.equals("true")) {
                    jiGuangPushSwitchStatus = true;
                    PushLog.inst().log("TokenStore.getJiGuangPushSwitch JiGuangSwitch is on");
                } else {
                    jiGuangPushSwitchStatus = false;
                    PushLog.inst().log("TokenStore.getJiGuangPushSwitch JiGuangSwitch is off");
                }
            } else {
                jiGuangPushSwitchStatus = true;
                PushLog.inst().log("TokenStore.getJiGuangPushSwitch db has no JiGuangSwitch");
            }
        } else {
            jiGuangPushSwitchStatus = true;
            PushLog.inst().log("TokenStore.getJiGuangPushSwitch mDbHelper is null");
        }
        return jiGuangPushSwitchStatus;
    }
}
