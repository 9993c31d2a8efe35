/*
 * A SurfaceView that shows a SkyMediaPlayer's output and exposes its playback controls. It
 * registers itself as its own holder's callback and keeps the holder from surfaceCreated. On each
 * surfaceChanged it hands that holder's surface and size to the player, and it tells the player
 * before dropping the holder on surfaceDestroyed. Control calls go straight to the player, while
 * player events come back through an inner listener given to attachTimeline and are relayed to
 * whichever public listeners are set.
 */
package com.yy.skymedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

public class SkyEditPlayerView extends SurfaceView
    implements SurfaceHolder.Callback, SkyAppStateListener {
    static {
        System.loadLibrary("skycore");
    }

    public interface OnCompletionListener {
        void onCompletion(final SkyEditPlayerView player);
    }

    public enum PlayState {
        Pause,
        Playback,
    }

    public interface OnPlayStateListener {
        void onPlayStateChanged(final SkyEditPlayerView player, final PlayState state);
    }

    public interface OnProgressListener {
        void onProgress(final double cur_time, final double total_time);
    }

    public interface OnSurfaceHolderCallback {
        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
        void surfaceCreated(SurfaceHolder holder);
        void surfaceDestroyed(SurfaceHolder holder);
    }

    public SkyEditPlayerView(Context context) {
        this(context, null);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with style 0, so the holder callback is added
        // exactly once.
        this(context, attrs, 0);
    }
    public SkyEditPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this registration the surface callbacks never fire and the player is never given
        // a surface; field initialisers such as mPlayer have already run by this point.
        getHolder().addCallback(this);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Registers the callback itself because this constructor does not chain through the
        // three-argument one.
        getHolder().addCallback(this);
    }

    /**
     * Passes mOnPlayerListener with the timeline; in this class that listener is the only route by
     * which completion, progress and state events reach the view's public listeners.
     */
    public void attachTimeline(@NonNull final SkyTimeline timeline) {
        mPlayer.attachTimeline(timeline, mOnPlayerListener);
    }

    /**
     * Releases the player and drops the reference; afterwards onPause and the surface callbacks
     * see null and leave the player alone.
     */
    public void destroy() {
        mPlayer.destroy();
        mPlayer = null;
    }

    public void detachTimeline() {
        mPlayer.detachTimeline();
    }

    public double getCurrentTime() {
        return mPlayer.getCurrentTime();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        // Pauses only a playing player and records that the pause came from going to the
        // background, so onResume restarts it; a player the user had already paused stays paused.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mIsPausedForBackground = true;
        }
    }

    @Override
    public void onResume() {
        // Resumes only if onPause paused it, clearing the flag first so a second resume does not
        // play again.
        if (mIsPausedForBackground) {
            mIsPausedForBackground = false;
            mPlayer.play();
        }
    }

    public void pause() {
        mPlayer.pause();
    }

    public void play() {
        mPlayer.play();
    }

    public void reset() {
        mPlayer.reset();
    }

    public void seek(double seconds) {
        this.seek(seconds, true);
    }

    public void seek(double seconds, boolean sync) {
        mPlayer.seek(seconds, sync);
    }

    public void setNumberOfLoops(int number_of_loops) {
        mPlayer.setNumberOfLoops(number_of_loops);
    }

    public void setPlayRange(@NonNull final SkyTimeRange timeRange) {
        mPlayer.setPlayRange(timeRange);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        SkyLog.info(TAG, "surfaceChanged");
        // The surface comes from the holder stored in surfaceCreated rather than the argument, so
        // nothing reaches the player before a surface was created.
        if (mSurfaceHolder != null) {
            Surface surface = mSurfaceHolder.getSurface();
            if (mPlayer != null) {
                mPlayer.surfaceChanged(surface, width, height);
            }
        }
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SkyLog.info(TAG, "surfaceCreated");
        // Only stores the holder; the player first gets the surface on the surfaceChanged that
        // follows.
        mSurfaceHolder = holder;
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SkyLog.info(TAG, "surfaceDestroyed");
        // The player is told before the host callback and before the holder is cleared, so it can
        // stop drawing while the surface still exists.
        if (mPlayer != null) {
            mPlayer.surfaceDestroyed();
        }
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceDestroyed(holder);
        }
        mSurfaceHolder = null;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public static final String TAG = SkyEditPlayerView.class.getSimpleName();

    // callbacks
    public boolean mIsPausedForBackground = false;
    public OnCompletionListener onCompletionListener = null;
    public OnPlayStateListener onPlayStateListener = null;
    public OnProgressListener onProgressListener = null;
    public OnSurfaceHolderCallback onSurfaceHolderCallback = null;
    // objects
    public SkyMediaPlayer mPlayer = new SkyMediaPlayer();
    public SurfaceHolder mSurfaceHolder = null;

    // listeners
    public SkyMediaPlayer.OnPlayerListener mOnPlayerListener = new SkyMediaPlayer.OnPlayerListener() {
        @Override
        public void onPlayFinish(SkyMediaPlayer player) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(SkyEditPlayerView.this);
            }
        }

        @Override
        public void onPlayProgress(SkyMediaPlayer player, double cur_time, double total_time) {
            if (onProgressListener != null) {
                onProgressListener.onProgress(cur_time, total_time);
            }
        }

        @Override
        public void onPlayStateChanged(SkyMediaPlayer player, SkyMediaPlayer.PlayState old_state, SkyMediaPlayer.PlayState new_state) {
            if (onPlayStateListener != null) {
                // Starts at Pause, so any player state other than Playback is reported as Pause.
                PlayState state = PlayState.Pause;
                switch (new_state) {
                    case Pause:
                        state = PlayState.Pause;
                        break;
                    case Playback:
                        state = PlayState.Playback;
                        break;
                }
                onPlayStateListener.onPlayStateChanged(SkyEditPlayerView.this, state);
            }
        }

        @Override
        public void onRenderFrameFinish(SkyMediaPlayer player) {

        }
    };
}
