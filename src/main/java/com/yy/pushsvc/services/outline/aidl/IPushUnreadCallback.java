/*
 * Defines the binder callback the push service uses to pass a topic string back and to ask whether
 * an activity is in the foreground. A caller gets it through Stub.asInterface, receiving either
 * the same-process object or a Proxy. Proxy writes the interface token and arguments into a
 * parcel, performs a blocking transaction and reads the reply. Stub.onTransact reads them back in
 * the same order, calls the implementation, and writes an exception header plus any result. When a
 * transaction is not handled, a default implementation registered once through setDefaultImpl
 * answers instead.
 */
package com.yy.pushsvc.services.outline.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushUnreadCallback extends IInterface {
    void callback(String topic) throws RemoteException;

    boolean isActivityFrontGround() throws RemoteException;

    public static abstract class Stub extends Binder implements IPushUnreadCallback {
        public static final String DESCRIPTOR = "com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback";
        public static final int TRANSACTION_callback = 1;
        /**
         * Codes 1 and 2 select the method in onTransact; a code matching neither is passed on to
         * Binder.onTransact.
         */
        public static final int TRANSACTION_isActivityFrontGround = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushUnreadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IPushUnreadCallback)) {
                return new Stub.Proxy(obj);
            }
            return (IPushUnreadCallback) iin;
        }

        public static IPushUnreadCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IPushUnreadCallback impl) {
            // As with the service interface, the first non-null implementation wins and is never
            // replaced afterwards.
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
                case TRANSACTION_callback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.callback(data.readString());
                    // writeNoException puts the status header that the Proxy's readException
                    // consumes before any result is read.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isActivityFrontGround: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isActivityFrontGround();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the Proxy maps
                    // any non-zero value back to true.
                    reply.writeInt((result ? 1 : 0));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IPushUnreadCallback {
            public static IPushUnreadCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isActivityFrontGround() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits until the reply parcel is
                    // filled.
                    boolean status = mRemote.transact(Stub.TRANSACTION_isActivityFrontGround, data, reply, 0);
                    // fall back to the local default implementation when the remote call was not handled
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isActivityFrontGround();
                    }
                    // readException rethrows an exception the remote side reported. It must run
                    // before readInt, since the header precedes the result in the reply.
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // through the default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void callback(String topic) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(topic);
                    boolean status = mRemote.transact(Stub.TRANSACTION_callback, data, reply, 0);
                    // fall back to the local default implementation when the remote call was not handled
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().callback(topic);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

    }

    /**
     * A no-op implementation that answers false and has no binder; its type fits setDefaultImpl.
     */
    class Default implements IPushUnreadCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void callback(String topic) throws RemoteException {
        }

        @Override
        public boolean isActivityFrontGround() throws RemoteException {
            return false;
        }
    }
}
