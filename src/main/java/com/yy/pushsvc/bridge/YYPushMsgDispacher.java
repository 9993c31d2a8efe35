/*
 * Routes push broadcast intents to handlers and forwards the resulting events to the app's
 * IPushCallback and to RegisterManager. dispatch walks an ordered chain of IChainIntercept objects
 * and stops at the first one whose intercept returns true. The private constructor fills the chain
 * with six built-in intercepts. add replaces any intercept of the same class and re-sorts the
 * chain by ascending priority. The onX methods log the event, call the callback from
 * YYPushCallBackManager and report arrival, show or click to RegisterManager.
 */
package com.yy.pushsvc.bridge;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotifyInfo;
import com.yy.pushsvc.newregist.RegisterManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;

public class YYPushMsgDispacher {
    public static final String TAG = "YYPushMsgDispacher";

    /**
     * Holder is loaded, and the dispatcher built, on first access to Holder.dispacher, normally
     * the first getInstance call.
     */
    public static YYPushMsgDispacher getInstance() {
        return Holder.dispacher;
    }

    /**
     * dispatch tries entries front to back. The built-ins are inserted with priorities 100 to 105
     * in ascending order, so the order already matches what sortIntercept produces.
     */
    public LinkedList<IChainIntercept> list;

    /**
     * After a sort, lower numbers run earlier, so the constants 96 to 99 place such intercepts
     * ahead of every built-in one.
     */
    public interface IChainIntercept {
        int TRANSFER_INTERCEPT = 100;
        int TOKEN_INTERCEPT = 101;
        int BINDACCOUNT_INTERCEPT = 102;
        int UNBINDACCOUNT_INTERCEPT = 103;
        int NOTIFICATIONCLICK_INTERCEPT = 104;
        int NOTIFICATIONARRIVED_INTERCEPT = 105;
        int TEMPLATE_INTERCEPT = 99;
        int FACK_INTERCEPT = 98;
        int LOCK_INTERCEPT = 97;
        int DELAY_INTERCEPTER = 96;

        int getPriority();

        /**
         * Returning true consumes the intent and ends dispatch; returning false passes it to the
         * next intercept.
         */
        boolean intercept(Intent intent, Context context);
    }


    public static class Holder {
        public static YYPushMsgDispacher dispacher = new YYPushMsgDispacher();
    }

    private YYPushMsgDispacher() {
        list = new LinkedList<>();
        list.add(new TransferIntercept());
        list.add(new TokenIntercept());
        list.add(new BindAccountIntercept());
        list.add(new UnBindAccountIntercept());
        list.add(new NotificationClickIntercept());
        list.add(new NotificationArrivedIntercept());

    }

    private void sortIntercept() {
        Collections.sort(list, new Comparator<IChainIntercept>() {
            @Override
            public int compare(IChainIntercept o1, IChainIntercept o2) {
                // Ascending by priority. Collections.sort is stable, so intercepts with equal
                // priority keep their relative order.
                return o1.getPriority() - o2.getPriority();
            }
        });
    }

    /**
     * Removes the first entry of exactly the same runtime class, appends the new one unless an
     * equal object is already present, then re-sorts. E.g. adding a new TokenIntercept replaces
     * the built-in one, and adding one with priority 99 puts it first. The break right after
     * remove is needed, because continuing a for-each after modifying the list throws
     * ConcurrentModificationException. Errors, including from a null argument, are logged, not
     * thrown.
     */
    public void add(IChainIntercept intercept) {
        try {
            //之前的remove掉
            for (IChainIntercept to : list) {
                if (to.getClass().equals(intercept.getClass())) {
                    list.remove(to);
                    break;
                }
            }
            if (!list.contains(intercept)) {
                list.add(intercept);
            }
            sortIntercept();
            PushLog.inst().log(TAG + ",IChainIntercept(),list=" + list);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",addFirst(),erro=" + e);
        }
    }

    /**
     * A Throwable from any intercept ends the walk and is logged; the intercepts after it are not
     * tried.
     */
    public final void dispatch(Context cx, Intent intent) {
        try {
            for (IChainIntercept intercept : list) {
                boolean result = intercept.intercept(intent, cx);
                PushLog.inst().log(TAG + ",dispatch()," + intercept.getClass().getName() + ",result = " + result);
                if (result) {
                    return;
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",dispatch,erro=" + e);
        }

    }

    public void onAppBindRes(int result, String account, Context context) {
        PushLog.inst().log(TAG + ",onAppBindRes,account=" + account);
        YYPushCallBackManager.getInstance().getPushCallback().onAppBindRes(result, account, context);
    }

    public void onAppUnbindRes(int result, String account, Context context) {
        PushLog.inst().log(TAG + ",onAppUnbindRes,account=" + account);
        YYPushCallBackManager.getInstance().getPushCallback().onAppUnbindRes(result, account, context);
    }

    /**
     * Order: log, the empty show report, the app callback, then both arrival and show are reported
     * to RegisterManager. Ids are passed as decimal strings, e.g. pushid 7 and msgID 42 become "7"
     * and "42".
     */
    public void onNotificationArrived(long msgID, long pushid, byte[] msgBody, String channelType, Context context, int efoxType) {
        PushLog.inst().log(TAG + ",onNotificationArrived,payload=" + new String(msgBody));
        String title = "onNotificationArrived,pushId=" + pushid;
        //reporter的信息，收到通知出现
        ApmReportTools.reportPushShow(channelType);
        YYPushCallBackManager.getInstance().getPushCallback().onNotificationArrived(msgID, msgBody, channelType, context, efoxType);
        RegisterManager.getInstance().onMsgArrived(String.valueOf(pushid), String.valueOf(msgID), channelType);
        RegisterManager.getInstance().onMsgShow(String.valueOf(pushid), String.valueOf(msgID), channelType);
    }

    /**
     * Click is reported to RegisterManager after the app callback has run.
     */
    public void onNotificationClicked(long msgID, long pushid, byte[] msgBody, String channelType, Context context, int efoxType) {
        PushLog.inst().log(TAG + ",onNotificationClicked,msgID=" + msgID + ",pushId="  + pushid);
        String title = "onNotificationClicked,pushId=" + pushid;
        ApmReportTools.reportPushClick(channelType);
        YYPushCallBackManager.getInstance().getPushCallback().onNotificationClicked(msgID, msgBody, channelType, context, efoxType);
        RegisterManager.getInstance().onMsgClick(String.valueOf(pushid), String.valueOf(msgID), channelType);

    }

    /**
     * The SDK shows the notification itself only when optInnerOnShow is set and a template manager
     * is registered. In that case the default notification is shown and the app gets
     * onNotificationArrived with efoxType 1. Otherwise the raw message goes to
     * onPushMessageReceived together with msgData. Either way only arrival, not show, is reported
     * to RegisterManager.
     */
    public void onPushMessageReceived(long msgID, long pushid, byte[] msgBody, String channelType, Context context, Map<String, String> msgData) {
        PushLog.inst().log(TAG + ",onPushMessageReceived,msgBody=" + new String(msgBody));
        IPushCallback callback = YYPushCallBackManager.getInstance().getPushCallback();

        ITemplateManager templateManager = YYPushCallBackManager.getInstance().getTemplateManager();

        boolean isShow = AppInfo.instance().getOptConfig().optInnerOnShow;

        if (isShow && templateManager != null) {
            templateManager.showDefaultNotification(context, new NotifyInfo(pushid, msgID, channelType, new String(msgBody)));
            ApmReportTools.reportPushShow(channelType);
            callback.onNotificationArrived(msgID, msgBody, channelType, context, 1);
        } else {
            callback.onPushMessageReceived(msgID, msgBody, channelType, context, msgData);
        }

        RegisterManager.getInstance().onMsgArrived(String.valueOf(pushid), String.valueOf(msgID), channelType);

    }

    public void onTokenReceived(String type, byte[] token, boolean isThirdParty, Context context) {
        PushLog.inst().log(TAG + ",onTokenReceived,type=" + type + ",token=" + new String(token));
        YYPushCallBackManager.getInstance().getPushCallback().onTokenReceived(type, token, isThirdParty, context);

    }

    /**
     * Inner (non-static) classes, so each intercept calls the enclosing dispatcher's onX methods.
     */
    public class TransferIntercept implements IChainIntercept {

        public static final String TAG = "TransferIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            // Both "payload" and "ChannelType" must be present; missing "MsgID" or "PushID" extras
            // default to 0.
            if (intent.hasExtra("payload") && intent.hasExtra("ChannelType")) {
                PushLog.inst().log(TAG + ".intercept intent contens payload.");
                onPushMessageReceived(intent.getLongExtra("MsgID", 0l), intent.getLongExtra("PushID", 0l), intent.getByteArrayExtra("payload"), intent.getStringExtra("ChannelType"), context, (Map<String, String>) intent.getSerializableExtra("MsgData"));
                return true;
            }
            return false;
        }

        @Override
        public int getPriority() {
            return IChainIntercept.TRANSFER_INTERCEPT;
        }
    }

    public class TokenIntercept implements IChainIntercept {
        public static final String TAG = "TokenIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            // A token without a "RealTokenType" extra returns false, so later intercepts still see
            // the intent.
            if (intent.hasExtra("token_key_v1")) {
                byte[] token = ((byte[]) intent.getByteArrayExtra("token_key_v1"));
                String tokenValue = new String(token);
                String tokenType = intent.getStringExtra("RealTokenType");
                if (tokenType == null) {
                    PushLog.inst().log(TAG + ".onReceive invalid token or push type or token type");
                    return false;
                }
                PushLog.inst().log(TAG + ".onReceive intent contains token, token=" + tokenValue + ", tokentype = " + tokenType);
                // isThirdParty is true for every type other than "yypush", e.g. "yypush" gives
                // false.
                onTokenReceived(tokenType, token, !tokenType.equals("yypush"), context);
                return true;
            }
            return false;
        }

        @Override
        public int getPriority() {
            return IChainIntercept.TOKEN_INTERCEPT;
        }
    }

    public class BindAccountIntercept implements IChainIntercept {

        public static final String TAG = "BindAccountIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (intent.hasExtra("RegPushAppRes")) {
                PushLog.inst().log(TAG + ".onReceive intent contains reg push app res.");
                // hasExtra guarantees the key exists, so -1 comes back only when the stored value
                // is not an int.
                int regRes = intent.getIntExtra("RegPushAppRes", -1);
                String account = intent.getStringExtra("account");
                onAppBindRes(regRes, account, context);
                return true;
            }
            return false;
        }

        @Override
        public int getPriority() {
            return IChainIntercept.BINDACCOUNT_INTERCEPT;
        }
    }

    public class UnBindAccountIntercept implements IChainIntercept {
        public static final String TAG = "UnBindAccountIntercept";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (intent.hasExtra("UnregPushAppRes")) {
                PushLog.inst().log(TAG + ".onReceive intent contains unreg push app res.");
                int unregRes = intent.getIntExtra("UnregPushAppRes", -1);
                String account = intent.getStringExtra("account");
                onAppUnbindRes(unregRes, account, context);
                return true;
            }
            return false;
        }

        @Override
        public int getPriority() {
            return IChainIntercept.UNBINDACCOUNT_INTERCEPT;
        }
    }

    public class NotificationClickIntercept implements IChainIntercept {
        public static final String TAG = "NotificationClickInterc";

        @Override
        public boolean intercept(Intent intent, Context context) {
            // The type check is null-safe; "YY_EFOX_TYPE" defaults to 0 when absent.
            if (intent != null) {
                String type = intent.getStringExtra("PushBroadcastType");
                if (type != null && type.equals("NotificationClicked")) {
                    long msgID = intent.getLongExtra("MsgID", 0l);
                    long pushID = intent.getLongExtra("PushID", 0l);
                    byte[] payload = intent.getByteArrayExtra("NotificationPayload");
                    String channelType = intent.getStringExtra("ChannelType");
                    int efoxType = intent.getIntExtra("YY_EFOX_TYPE", 0);
                    PushLog.inst().log(TAG + ".onReceive notification is clicked=" + msgID);
                    YYPushMsgDispacher.this.onNotificationClicked(msgID, pushID, payload, channelType, context, efoxType);
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getPriority() {
            return IChainIntercept.NOTIFICATIONCLICK_INTERCEPT;
        }
    }

    public class NotificationArrivedIntercept implements IChainIntercept {
        public static final String TAG = "NotificationArrivedInte";

        @Override
        public boolean intercept(Intent intent, Context context) {
            if (intent != null) {
                String type = intent.getStringExtra("PushBroadcastType");
                if (type != null && type.equals("NotificationArrived")) {
                    long msgID = intent.getLongExtra("MsgID", 0);
                    long pushid = intent.getLongExtra("PushID", 0);
                    byte[] payload = intent.getByteArrayExtra("NotificationPayload");
                    String channelType = intent.getStringExtra("ChannelType");
                    PushLog.inst().log(TAG + ".onReceive notification is arrived=" + msgID);
                    YYPushMsgDispacher.this.onNotificationArrived(msgID, pushid, payload, channelType, context, 0);
                }
            }
            // Returns false even after handling the arrival, so the intent keeps moving down the
            // chain to any intercept sorted after this one.
            return false;
        }

        @Override
        public int getPriority() {
            return IChainIntercept.NOTIFICATIONARRIVED_INTERCEPT;
        }
    }
}
