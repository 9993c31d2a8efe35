/*
 * Turns raw push messages from the different channels into local broadcasts to YYPushMsgReceiver
 * and reports each arrival, fetch or click to the statistics services. Single messages pass from
 * dispacthMsg to innerDispacthMsg, which filters duplicate msgids, stores the message through
 * TokenStore, lets an optional pre-message adapter rewrite the payload, then broadcasts and
 * reports. Batches of offline messages go through dispacthUnreadMsg, which reports every entry,
 * drops duplicates and sends the survivors in one broadcast. Notification arrival and click events
 * take the dispatchNotification overloads, which store, broadcast and report without a duplicate
 * check.
 */
package com.yy.pushsvc.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.apm.ApmReportTools;
import com.yy.pushsvc.bridge.IPreMsgAdapter;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import com.yy.pushsvc.bridge.YYPushMsgReceiver;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.services.report.YYPushReportStatisticsHttp;
import com.yy.pushsvc.util.JsonUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushDBHelper;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDispatcher {
    public static final String TAG = "NotificationDispatcher";

    /**
     * Returns false when msgContext is not a JSON object; otherwise the result is whatever
     * innerDispacthMsg decides.
     */
    public static boolean dispacthMsg(Context context,String type, String msgContext) {
        try {
            JSONObject msgJsonObject = new JSONObject(msgContext);
            PushLog.inst().log(TAG, "[dispacthMsg] msgContext:" + msgContext);
            return innerDispacthMsg(context, type, msgJsonObject);
        } catch (JSONException e) {
            PushLog.inst().log("NotificationDispatcher.dispacthMsg error: " + StringUtil.exception2String(e));
        }

        return false;
    }

    /*
    *msgid pushid 收到以后，直接上报，但是入库时候是先判断是否重复，然后再上报
    * 以此确认：
    * 1. 只上报一次，
    * 2. 所有收到的推送都上报，有可能出现重复msgid的消息收到，当然最后一条有用，其他都丢弃
    */
    public static void reportAllUnreadMsg(String type, long msgId, long pushId) {
        JSONObject json = new JSONObject();
        try {
            json.put("pushid", pushId);
            json.put("msgid", msgId);
            json.put("channeltype", type);
            PushReporter.getInstance().reportEvent("receiver_all_outline_push", json.toString());
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.reportAllUnreadMsg exception:"+ Log.getStackTraceString(e));
        }
    }

    /**
     * Static synchronized, so the class-wide lock keeps two batches from running their duplicate
     * checks and saves against each other at the same time.
     */
    public static synchronized void dispacthUnreadMsg(Context context, String type, JSONArray unreadMsg) {
        try {
            JSONArray newMsgs = new JSONArray();
            PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg unreadMsg size:"+unreadMsg.length());
            // The reporter is initialised with the application context before the loop because
            // every entry below reports through it.
            PushReporter.getInstance().init(context.getApplicationContext());
            for (int i = 0; i < unreadMsg.length(); i++) {
                JSONObject jsonMsg;
                try {
                    jsonMsg = new JSONObject(unreadMsg.getString(i));
                } catch (JSONException e) {
                    PushLog.inst().log("NotificationDispatcher.dispacthUnreadMsg parse error at index " + i + ": " + e);
                    // A malformed entry stops the whole loop rather than skipping it: later
                    // entries are dropped, but entries already collected in newMsgs are still
                    // broadcast after the loop.
                    break;
                }

                //report for same quic msg
                long msgId = JsonUtil.getLongFromJsonObject(jsonMsg, "msgid");
                long pushid = JsonUtil.getLongFromJsonObject(jsonMsg, "pushid");
                String title = JsonUtil.getStringFromJsonObject(jsonMsg, "title");
                String desc = JsonUtil.getStringFromJsonObject(jsonMsg, "desc");
                // Reported before the duplicate check, so a message arriving twice is counted on
                // each arrival even though only the first copy is dispatched.
                reportAllUnreadMsg(type, msgId, pushid);

                if (TokenStore.getInstance().isDuplicateMsg(msgId)) {
                    PushLog.inst().log("NotificationDispatcher.reportUnreadMsg from json msgid=" + msgId + ", db has same msgid and fiter the pushmsg.");
                    continue;
                }

                ApmReportTools.reportPushArrival(type);

                String msg = JsonUtil.getStringFromJsonObject(jsonMsg, "payload");
                // The payload gets pushid and msgid folded in so the receiver can read them from
                // the payload itself.
                msg = addPushid(msg, pushid, msgId);

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("msgid", msgId);
                jsonObj.put("payload", msg);
                jsonObj.put("pushid", pushid);
                jsonObj.put("title", title);
                jsonObj.put("text", desc);
                newMsgs.put(jsonObj);
                reportUnreadMsg(context, type, msgId, pushid);

                PushDBHelper.PushRecvMsg pushMsg = new PushDBHelper.PushRecvMsg(msgId,
                        String.valueOf(TokenStore.getInstance().getBindAccount()), type,
                        TokenStore.getInstance().getTokenByType(type));
                // Saving the msgid here is what the duplicate check at the top of the loop relies
                // on for the next copy of the same message.
                TokenStore.getInstance().saveRecvMsg(pushMsg);
            }

            // A batch in which every entry was a duplicate sends no broadcast at all.
            if (newMsgs.length() > 0) {
                PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg has newJsonArray="+newMsgs);
                Intent intent = new Intent(context, YYPushMsgReceiver.class);
                intent.putExtra("ChannelType", type);
                intent.putExtra("unreadMsgJson", newMsgs.toString());
                intent.setPackage(context.getApplicationContext().getPackageName());
                // pushType 1 marks this broadcast as a batch of unread messages, carried as a JSON
                // array string in unreadMsgJson.
                intent.putExtra("pushType", 1);
                context.sendBroadcast(intent);

            } else {
                PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg has no unreadMsg");
            }

        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.dispacthUnreadMsg exception: "+ android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the fetch events first, then a PushMessageArrived event whose properties carry the ids
     * as strings together with the current notification-permission flag.
     */
    public static void reportUnreadMsg(Context context, String type, long msgId, long pushid) {
        reportFetchOutlineUnreadMsgToHiido(context, String.valueOf(pushid), String.valueOf(msgId));
        Property property = new Property();
        property.putString("msgid",  String.valueOf(msgId));
        property.putString("pushid", String.valueOf(pushid));
        property.putString("NotificationPermission", String.valueOf(NotificationUtil.isPermission(context)));
        PushReporter.getInstance().reportNotificationEventToHiido("PushMessageArrived", type, property);
    }

    /**
     * Returns the payload with pushid and msgid added; for example {"a":1} with pushid 5 and msgid
     * 9 gains "pushid":5 and "msgid":9. If msg does not parse as a JSON object, it is returned
     * unchanged.
     */
    public static String addPushid(String msg, long pushid, long msgid) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.put("pushid", pushid);
            jsonObject.put("msgid", msgid);
            return jsonObject.toString();
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.addPushid exception:"+ android.util.Log.getStackTraceString(e));
        }

        return msg;
    }

    /**
     * fetchOutlineMsgReceive is always sent; fetchOutlineMsgShow is sent with the same body only
     * when notification permission is granted. Both bodies tag the message source as quic.
     */
    public static void reportFetchOutlineUnreadMsgToHiido(Context context, String pushid, String msgid) {
        try {
            JSONObject json = new JSONObject();
            json.put("pushid", pushid);
            json.put("msgid", msgid);
            json.put("msgfrom", "quic");
            PushReporter.getInstance().reportEvent("fetchOutlineMsgReceive", json.toString());
            boolean ispermission = NotificationUtil.isPermission(context);
            if (ispermission) {
                PushReporter.getInstance().reportEvent("fetchOutlineMsgShow", json.toString());
            }

        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.reportFetchOutlineUnreadMsgToHiido exception:"+e.toString());
        }
    }

    /**
     * Returns null when the key is absent or when reading it throws JSONException.
     */
    public static Map<String, String> getMapFromJsonObject(JSONObject srcJson, String key) {
        if (srcJson.has(key)) {
            Map<String, String> result = null;

            try {
                result = (Map<String, String>) srcJson.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        return null;
    }

    public static boolean innerDispacthMsg(Context context,String type, JSONObject jsonMsg) {
        try {
            long msgId = JsonUtil.getLongFromJsonObject(jsonMsg, "msgid");

            // A repeated msgid returns false before any reporting or broadcasting happens.
            if (TokenStore.getInstance().isDuplicateMsg(msgId)) {
                PushLog.inst().log(TAG + ".innerDispacthMsg msgid="+msgId+",db has same!");
                return false;
            }

            ApmReportTools.reportPushArrival(type);

            String msg = JsonUtil.getStringFromJsonObject(jsonMsg, "payload");
            long pushid = JsonUtil.getLongFromJsonObject(jsonMsg, "pushid");

            PushDBHelper.PushRecvMsg pushMsg = new PushDBHelper.PushRecvMsg(msgId,
                    String.valueOf(TokenStore.getInstance().getBindAccount()), type,
                    TokenStore.getInstance().getTokenByType(type));
            // The message is recorded before the broadcast, so the next delivery of this msgid is
            // caught by the duplicate check even if a later step fails.
            TokenStore.getInstance().saveRecvMsg(pushMsg);
            try {
                // If an adapter is registered, its getPayload output replaces the payload. If it
                // throws, the error is logged and the original payload is kept.
                IPreMsgAdapter preMsgAdapter = YYPushCallBackManager.getInstance().getPreMsgAdapter();
                if (null != preMsgAdapter) {
                    JSONObject msgJson = new JSONObject(msg);
                    msg = preMsgAdapter.getPayload(msgJson).toString();
                }
            } catch (Throwable e) {
                PushLog.inst().log(TAG + ".innerDispacthMsg IPreMsgAdapter/erro= "+e);
            }

            PushLog.inst().log("NotificationDispatcher.innerDispacthMsg from json msgid="+msgId+", channeltype = "+type);

            Intent intent = new Intent(context, YYPushMsgReceiver.class);
            // Only FCM messages carry MsgData. Its entries are copied into a HashMap because
            // putExtra needs a Serializable value, and the extra is added only when the map is
            // non-empty.
            if (type.equals("FCM")) {
                Map<String, String> msgData = getMapFromJsonObject(jsonMsg, "MsgData");
                HashMap<String, String> fcmMsgData = new HashMap<>();
                if (msgData != null) {
                    for (Map.Entry<String, String> entry : msgData.entrySet()) {
                        fcmMsgData.put(entry.getKey(), entry.getValue());
                    }
                }
                if (fcmMsgData.size() > 0) {
                    PushLog.inst().log("TokenStore.dispacthMsg put msgdata to intent, msgdata:" + fcmMsgData.toString());
                    intent.putExtra("MsgData", fcmMsgData);
                }
            }

            intent.putExtra("ChannelType", type);
            intent.putExtra("payload", msg.getBytes());
            intent.putExtra("MsgID", msgId);
            intent.putExtra("PushID", pushid);
            intent.setPackage(context.getApplicationContext().getPackageName());
            context.sendBroadcast(intent);

            // A mask of -1 skips the statistics report entirely. Mask 4 reports with the UMeng
            // token; every other mask uses the system token.
            int channel = PushChannelType.toMask(type);
            if (channel != -1) {
                String channelToken = null;
                if (channel == 4) {
                    channelToken = TokenStore.getInstance().getUMengToken();
                } else {
                    channelToken = TokenStore.getInstance().getSysToken();
                }

                JSONObject json = new JSONObject();
                json.put("type",channel);
                json.put("msgID", msgId);
                json.put("pushID",pushid);
                // stat 2 marks an arrival, the same code dispatchNotification uses for
                // NotificationArrived.
                json.put("stat", 2);
                json.put("thirdToken", channelToken);
                JSONArray json2 = new JSONArray();
                json2.put(json);

                PushDBHelper db = PushDBHelper.getInstance(context);
                // The statistic is recorded in the local database and also posted over HTTP as a
                // one-element JSON array.
                db.recordReportStatistics(type, msgId, pushid, 2, channelToken);
                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context.getApplicationContext(), json2);
            }

            boolean notificationPermission = NotificationUtil.isPermission(context);
            Property property = new Property();
            property.putString("msgid",  String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushid));
            // unread is false here, which separates directly delivered messages from the batch
            // path.
            property.putString("unread", String.valueOf(false));
            property.putString("NotificationPermission", String.valueOf(notificationPermission));
            PushReporter.getInstance().reportNotificationEventToHiido("PushMessageArrived", type, property);

            // True only when every step above finished without throwing; any exception lands in
            // the catch and yields false.
            return true;

        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.innerDispacthMsg error:"+ android.util.Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * The payload is sent as bytes under NotificationPayload. A null msg throws at getBytes, which
     * is caught and logged, so no broadcast is sent.
     */
    public static void sendBroadcast(Context context,String broadcastType, String type, long msgId, String msg,long pushid,int efoxType) {
        try {
            Intent intent = new Intent(context, YYPushMsgReceiver.class);
            intent.putExtra("PushBroadcastType", broadcastType);
            intent.putExtra("NotificationPayload", msg.getBytes());
            intent.putExtra("MsgID", msgId);
            intent.putExtra("PushID", pushid);
            intent.putExtra("ChannelType", type);
            intent.putExtra("YY_EFOX_TYPE", efoxType);
            intent.setPackage(context.getApplicationContext().getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.sendBroadcast msg (" + msg + ") error: " + e);
        }
    }

    public static void dispatchNotification(Context context,String broadcastType, String type,String pNotificaitonPayload) {
        try {
            JSONObject jsonMsg = new JSONObject(pNotificaitonPayload);
            dispatchNotification(context, broadcastType, type, jsonMsg);
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.dispatchNotification error: " + android.util.Log.getStackTraceString(e));
        }

    }

    /**
     * Passes 0 as the efoxType.
     */
    public static void dispatchNotification(Context context, String broadcastType, String type, JSONObject jsonMsg) {
        dispatchNotification(context, broadcastType, type, jsonMsg, 0);
    }

    public static void dispatchNotification(Context context,String broadcastType, String type,JSONObject jsonMsg, int efoxType) {
        try {
            long msgId = JsonUtil.getLongFromJsonObject(jsonMsg, "msgid");
            String msg = JsonUtil.getStringFromJsonObject(jsonMsg, "payload");
            long pushid = JsonUtil.getLongFromJsonObject(jsonMsg, "pushid");

            // The message is stored only when a token exists for this channel type. There is no
            // duplicate filtering on this path.
            final String tokenByType = TokenStore.getInstance().getTokenByType(type);
            if (null != tokenByType) {
                PushDBHelper.PushRecvMsg pushMsg = new PushDBHelper.PushRecvMsg(msgId, String.valueOf(TokenStore.getInstance().getBindAccount()), type, tokenByType);
                TokenStore.getInstance().saveRecvMsg(pushMsg);
            }

            ApmReportTools.reportPushArrival(type);

            PushLog.inst().log("NotificationDispatcher.dispatchNotification from json msgid="+msgId+", broadcast type = "+broadcastType+", msgtype = "+type);
            sendBroadcast(context, broadcastType, type, msgId, msg, pushid, efoxType);

            int action;
            String event;
            // Any broadcastType other than NotificationArrived is treated as a click: event
            // PushNotificationClicked with stat 4, against PushNotificationArrived with stat 2.
            if (broadcastType.equals("NotificationArrived")) {
                event = "PushNotificationArrived";
                action = 2;
            } else {
                event = "PushNotificationClicked";
                action = 4;
            }

            // Same token choice as innerDispacthMsg: mask 4 uses the UMeng token, other masks the
            // system token, and -1 skips reporting.
            int channel = PushChannelType.toMask(type);
            if (channel != -1) {
                String channelToken = null;
                if (channel == 4) {
                    channelToken = TokenStore.getInstance().getUMengToken();
                } else {
                    channelToken = TokenStore.getInstance().getSysToken();
                }

                JSONObject json = new JSONObject();
                json.put("type",channel);
                json.put("msgID", msgId);
                json.put("pushID",pushid);
                json.put("stat", action);
                json.put("thirdToken", channelToken);
                JSONArray json2 = new JSONArray();
                json2.put(json);

                PushDBHelper db = PushDBHelper.getInstance(context);
                db.recordReportStatistics(type, msgId, pushid, action, channelToken);
                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(context.getApplicationContext(), json2);
            }
            boolean notificationPermission = NotificationUtil.isPermission(context);
            Property property = new Property();
            property.putString("msgid",  String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushid));
            property.putString("unread", String.valueOf(false));
            property.putString("NotificationPermission", String.valueOf(notificationPermission));
            PushReporter.getInstance().reportNotificationEventToHiido(event, type, property);
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.dispatchNotification exception:"+Log.getStackTraceString(e));
        }
    }
}
