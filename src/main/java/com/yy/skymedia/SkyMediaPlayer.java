/*
 * Plays a SkyTimeline onto an Android Surface. Public calls from any thread post work to a Handler
 * on the timeline's GL thread. That handler's callback creates and destroys a native renderer,
 * draws single frames and runs a frame loop that reschedules itself. A second handler,
 * mEventHandler, carries state, progress, completion and frame-rendered events back to the
 * OnPlayerListener. attachTimeline has to run before play, seek or the surface calls can do
 * anything, and frames are drawn only while mSurfaceBindFlag is set by bindSurface. The timeline
 * calls back through timelineNeedsDisplay so a paused view can be redrawn after its content
 * changes.
 */
package com.yy.skymedia;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public class SkyMediaPlayer implements SkyTimeline.OnTimelineEventListener {

    public static final String TAG = "SkyMediaPlayer";

    public enum PlayState {
        Pause,
        Playback,
    }

    public interface OnPlayerListener {
        void onPlayStateChanged(SkyMediaPlayer player, PlayState oldState, PlayState newState);
        void onPlayProgress(SkyMediaPlayer player, double progress, double duration);
        void onPlayFinish(SkyMediaPlayer player);
        void onRenderFrameFinish(SkyMediaPlayer player);
    }

    /**
     * Target rate of the playback loop: 1000 / 30 truncates to a 33 ms budget between MSG_PLAYBACK
     * ticks, and the same rate is passed to the native renderer when it is created.
     */
    public static final double kFrameRate = 30.0;

    /**
     * Codes for mEventHandler only; they are kept apart from the MSG_* codes handled on the GL
     * thread.
     */
    public static final int PLAYER_EVENT_STATE_CHANGED = 0x100;
    public static final int PLAYER_EVENT_PROGRESS_CHANGED = 0x101;
    public static final int PLAYER_EVENT_PLAY_COMPLETE = 0x102;
    public static final int PLAYER_EVENT_RENDER_FINISH = 0x103;

    public PlayState mPlayState = PlayState.Pause;

    /**
     * mLoopCount 0 means loop forever; a positive value is the number of passes, and mLoopIndex
     * counts the passes that have already wrapped back to the range start.
     */
    public int mLoopCount = 0;
    public int mLoopIndex = 0;

    public Surface mSurface;
    public int mSurfaceWidth;
    public int mSurfaceHeight;

    /**
     * Seconds of playback accumulated since the last progress event; loopInternal sends progress
     * once this reaches 0.16 s.
     */
    public double mNotifyProgressTime = 0.0;

    /**
     * Wall-clock milliseconds of the previous loop tick, used to compute the elapsed time handed
     * to the renderer.
     */
    public long mLastRenderTime = 0;

    /**
     * Native renderer handle, 0 while none exists; it is only created and destroyed inside
     * mCallback on the GL thread.
     */
    public long mNativeRender = 0;

    public static final int MSG_CREATE_RENDER = 1;
    public static final int MSG_PLAYBACK = 2;
    public static final int MSG_RENDER_LAST_FRAME = 3;
    public static final int MSG_DESTORY_RENDER = 4;

    /**
     * With 1 the end of playback is the timeline's video duration; any other value uses its
     * overall duration.
     */
    public int mDurationMode = 1;
    public boolean mAutoRedrawWhenTimelineChanged = true;

    /**
     * Set by bindSurface; while false, mCallback ignores every message, so queued create, draw and
     * loop work does nothing.
     */
    public AtomicBoolean mSurfaceBindFlag = new AtomicBoolean(false);
    public SkyTimeline mTimeline = null;
    /**
     * An end time below zero means play to the end of the timeline, as resolved in loopInternal.
     */
    public SkyTimeRange mPlayTimeRange = new SkyTimeRange(0, -1);
    public Handler mHandler = null;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the player, and listener callbacks run on that thread.
     */
    public EventHandler mEventHandler = new EventHandler();
    public OnPlayerListener onPlayerListener = null;

    /**
     * When a timeline is already attached, the call is re-posted to the GL thread and retried
     * there only if a pending detach has cleared mTimeline by then; otherwise the new attach is
     * dropped.
     */
    public void attachTimeline(final SkyTimeline timeline, OnPlayerListener listener) {

        if (mHandler != null) {
            SkyLog.info(TAG, "attachTimeline delay, mHandler.message is not empty");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTimeline == null) {
                        attachTimeline(timeline, listener);
                    }
                }
            });

            return;
        }

        mTimeline = timeline;
        onPlayerListener = listener;
        mTimeline.addListener(this);
        // Player messages run on the timeline's GL thread looper, so the renderer and all EGL
        // calls stay on one thread.
        mHandler = new Handler(mTimeline.getGlThread().getLooper(), mCallback);
        // Binds at once if surfaceChanged stored a surface before the timeline was attached.
        bindSurface();

        SkyLog.info(TAG, "attachTimeline complate");
    }

    /**
     * The fields are cleared in a runnable queued behind the destroy-render message, so the GL
     * thread finishes that work before mHandler and mTimeline become null.
     */
    public void detachTimeline() {

        if (this.mTimeline == null) {
            return;
        }

        this.unbindSurface();

        this.mTimeline.removeListener(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTimeline = null;
                onPlayerListener = null;
                mHandler = null;
                SkyLog.info(TAG, "detachTimeline complate");
            }
        });
    }

    /**
     * Drops queued loop ticks and redraws, then queues MSG_DESTORY_RENDER with the export task
     * paused around it; mSurfaceBindFlag is cleared later on the GL thread when the destroy
     * message runs.
     */
    public void unbindSurface() {

        if (mHandler != null) {
            mHandler.removeMessages(MSG_PLAYBACK);
            mHandler.removeMessages(MSG_RENDER_LAST_FRAME);
            mTimeline.tryPauseExportTask();
            mHandler.sendEmptyMessage(MSG_DESTORY_RENDER);
            mTimeline.resumeCurrentExportTask();
        }

        SkyLog.info(TAG, "unbindSurface complate");
    }

    public void surfaceChanged(Surface surface, int width, int height) {
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
        this.mSurface = surface;
        bindSurface();
    }

    /**
     * Only stores the size; the next frame that is drawn uses it, and nothing is redrawn here.
     */
    public void surfaceSizeChanged(int width, int height) {
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
    }

    public void surfaceDestroyed() {
        unbindSurface();
        mSurface = null;
    }

    /**
     * Needs both an attached timeline and a stored surface, and logs and returns if either is
     * missing. The flag is set before anything is queued so that mCallback accepts the create and
     * redraw messages. The surface update, renderer creation and first redraw are then queued in
     * that order.
     */
    private void bindSurface() {

        if (mTimeline == null) {
            SkyLog.error(TAG, "timeline is not initialization");
            return;
        }

        if (mSurface == null) {
            SkyLog.warn(TAG, "surface is empty");
            return;
        }

        mSurfaceBindFlag.set(true);

        mTimeline.tryPauseExportTask();
        mTimeline.getGlThread().setSurface(mSurface);
        mHandler.sendEmptyMessage(MSG_CREATE_RENDER);
        mHandler.sendEmptyMessage(MSG_RENDER_LAST_FRAME);

        // If playback was running, for example across a surface recreation, the loop restarts with
        // a fresh reference time so its first delta does not include the time the surface was
        // gone.
        if (mPlayState == PlayState.Playback) {
            mLastRenderTime = System.currentTimeMillis();
            notifyPlayBack(0);
        }

        mTimeline.resumeCurrentExportTask();

        SkyLog.info(TAG, "bindSurface complate");
    }

    @SuppressLint("HandlerLeak")
    public class EventHandler extends Handler {
        public void handleMessage(Message msg) {
            // Reads the listener once, so the null check and the calls that follow use the same
            // reference even if a detach clears the field meanwhile.
            OnPlayerListener listener = onPlayerListener;
            if (listener == null) {
                return;
            }

            switch (msg.what) {

                case PLAYER_EVENT_STATE_CHANGED: {
                    // The payloads are the Pair objects built by setPlayState and
                    // notifyProgressChanged: (old, new) state and (progress, duration) in seconds.
                    Pair<PlayState, PlayState> value = (Pair<PlayState, PlayState>)msg.obj;
                    listener.onPlayStateChanged(
                            SkyMediaPlayer.this,
                            (PlayState)value.first,
                            (PlayState)value.second);
                }
                break;

                case PLAYER_EVENT_PROGRESS_CHANGED: {
                    Pair<Double, Double> value = (Pair<Double, Double>)msg.obj;
                    listener.onPlayProgress(
                            SkyMediaPlayer.this,
                            (Double)value.first,
                            (Double)value.second);
                }
                break;

                case PLAYER_EVENT_PLAY_COMPLETE: {
                    listener.onPlayFinish(SkyMediaPlayer.this);
                }
                break;

                case PLAYER_EVENT_RENDER_FINISH: {
                    listener.onRenderFrameFinish(SkyMediaPlayer.this);
                }
                break;
            }
        }
    }

    private boolean isGLThread() {
        return Thread.currentThread().getId() == mTimeline.getGlThread().getId();
    }

    /**
     * Runs on the GL thread. It returns false for every message, so Handler's own handleMessage
     * also runs; that method is empty by default.
     */
    public Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            if (!mSurfaceBindFlag.get()) {
                return false;
            }

            switch (msg.what) {

                case MSG_CREATE_RENDER : {

                    // Creates the renderer at most once per bind and passes the current state as 0
                    // for Pause or 1 for Playback.
                    if (mNativeRender == 0) {

                        int nativeState = pauseNativeState(mPlayState);
                        mNativeRender = native_createRenderer(
                                mTimeline.getNativeAddress(),
                                kFrameRate,
                                nativeState);
                    }

                    SkyLog.debug(TAG, "render created");
                }
                break;

                case MSG_PLAYBACK: {
                    loopInternal();
                }
                break;

                case MSG_RENDER_LAST_FRAME: {
                    handleMsgRenderLastFrame();
                }
                break;

                case MSG_DESTORY_RENDER: {
                    if (0 != mNativeRender) {
                        native_destoryRenderer(mNativeRender);
                        mNativeRender = 0;
                    }
                    // If a new bind has already queued MSG_CREATE_RENDER behind this destroy, the
                    // flag stays set so that the create is not ignored.
                    if (!msg.getTarget().hasMessages(MSG_CREATE_RENDER)) {
                        mSurfaceBindFlag.set(false);
                    }
                    SkyLog.debug(TAG, "render destoryed");
                }
                break;
            }

            return false;
        }
    };

    /**
     * Draws one frame at the current timeline time and passes 0.0 s as the elapsed time, unlike
     * the playback loop; nothing happens when no renderer exists.
     */
    private void handleMsgRenderLastFrame() {
        if (mNativeRender != 0) {

            mTimeline.glMakeCurrent();
            // Framebuffer 0 is the window surface, so the frame does not land in an offscreen
            // framebuffer that was left bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            native_renderFrame(mNativeRender,
                    mSurfaceWidth,
                    mSurfaceHeight,
                    0.0);
            mTimeline.glSwapBuffers();
            notifyRenderFrameFinish();
        }
    }

    /**
     * One playback tick: handle reaching the end, render with the wall-clock time since the last
     * tick, throttle progress events, then schedule the next tick.
     */
    private void loopInternal() {

        synchronized (this) {
            if (mPlayState == PlayState.Pause) {
                return;
            }
        }

        double duration = (mDurationMode == 1) ?
                mTimeline.getVideoDuration() :
                mTimeline.getDuration();

        // Example: a range end of -1 with a duration of 12.0 gives min = -1, which falls back to
        // 12.0. A range end of 5.0 gives 5.0, and an end past the duration is capped at the
        // duration.
        double endTime = Math.min(mPlayTimeRange.endTime, duration);
        if (endTime < 0) {
            endTime = duration;
        }

        // The 1e-6 s tolerance counts a time a hair short of the end as finished.
        if (mTimeline.getCurrentTime() + 0.000001 >= endTime) {
            // Example with mLoopCount 3: passes at index 0 and 1 wrap to the range start, and the
            // pass at index 2 pauses. With mLoopCount 0 the else branch always wraps.
            if (mLoopCount > 0 && mLoopIndex < mLoopCount - 1) {
                mLoopIndex++;
                seek(mPlayTimeRange.beginTime, false);
                notifyPlayCompletion();
            }
            else {
                if (mLoopCount > 0) {
                    // Last pass: pause, report the end position, signal completion and return
                    // without scheduling another tick.
                    setPlayState(PlayState.Pause);
                    notifyProgressChanged(mTimeline.getCurrentTime(), duration);
                    notifyPlayCompletion();
                    mNotifyProgressTime = 0.0;
                    return;
                }
                seek(mPlayTimeRange.beginTime, false);
                notifyPlayCompletion();
            }
        }

        long lastRenderTime = mLastRenderTime;
        long currentTimeInMilliSeconds = System.currentTimeMillis();
        // Example: a previous tick at 1000 ms and now 1034 ms gives 0.034 s.
        double deltaTime = (currentTimeInMilliSeconds - lastRenderTime) * 0.001;

        if (mNativeRender != 0) {
            mTimeline.glMakeCurrent();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            native_renderFrame(mNativeRender,
                    mSurfaceWidth,
                    mSurfaceHeight,
                    deltaTime);
            mTimeline.glSwapBuffers();
            notifyRenderFrameFinish();
        }

        mNotifyProgressTime += deltaTime;

        // At about 33 ms per tick this sends progress roughly every fifth tick, since 5 × 0.033 =
        // 0.165 ≥ 0.16 while 4 × 0.033 falls short.
        if (mNotifyProgressTime >= 0.16) {
            mNotifyProgressTime = 0.0;
            notifyProgressChanged(mTimeline.getCurrentTime(), duration);
        }

        // A range start beyond the duration is reset to 0 so the next wrap seeks to a valid time.
        if (mPlayTimeRange.beginTime > duration) {
            mPlayTimeRange.beginTime = 0.0;
        }

        mLastRenderTime = currentTimeInMilliSeconds;

        // Subtracts the work time of this tick from the 33 ms budget: 10 ms spent gives a 23 ms
        // delay, and 40 ms spent gives 0.
        long currentTimeInMilliSeconds2 = System.currentTimeMillis();
        long timeSpend = currentTimeInMilliSeconds2 - currentTimeInMilliSeconds;
        notifyPlayBack(timeSpend < (long)(1000.0 / kFrameRate)? (long)(1000.0 / kFrameRate) - timeSpend : 0);
    }

    /**
     * Removing first leaves at most one MSG_PLAYBACK queued, so repeated play or bind calls never
     * start two loops at once.
     */
    private void notifyPlayBack(long delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_PLAYBACK);
            mHandler.sendEmptyMessageDelayed(MSG_PLAYBACK, delay);
        }
    }

    /**
     * With true it returns if a redraw is already queued, so bursts of seeks or timeline changes
     * collapse into one; with false another redraw is queued. No redraw is queued while playing,
     * because the loop draws every tick.
     */
    private void notifyRenderLastFrame(boolean removeExistJob) {

        if (removeExistJob && mHandler.hasMessages(MSG_RENDER_LAST_FRAME)) {
            return;
        }

        if (this.isPlaying()) {
            return;
        }

        mHandler.sendEmptyMessage(MSG_RENDER_LAST_FRAME);
    }

    private void notifyProgressChanged(double progress, double duration) {
        Message msg = mEventHandler.obtainMessage();
        msg.what = PLAYER_EVENT_PROGRESS_CHANGED;
        msg.obj = new Pair<Double, Double>(progress, duration);
        mEventHandler.sendMessage(msg);
    }

    private void notifyPlayCompletion() {
        mEventHandler.sendEmptyMessage(PLAYER_EVENT_PLAY_COMPLETE);
    }

    private void notifyRenderFrameFinish() {
        mEventHandler.sendEmptyMessage(PLAYER_EVENT_RENDER_FINISH);
    }

    public double getCurrentTime() {
        return mTimeline.getCurrentTime();
    }

    public synchronized boolean isPlaying() {
        return mPlayState == PlayState.Playback;
    }

    /**
     * The state change is posted to the GL thread so it is ordered with the loop ticks, and the
     * loop kick goes in behind it only when a surface is bound. Without a surface, bindSurface
     * starts the loop later because the state is already Playback.
     */
    public void play() {

        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotifyProgressTime = 0.0;
                mLastRenderTime = System.currentTimeMillis();
                setPlayState(PlayState.Playback);
            }
        });

        if (mSurfaceBindFlag.get()) {
            notifyPlayBack(0);
        }
    }

    /**
     * Takes effect between ticks: the next loopInternal sees Pause and stops rescheduling.
     */
    public void pause() {

        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (mPlayState == PlayState.Pause) {
                        return;
                    }
                }
                setPlayState(PlayState.Pause);
            }
        });
    }

    public void seek(double time) {
        seek(time, true);
    }

    /**
     * The loop passes false because it draws the new position itself on the same tick.
     */
    public void seek(double time, boolean renderLastFrame) {
        if (mTimeline == null) {
            return;
        }

        SkyLog.info(TAG, "seek:" + time);

        mTimeline.seekTo(time);
        if (renderLastFrame && mSurfaceBindFlag.get()) {
            notifyRenderLastFrame(true);
        }
    }

    public void redrawLastFrame() {
        notifyRenderLastFrame(false);
    }

    /**
     * The loop index and the state are reset on the GL thread by writing mPlayState directly, so
     * no state-change event is sent.
     */
    public void reset() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoopIndex = 0;
                mPlayState = PlayState.Pause;
            }
        });
        this.seek(mPlayTimeRange.beginTime, true);
    }

    /**
     * Clears every queued message and posted runnable before queueing the renderer destroy.
     * mHandler is nulled right after, so later calls that check it return early.
     */
    public void destroy() {
        SkyLog.info(TAG, "destroy player");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            unbindSurface();
            mHandler = null;
        }
    }

    /**
     * Only a real change sends an event with (old, new) and pushes 0 or 1 to an existing renderer.
     */
    synchronized private void setPlayState(PlayState state)
    {
        SkyLog.info(TAG, "setPlayState:" + state);

        if (mPlayState != state)
        {
            Message msg = mEventHandler.obtainMessage();
            msg.what = PLAYER_EVENT_STATE_CHANGED;
            msg.obj = new Pair<PlayState, PlayState>(mPlayState, state);
            mEventHandler.sendMessage(msg);
            mPlayState = state;

            if (mNativeRender != 0) {
                native_renderSetState(mNativeRender, pauseNativeState(mPlayState));
            }
        }
    }

    public void setPlayRange(final SkyTimeRange timeRange) {
        // Stored on the GL thread between ticks; the object itself is kept, and loopInternal may
        // reset its beginTime.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayTimeRange = timeRange;
            }
        });
    }

    public void setDurationMode(int value) {
        mDurationMode = value;
    }

    /// 设置循环次数; 默认系统会一直循环播放, count > 0 时会在播放完毕后停在最后一帧;
    public void setNumberOfLoops(final int count) {
        // Stored on the GL thread, so a loop tick never sees the count change halfway through.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoopCount = count;
            }
        });
    }

    /// 时间轴内容发生变化时是否自动刷新至当前时间点的最后一帧
    public void setAutoRedrawWhenTimelineChanged(boolean autoRedraw) {
        mAutoRedrawWhenTimelineChanged = autoRedraw;
    }

    /// 时间轴内容发生变化时是否自动刷新至当前时间点的最后一帧
    /// @return true : 是
    public boolean getAutoRedrawWhenTimelineChanged() {
        return mAutoRedrawWhenTimelineChanged;
    }


    @Override
    public void timelineNeedsDisplay() {
        if (mSurfaceBindFlag.get() && mAutoRedrawWhenTimelineChanged) {
            notifyRenderLastFrame(true);
        }
    }

    /**
     * Maps the state to the renderer's play mode: Pause gives 0 and Playback gives 1; any other
     * value, including null, gives 0.
     */
    private int pauseNativeState(PlayState state)
    {
        int stateNative = 0;

        if (state == PlayState.Pause)
        {
            stateNative = 0;
        }
        else if (state == PlayState.Playback)
        {
            stateNative = 1;
        }

        return stateNative;
    }

    private native long native_createRenderer(long timeline, double frameRate, int playMode);
    private native void native_renderSetState(long renderer, int playMode);
    private native void native_renderFrame(long renderer, int surfaceWidth, int surfaceHeight, double deltaTime);
    private native void native_destoryRenderer(long renderer);
}
