/*
 * A Java handle on a native list of input items addressed by mNativeAddress, with each method
 * forwarding to one native call. Lookups by name or index may return null, and no default is
 * substituted the way SkyInputItem's getters do.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final public class SkyInputList {
    public void commit() {
        native_commit(mNativeAddress);
    }

    public void ensureNumber(int number) {
        native_ensureNumber(mNativeAddress, number);
    }

    @Nullable
    public SkyInputItem findItemByName(@NonNull String name) {
        return native_findItemByName(mNativeAddress, name);
    }

    @Nullable
    public SkyInputItem getItemAt(int index) {
        return native_getItemAt(mNativeAddress, index);
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    public int numberOfItems() {
        return native_numberOfItems(mNativeAddress);
    }

    /**
     * Starts at 0, like SkyInputItem's address field, and is passed to native code as is.
     */
    public long mNativeAddress =  0;

    public static native void native_commit(long address);
    public static native void native_ensureNumber(long address, int number);
    public native static SkyInputItem native_findItemByName(long address, String name);
    public native static SkyInputItem native_getItemAt(long address, int index);
    public static native int native_numberOfItems(long address);
}
