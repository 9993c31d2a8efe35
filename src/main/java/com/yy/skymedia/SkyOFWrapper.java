/*
 * Java front for a native object whose handle is mNativeAddress. Parameters, avatar info and face
 * data are turned into JSON with Gson and passed to native calls, and parameter reads are parsed
 * back from JSON. Messages can be sent at once or with a begin time, and a SkyOFMessageCallback
 * can be registered with the native side. mNativeAddress has to hold a valid handle before any
 * method is called.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.bralevex.Venus;

public final class SkyOFWrapper {

    /**
     * Gson uses the field names as JSON keys; every field starts as an empty string rather than
     * null.
     */
    static public class AvatarInfo {
        @NonNull
        public String imagePath = "";
        @NonNull
        public String modelPath = "";
        @NonNull
        public String outputFilePath = "";
    }

    public long getNativeAddress() {
        return mNativeAddress;
    }

    public void setNeedsUpdateDuration(boolean value) {
        native_setNeedsUpdateDuration(mNativeAddress, value);
    }

    /**
     * A null string from native gives null. Otherwise Gson parses into generic types: JSON numbers
     * come back as Double, objects as maps and arrays as lists.
     */
    @Nullable
    public Object getOFParam(String name) {
        String jsonString = native_getOFParam(mNativeAddress, name);

        if (jsonString != null){
            return new Gson().fromJson(jsonString, Object.class);
        }
        return null;
    }

    /**
     * A new Gson is built on every call; the value is serialised by reflection over its fields.
     */
    public void setOFParam(String name, @NonNull Object value) {
        final Gson gson = new Gson();
        String jsonString = gson.toJson(value);
        native_setOFParam(mNativeAddress, name, jsonString);
    }

    public void setAvatarInfo(@NonNull AvatarInfo avatarInfo) {
        final Gson gson = new Gson();
        String jsonString = gson.toJson(avatarInfo);
        native_setAvatarInfo(mNativeAddress, jsonString);
    }

    public void setFaceFrameDataArray(@NonNull Venus.VN_FaceFrameDataArr array) {
        final Gson gson = new Gson();
        String jsonString = gson.toJson(array);
        native_setFaceFrameDataArray(mNativeAddress, jsonString);
    }

    public void sendMessage(@NonNull String message) {
        native_sendMessage(mNativeAddress, message);
    }

    public void sendTimedMessage(double beginTime, @NonNull String message) {
        native_sendTimedMessage(mNativeAddress, beginTime, message);
    }

    public void removeAllMessages() {
        native_removeAllMessages(mNativeAddress);
    }

    public void setMessageCallback(@NonNull SkyOFMessageCallback messageCallback) {
        native_setMessageCallback(mNativeAddress, messageCallback);
    }

    private native void native_setNeedsUpdateDuration(long nativeAddress, boolean value);
    private native String native_getOFParam(long nativeAddress, String name);
    private native void native_setOFParam(long nativeAddress, String name, String jsonString);
    private native void native_setAvatarInfo(long nativeAddress, String jsonString);
    private native void native_setFaceFrameDataArray(long nativeAddress, String jsonString);
    private native void native_sendMessage(long nativeAddress, String message);
    private native void native_sendTimedMessage(long nativeAddress, double beginTime, String message);
    private native void native_removeAllMessages(long nativeAddress);
    private native void native_setMessageCallback(long nativeAddress, SkyOFMessageCallback messageCallback);

    /**
     * Handle of the native object, passed as the first argument of every native call.
     */
    public long mNativeAddress;
}
