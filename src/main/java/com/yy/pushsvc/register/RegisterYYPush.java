/*
 * Registers the yypush channel, which reports itself supported on every device and hands
 * registration to YYTokenLoginHttp.
 */
package com.yy.pushsvc.register;

import android.content.Context;

import com.yy.pushsvc.services.report.YYTokenLoginHttp;

public class RegisterYYPush implements IRegister {

    public static final String TAG = "RegisterYYPush";
    public static IRegister instance = null;

    public static IRegister getInstance() {
        if (instance == null) {
            synchronized (RegisterYYPush.class) {
                if (instance == null) {
                    instance = new RegisterYYPush();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(IAddChannelLister lister) {
        lister.addChannel("yypush", this);
    }

    @Override
    public boolean register(Context context, Object... objs) {
        // The true result does not depend on this call. Nothing here catches an exception from it,
        // so one would reach the caller.
        YYTokenLoginHttp.getInstance().registerYYPush(context);
        return true;
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }
}
