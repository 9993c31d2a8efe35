/*
 * A Java handle on a native input item, identified by mNativeAddress, which every method passes to
 * a matching native call. The object-returning getters replace a null native result with a
 * default, so callers get no null. The defaults are a new SkyRect, SkyTransform2D or SkyResource,
 * an empty name, or a time range of (0.0, -1.0). Setters forward their arguments unchanged.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

final public class SkyInputItem {
    @NonNull
    public SkyRect getCropRect() {
        SkyRect crop_rect = native_getCropRect(mNativeAddress);
        return crop_rect != null ? crop_rect : new SkyRect();
    }

    @NonNull
    public SkyTransform2D getCropTransform() {
        SkyTransform2D crop_transform = native_getCropTransform(mNativeAddress);
        return crop_transform != null ? crop_transform : new SkyTransform2D();
    }

    @NonNull
    public String getName() {
        String name = native_getName(mNativeAddress);
        return name != null ? name : "";
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    @NonNull
    public SkyResource getResource() {
        SkyResource resource = native_getResource(mNativeAddress);
        return resource != null ? resource : new SkyResource();
    }

    @NonNull
    public SkyTimeRange getTrimRange() {
        SkyTimeRange trim_range = native_getTrimRange(mNativeAddress);
        return trim_range != null ? trim_range : new SkyTimeRange(0.0, -1.0);
    }

    public void resize(int width, int height, int content_mode) {
        native_resize(mNativeAddress, width, height, content_mode);
    }

    public void setAsBackground() {
        native_setAsBackground(mNativeAddress);
    }

    /**
     * The resource and its source range go to native code in a single call, so both are set
     * together.
     */
    public void setAsResource(@NonNull final SkyResource resource, @NonNull final SkyTimeRange source_range) {
        native_setAsResource(mNativeAddress, resource, source_range);
    }

    public void setAsUser() {
        native_setAsUser(mNativeAddress);
    }

    public void setCropRect(@NonNull final SkyRect crop_rect) {
        native_setCropRect(mNativeAddress, crop_rect);
    }

    public void setCropTransform(@NonNull final SkyTransform2D transform) {
        native_setCropTransform(mNativeAddress, transform);
    }

    public void setName(@NonNull final String name) {
        native_setName(mNativeAddress, name);
    }

    /**
     * Starts at 0; every method hands it unchanged to native code, so the item acts on whatever
     * native object this address was set to.
     */
    public long mNativeAddress =  0;

    public static native SkyRect native_getCropRect(long address);
    /**
     * Declared as an instance native, unlike most of its neighbours, so the native side also
     * receives this Java object; native_getTrimRange and native_setCropTransform take the same
     * form.
     */
    private native SkyTransform2D native_getCropTransform(long address);
    public native static String native_getName(long address);
    public native static SkyResource native_getResource(long address);
    private native SkyTimeRange native_getTrimRange(long address);
    public native static void native_resize(long address, int width, int height, int content_mode);
    public native static void native_setAsBackground(long address);
    public native static void native_setAsResource(long address, final SkyResource resource, final SkyTimeRange source_range);
    public native static void native_setAsUser(long address);
    public native static void native_setCropRect(long address, final SkyRect crop_rect);
    private native void native_setCropTransform(long address, final SkyTransform2D transform);
    public native static void native_setName(long address, final String name);
}
