/*
 * Claims pushed intents in the dispatcher chain at priority 99 when they carry a payload, the
 * app's option config enables templates, and TemplateManager recognizes and handles them as
 * template notifications. On success it reports arrival, queues the intent for repush and returns
 * true; every other case returns false, so the intent moves on along the chain.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.repush.RepushManager;

/**
 * Template拦截器
 */
public class TemplateIntercept implements YYPushMsgDispacher.IChainIntercept {
    public static final String TAG = "TemplateIntercept";

    @Override
    public int getPriority() {
        return 99;
    }

    @Override
    public boolean intercept(Intent intent, Context context) {
        if (!intent.hasExtra("payload")) {
            return false;
        }

        if (!AppInfo.instance().getOptConfig().optEnableTemplate) {
            return false;
        }

        if (TemplateManager.getInstance().isTemplateNotification(intent)) {
            // Arrival is reported only when handling succeeds, and a missing MsgID or PushID is
            // sent as 0.
            if (TemplateManager.getInstance().dealWithTemplateNotification(context, intent)) {
                //通知达到率上报中只有“push sdk已收到并进行了评估”
                YYPushMsgDispacher.getInstance().onNotificationArrived(
                        intent.getLongExtra("MsgID", 0L),
                        intent.getLongExtra("PushID", 0L),
                        intent.getByteArrayExtra("payload"),
                        intent.getStringExtra("ChannelType"),
                        context,
                        1);

                // 已处理的模板通知加入补传队列
                RepushManager.getInstance().addMsg(intent);
                return true;
            }
        }

        return false;
    }

}
