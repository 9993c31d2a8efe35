/*
 * Subclasses the OPPO (HeyTap) SDK PushService and overrides its processMessage variants for
 * AppMessage, SptDataMessage and CommandMessage. Each override first passes the message to the
 * superclass, so the SDK's own handling is kept.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushOppoMsgService extends PushService {

    public static final String TAG = "PushOppoMsgService";

    /**
     * Android creates services declared in the manifest through a public no-argument constructor.
     */
    public PushOppoMsgService() {
        super();
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        String msg = "processMessage, AppMessage:" + appMessage.getContent();
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        String msg = "processMessage, SptDataMessage:" + sptDataMessage.getContent();
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        String msg = "processMessage, CommandMessage:" + commandMessage.getContent() + ", command:" + commandMessage.getCommand() + ",params = " + commandMessage.getParams();
    }
}
