/*
 * Defines a binder interface through which a client hands the push service one
 * IPushUnreadCallback. Stub.asInterface returns the local object when the binder lives in the same
 * process, and otherwise wraps it in a Proxy that marshals the call into a one-way transaction. On
 * the receiving side, Stub.onTransact checks the interface token and unwraps the callback binder
 * before calling the implementation. A process-wide default implementation, stored at most once,
 * takes the call when transact reports it was not handled.
 */
package com.yy.pushsvc.services.outline.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushSvcInterface extends IInterface {
    void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IPushSvcInterface {
        public static final String DESCRIPTOR = "com.yy.pushsvc.services.outline.aidl.IPushSvcInterface";
        /**
         * Proxy and onTransact must share this code, or the call falls through to
         * Binder.onTransact.
         */
        public static final int TRANSACTION_setDispacthUnreadMsg = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushSvcInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface yields null for a binder from another process, so a Proxy is
            // built for it. A same-process Stub is returned directly, and its calls skip
            // marshalling.
            if (iin == null || !(iin instanceof IPushSvcInterface)) {
                return new Proxy(obj);
            }
            return (IPushSvcInterface) iin;
        }

        public static IPushSvcInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IPushSvcInterface impl) {
            // Only the first non-null implementation is stored; later calls return false and leave
            // it in place.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setDispacthUnreadMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is turned back into an
                    // IPushUnreadCallback, which is a Proxy when it came from another process. No
                    // reply is written because the call is one-way.
                    this.setDispacthUnreadMsg(
                        IPushUnreadCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IPushSvcInterface {
            public static IPushSvcInterface sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // FLAG_ONEWAY with a null reply parcel makes the call return without waiting
                    // for the remote side, so an exception thrown there never reaches this caller.
                    boolean status = mRemote.transact(Stub.TRANSACTION_setDispacthUnreadMsg, data, null,
                        IBinder.FLAG_ONEWAY);
                    // fall back to the local default implementation when the remote call was not handled
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setDispacthUnreadMsg(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    class Default implements IPushSvcInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void setDispacthUnreadMsg(IPushUnreadCallback callback) throws RemoteException {
        }
    }
}
