/*
 * Decides whether a push should be suppressed, using do-not-disturb settings from the app's
 * IAcquireAppState that are cached in a static entity.
 */
package com.yy.pushsvc.undisturb;

import com.yy.pushsvc.IAcquireAppState;
import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.log.PushLog;

import java.util.HashMap;

import org.json.JSONObject;

public class UndisturbManager {
    public static final String TAG = "UndisturbManager";
    public static final String push_source = "push_source";
    public static UndisturbEntity entity = null;

    public static boolean isUndisturb(JSONObject obj) {
        boolean result = false;
        try {
            // optInt returns 0 when push_source is missing or not numeric.
            int pushSource = obj.optInt(push_source);
            IAcquireAppState iAcquireAppState = YYPushManager.getInstance().acquireAppState;
            // The entity is fetched once and cached. Once it is non-null, this method never asks
            // for it again.
            if (entity == null && iAcquireAppState != null) {
                entity = iAcquireAppState.getUndisturbEntity();
            }
            if (entity != null) {
                boolean undisturbOn = entity.unDisturbOn;
                if (undisturbOn) {
                    return true;
                } else {
                    HashMap<Integer, Boolean> pushSourceOn = entity.pushSourceOn;
                    // The global switch wins. Otherwise the per-source map decides; for example,
                    // with {3: true}, push_source 3 gives true and source 5 gives false. Any error
                    // gives false.
                    if (pushSourceOn != null && pushSourceOn.containsKey(pushSource))
                        result = pushSourceOn.get(pushSource);
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",isUndisturb,erro = " + e);
        }
        return result;
    }
}
