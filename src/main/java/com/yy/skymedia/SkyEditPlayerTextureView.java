/*
 * A TextureView that shows a SkyMediaPlayer's output and exposes its playback controls. Each
 * constructor creates the player and registers the view as its own SurfaceTextureListener, so the
 * surface lifecycle drives the player: a new SurfaceTexture is wrapped in a Surface and handed
 * over, and size changes and destruction are passed on. Player events reach the three public
 * listeners through mOnPlayerListener, which attachTimeline hands to the player. destroy releases
 * the player and sets it to null.
 */
package com.yy.skymedia;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class SkyEditPlayerTextureView extends TextureView implements TextureView.SurfaceTextureListener, SkyAppStateListener {

    public final static String TAG = SkyEditPlayerTextureView.class.getSimpleName();

    /**
     * Each may be null; the callbacks check before calling, so events with no listener set are
     * dropped.
     */
    public SkyPlayerListener.OnProgressListener onProgressListener = null;
    public SkyPlayerListener.OnPlayStateListener onPlayStateListener = null;
    public SkyPlayerListener.OnCompletionListener onCompletionListener = null;

    // Player Backend
    public SkyMediaPlayer mPlayer = null;
    /**
     * Set only when onPause really stopped playback, so onResume restarts playback that it paused,
     * not playback that was already paused.
     */
    public boolean mIsPausedForBackground = false;

    public SkyMediaPlayer.OnPlayerListener mOnPlayerListener = new SkyMediaPlayer.OnPlayerListener() {
        @Override
        public void onPlayProgress(SkyMediaPlayer player, double currentTime, double duration) {
            if (onProgressListener != null) {
                onProgressListener.onProgress(currentTime, duration);
            }
        }

        @Override
        public void onPlayFinish(SkyMediaPlayer player) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(SkyEditPlayerTextureView.this);
            }
        }

        @Override
        public void onRenderFrameFinish(SkyMediaPlayer player) {
            
        }

        @Override
        public void onPlayStateChanged(SkyMediaPlayer player, SkyMediaPlayer.PlayState oldState, SkyMediaPlayer.PlayState newState) {
            if (onPlayStateListener != null) {
                // Starts as Pause, so any new state other than Playback is reported as Pause.
                SkyPlayerListener.PlayState state = SkyPlayerListener.PlayState.Pause;
                switch (newState) {
                    case Pause:
                        state = SkyPlayerListener.PlayState.Pause;
                        break;
                    case Playback:
                        state = SkyPlayerListener.PlayState.Playback;
                        break;
                }
                onPlayStateListener.onPlayStateChanged(SkyEditPlayerTextureView.this, state);
            }
        }
    };

    public SkyEditPlayerTextureView(Context context) {
        this(context, null);
    }

    public SkyEditPlayerTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SkyEditPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The player exists before the listener is registered, so surface callbacks find it.
        mPlayer = new SkyMediaPlayer();
        this.setSurfaceTextureListener(this);
    }

    /**
     * Same setup as the three-argument constructor; limited to API 21 and up because the
     * four-argument super constructor is.
     */
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public SkyEditPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mPlayer = new SkyMediaPlayer();
        this.setSurfaceTextureListener(this);
    }

    /**
     * 绑定时间线，播放回调通过 mOnPlayerListener 分发
     *
     * Param:  SkyTimeline
     *         时间线
     */
    public void attachTimeline(@NonNull SkyTimeline timeline) {
        mPlayer.attachTimeline(timeline, mOnPlayerListener);
    }

    public void detachTimeline() {
        mPlayer.detachTimeline();
    }

    public void play() {
        mPlayer.play();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void pause() {
        mPlayer.pause();
    }

    /**
     * 设置循环次数
     *
     * Param: int
     *        次数
     * return: void
     */
    public void setNumberOfLoops(int loops) {
        mPlayer.setNumberOfLoops(loops);
    }

    /**
     * seek
     *
     * Param:  double
     *         时间戳|
     */
    public void seek(double timestamp, boolean isRandom) {
        mPlayer.seek(timestamp, isRandom);
    }

    public void seek(double timestamp) {
        seek(timestamp, true);
    }

    /**
     * 设置播放范围。播放进度将被该范围限制。
     *
     * Param:  SkyTimeRange
     *         播放范围
     */
    public void setPlayRange(@NonNull SkyTimeRange range) {
        mPlayer.setPlayRange(range);
    }

    public double getCurrentTime() {
        return mPlayer.getCurrentTime();
    }

    /***
     * android 生命周期监听
     */
    @Override
    public void onPause() {
        // The null check makes this a no-op after destroy; a player that is not playing is left
        // alone.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mIsPausedForBackground = true;
        }
    }

    @Override
    public void onResume() {
        if (mPlayer != null && mIsPausedForBackground) {
            mPlayer.play();
            mIsPausedForBackground = false;
        }
    }

    @Override
    public void onDestroy() {

    }

    /***
     * surface 信息回调
     *
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        SkyLog.info(TAG, "onSurfaceTextureAvailable");
        if (surface != null) {
            // A new Surface is wrapped each time the texture becomes available, and the view keeps
            // no reference to it.
            Surface playerSurface = new Surface(surface);
            if (mPlayer != null) {
                mPlayer.surfaceChanged(playerSurface, width, height);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        SkyLog.info(TAG, "onSurfaceTextureSizeChanged, " + width + ", " + height);
        // Passes on only the new size; the Surface handed over earlier stays the same.
        if (mPlayer != null) {
            mPlayer.surfaceSizeChanged(width, height);
        }
    }

    /**
     * The player is told the surface is gone, and returning true lets the TextureView release the
     * SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            mPlayer.surfaceDestroyed();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /***
     * 销毁播放器
     *
     */
    public void destroy() {
        // Call once: mPlayer becomes null, so lifecycle and surface callbacks then do nothing,
        // while the playback control methods here have no player to call.
        mPlayer.destroy();
        mPlayer = null;
    }

}
