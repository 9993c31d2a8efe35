/*
 * Groups a two-state PlayState enum and three callback interfaces. Progress reports the current
 * time and duration, while the state and completion callbacks pass the view itself.
 */
package com.yy.skymedia;

/**
 * Listeners of SkyEditPlayerTextureView.
 */
public class SkyPlayerListener {
    public enum PlayState {
        Pause,
        Playback
    }

    public interface OnProgressListener {
        void onProgress(double currentTime, double duration);
    }

    public interface OnPlayStateListener {
        void onPlayStateChanged(SkyEditPlayerTextureView view, PlayState state);
    }

    public interface OnCompletionListener {
        void onCompletion(SkyEditPlayerTextureView view);
    }
}
