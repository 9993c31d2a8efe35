// Stand-in for the heytap (OPPO) push SDK's message service (not served): intents that carry a
// message's "type" and "content" are handed to the matching processMessage, as the vendor's
// service does.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            String content = intent.getStringExtra("content");
            String type = intent.getStringExtra("type");
            if ("command".equals(type)) {
                processMessage(this, new CommandMessage(content, intent.getIntExtra("command", 0), intent.getStringExtra("params")));
            } else if ("app".equals(type)) {
                processMessage(this, new AppMessage(content));
            } else {
                processMessage(this, new SptDataMessage(content));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage appMessage) {
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
    }
}
