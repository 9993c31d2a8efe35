/*
 * A channel receives init with a lister, an isSupport check per Context and a varargs register
 * call.
 */
package com.yy.pushsvc.register;

import android.content.Context;

/** One push channel (a vendor or the service's own). */
public interface IRegister {
    void init(IAddChannelLister lister);

    boolean isSupport(Context context);

    boolean register(Context context, Object... objs);
}
