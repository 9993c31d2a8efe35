/*
 * Subclasses store their native handle in mNativeAddress; SkyExportTask sets it back to 0 after
 * destory.
 */
package com.yy.skymedia;

/**
 * Base of the Java objects that stand for a native SkyMedia object; 0 means none exists.
 */
public class SkyObject {
    protected long mNativeAddress = 0;

    public long getNativeAddress() {
        return mNativeAddress;
    }
}
