/*
 * Holds one process-wide set of cancel listeners and passes each cancel payload, which may be
 * null, to all of them in registration order.
 */
package com.yy.pushsvc.receiver;

import androidx.annotation.Keep;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class EFoxCustomCancelManager {
    public static final EFoxCustomCancelManager instance = new EFoxCustomCancelManager();

    public static EFoxCustomCancelManager getInstance() {
        return instance;
    }

    public void clear() {
        listeners.clear();
    }

    public void onCancel(@Nullable String payload) {
        for (OnCancelListener l : listeners) {
            l.onCancel(payload);
        }
    }

    /**
     * The copy-on-write list lets onCancel iterate over a snapshot while listeners register or
     * unregister on other threads.
     */
    public final List<OnCancelListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Skips a listener that is already present by equals, so each listener is called once per
     * cancel.
     */
    public void registerListener(OnCancelListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean unRegisterListener(OnCancelListener listener) {
        return listeners.remove(listener);
    }

    @Keep
    public interface OnCancelListener {

        void onCancel(@Nullable String payload);

    }

}
