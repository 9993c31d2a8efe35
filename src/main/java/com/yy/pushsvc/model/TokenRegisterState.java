/*
 * Tracks which push channels have reported a token-registration result, and reports each channel's
 * first result as a success or failure event. addRegisterTokenState records the first outcome per
 * channel; later calls for the same channel are ignored. doStateCheck marks the channels expected
 * to register and hands checkTimeout to the thread pool together with checktimeLong. checkTimeout
 * then records and reports a failure for every expected channel that still has no result, after
 * which any late result for that channel is ignored.
 */
package com.yy.pushsvc.model;

import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TokenRegisterState {
    public static final String TAG = "TokenRegisterState";

    public ConcurrentHashMap<String, Boolean> mRegisterTokenMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Boolean> mNeedCheckMode = new ConcurrentHashMap<>();

    /**
     * Passed to the thread pool with the check task: 20 * 1000 = 20000.
     */
    public long checktimeLong = 20*1000;

    public static final TokenRegisterState instance = new TokenRegisterState();
    public static TokenRegisterState getInstance() {
        return instance;
    }

    /**
     * Maps a channel type name to the event reported on its first successful registration. A type
     * missing from the table looks up null.
     */
    public static final HashMap<String,String> REGISTER_SUCCESS = new HashMap<String,String>(){{
        put("Xiaomi", "RegisterXiaomiSuccess");
        put("HUAWEI", "RegisterHuaweiSuccess");
        put("OPPO", "RegisterOppoSuccess");
        put("Meizu", "RegisterMeizuSuccess");
        put("vivo", "RegisterVivoSuccess");
        put("JiGuang", "RegisterJIGUANGSuccess");
        put("FCM", "RegisterFCMSuccess");
        put("Umeng", "RegisterUPUSHSuccess");
    }};

    public static final HashMap<String, String> REGISTER_FAIL = new HashMap<String,String>(){{
        put("Xiaomi", "RegisterXiaomiFail");
        put("HUAWEI", "RegisterHuaweiFail");
        put("OPPO", "RegisterOppoFail");
        put("Meizu", "RegisterMeizuFail");
        put("vivo", "RegisterVivoFail");
        put("JiGuang", "RegisterJIGUANGFail");
        put("FCM", "RegisterFCMFail");
        put("Umeng", "RegisterUPUSHFail");
    }};

    /**
     * Marks every expected channel with no recorded result as false and reports its failure event.
     * Because the entry is then present, a success arriving afterwards is not reported.
     */
    private void checkTimeout() {
        PushLog.inst().log(TAG + ".checkTimeout mRegisterTokenMap.size = "+mRegisterTokenMap.size()+", mNeedCheckMode.size = "+mNeedCheckMode.size());
        for (Map.Entry<String, Boolean> entry: mNeedCheckMode.entrySet()) {
            if (!mRegisterTokenMap.containsKey(entry.getKey())) {
                mRegisterTokenMap.put(entry.getKey(), false);
                PushReporter.getInstance().reportNotificationEventToHiido(REGISTER_FAIL.get(entry.getKey()));
            }
        }
    }

    @Deprecated
    public synchronized void addRegisterTokenState(String type, Boolean state, String packageName, String PNName, String token) {
        addRegisterTokenState(type, state, packageName, PNName);
    }

    public synchronized void addRegisterTokenState(String type, Boolean state, String packageName, String PNName) {
        PushLog.inst().log(TAG + "- addRegisterTokenState, type = " +type );
        // Only the first result for a type is kept and reported, so repeated callbacks produce one
        // event.
        if (!mRegisterTokenMap.containsKey(type)) {
            mRegisterTokenMap.put(type, state);
            // state is a Boolean and is unboxed here, so passing null throws a
            // NullPointerException.
            if (state) {
                PushReporter.getInstance().reportNotificationEventToHiido(REGISTER_SUCCESS.get(type));
            } else {
                PushReporter.getInstance().reportNotificationEventToHiido(REGISTER_FAIL.get(type));
            }
        }

    }

    /**
     * Each name in configList becomes an expected channel. Calling this again adds more names and
     * schedules another check.
     */
    public void doStateCheck(Set<String> configList) {
        PushLog.inst().log(TAG + "- doStateCheck: " + configList);
        for (String name: configList) {
            mNeedCheckMode.put(name, true);
        }

        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                checkTimeout();
            }
        }, checktimeLong);
    }
}
