/*
 * Does no work of its own: every broadcast goes straight to the shared YYPushMsgDispacher
 * instance, on the receiver's main thread.
 */
package com.yy.pushsvc.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the service's own message broadcasts and runs them through the dispatcher chain. */
public class YYPushMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        YYPushMsgDispacher.getInstance().dispatch(context, intent);
    }
}
