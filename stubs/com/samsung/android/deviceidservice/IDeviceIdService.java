// Stand-in for Samsung's device id service AIDL interface (a device service, not served): a
// binder that is not this interface gives null.
package com.samsung.android.deviceidservice;

import android.os.IBinder;
import android.os.IInterface;

public interface IDeviceIdService extends IInterface {

    abstract class Stub {
        static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

        public static IDeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where generated AIDL code would wrap
            // it in a proxy.
            return local instanceof IDeviceIdService ? (IDeviceIdService) local : null;
        }
    }
}
