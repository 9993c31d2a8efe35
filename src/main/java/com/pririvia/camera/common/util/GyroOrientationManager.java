/*
 * Turns device orientation sensor readings into one of four quarter-turn rotations and tells
 * registered callbacks when that rotation changes. One shared instance comes from singletonHolder.
 * Callers enable the sensor listener while they need updates and disable it afterwards. Callbacks
 * get no value, so they read the new rotation through getOrientation.
 */
package com.pririvia.camera.common.util;

import android.view.OrientationEventListener;

import com.pririvia.camera.base.app.RuntimeContext;

import app.lazy.LazyValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 陀螺仪发方向的 sensor
 */
public class GyroOrientationManager {
    /**
     * Builds the manager on the first get; getInstance passes null because create ignores its
     * argument.
     */
    public static final LazyValue<GyroOrientationManager, Void> singletonHolder = new LazyValue<GyroOrientationManager, Void>() {
        @Override
        public GyroOrientationManager create(Void args) {
            return new GyroOrientationManager();
        }
    };

    public interface OrientationCallback {
        void onChanged();
    }

    public static GyroOrientationManager getInstance() {
        return singletonHolder.get(null);
    }

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface GyroOrientation {
        int ROTATION_0 = 0;
        int ROTATION_90 = 90;
        int ROTATION_180 = 180;
        int ROTATION_270 = 270;
    }
    /**
     * Last rounded rotation, 0, 90, 180 or 270; only the sensor listener below writes it.
     */
    public int orientation = GyroOrientation.ROTATION_0;
    public ConcurrentHashMap<Integer, OrientationCallback> listeners = new ConcurrentHashMap<>();

    public OrientationEventListener orientationListener = new OrientationEventListener(RuntimeContext.getAppContext()) {
        @Override
        public void onOrientationChanged(int paramAnonymousInt) {
            // -1 is the listener's unknown reading, such as a device lying flat, so the last
            // rotation is kept.
            if (paramAnonymousInt == -1){
                return;
            }
            // Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives 360,
            // which wraps to 0.
            int fixOrientation =(((paramAnonymousInt + 45) / 90) * 90) % 360;
            // Callbacks fire only when the quarter turn changes, not on every sensor reading.
            if (fixOrientation != orientation){
                orientation = fixOrientation;
                // 发个回调去提醒下
                if (listeners != null && listeners.size() > 0){
                    for (OrientationCallback callback : listeners.values()){
                        callback.onChanged();
                    }
                }
            }
        }
    };

    public GyroOrientationManager(){}

    /**
     * 不使用时需要 disable
     */
    public void disable(){
        // Does nothing when the device cannot detect orientation, so callers need no check of
        // their own.
        if (orientationListener != null && orientationListener.canDetectOrientation()){
            orientationListener.disable();
        }
    }

    /**
     * 使用时需要 enable
     */
    public void enable(){
        if (orientationListener != null && orientationListener.canDetectOrientation()){
            orientationListener.enable();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public  void addListener(OrientationCallback callback){
        if (callback != null){
            // Keyed by hashCode, so a callback with the same hashCode replaces the earlier entry.
            listeners.put(callback.hashCode(), callback);
        }
    }

    public void removeListener(OrientationCallback callback){
        if (callback != null){
            // 以 hashCode 为 key 存放，删除时也用同样的 key
            listeners.remove(callback.hashCode());
        }
    }
}
