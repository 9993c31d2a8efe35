/*
 * Wraps a native timeline whose pointer lives in the inherited mNativeAddress, and forwards track,
 * effect, decoder, JSON and lookup calls to native methods that take that pointer. The constructor
 * starts a dedicated max-priority GL thread and creates the native timeline inside a runnable on
 * it, passing that thread's EglCore. Snapshots, exports and export resumes are posted to the same
 * handler, so they run one after another on the GL thread. destory clears pending handler work,
 * then queues native teardown followed by looper shutdown. At most one export exists at a time,
 * held in mCurrentExportTask under mTaskLock; listeners are kept as weak references and notified
 * through notifyNeedsDisplay.
 */
package com.yy.skymedia;

import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.task.SkyExportTask;
import com.yy.skymedia.utils.HandlerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkyTimeline extends SkyObject {

    static {
        // Runs when the class initializes, before any instance can reach a native_ method.
        NativeLibraryLoader.load();
    }
    public static final String TAG = SkyTimeline.class.getSimpleName();

    public String mCacheDirectory;
    public SkyPlayerGLThread mGlThread;
    /**
     * Bound to the GL thread's looper, so every runnable posted here runs serially on that thread;
     * the last step of destory sets it back to null.
     */
    public Handler mHandler = null;
    public AtomicBoolean mIsReady = new AtomicBoolean(false);

    //委托监听
    public ArrayList<WeakReference<OnTimelineEventListener>> playerDelegate = new ArrayList<WeakReference<OnTimelineEventListener>>();

    /**
     * 添加一个操作委托事件 弱引用
     * @param listener
     * 回调监听
     */
    public void addListener(@NonNull OnTimelineEventListener listener) {
        // Duplicates are not checked: adding the same listener twice gives two entries, and
        // notifyNeedsDisplay then calls it twice.
        playerDelegate.add(new WeakReference<OnTimelineEventListener>(listener));
    }
    /**
     * 移除一个操作委托事件
     * @param listener
     *  回调监听
     */
    public void removeListener(@NonNull OnTimelineEventListener listener) {
        // Removes only the first entry whose referent is this exact instance; entries whose
        // referent was already collected stay in the list.
        for (int i = 0; i < playerDelegate.size();i++) {
            WeakReference<OnTimelineEventListener> eventListenerWeakReference = playerDelegate.get(i);
            if (eventListenerWeakReference.get() == listener) {
                playerDelegate.remove(i);
                break;
            }
        }
    }
    /**
     * 是否需要更新timeline 影视更新
     */
    public void notifyNeedsDisplay() {
        // Runs every live listener synchronously on the caller's thread; entries cleared by
        // garbage collection are skipped but not removed.
        for (WeakReference<OnTimelineEventListener> listener : playerDelegate) {
            if (listener.get() != null) {
                listener.get().timelineNeedsDisplay();
            }
        }
    }
    /**
     * 操作事件
     */
    public interface OnTimelineEventListener {
        void timelineNeedsDisplay();
    }

    public SkyTimeline(@NonNull String cacheDir) {
        // Uses default-constructed audio and video parameters.
        this(cacheDir,new SkyAudioParams(),new SkyVideoParams());
    }

    public SkyTimeline(@NonNull String cacheDir, @NonNull SkyAudioParams audioParams, @NonNull SkyVideoParams videoParams) {
        mCacheDirectory = cacheDir;

        mGlThread = new SkyPlayerGLThread("PlayerThread");
        mGlThread.setPriority(Thread.MAX_PRIORITY);
        mGlThread.start();
        mGlThread.init();

        mHandler = new Handler(mGlThread.getLooper());
        // Native creation happens inside this runnable on the GL thread, with that thread's
        // EglCore passed in after makeNoSurface(); the returned pointer becomes mNativeAddress for
        // all later calls.
        HandlerUtils.postRunnableAndWaitFinish(mHandler, new Runnable() {
            @Override
            public void run() {
                EglCore glContext = mGlThread.getGlContext();
                glContext.makeNoSurface();
                mNativeAddress = native_createTimeLine(cacheDir, audioParams, videoParams, glContext);
            }
        });
    }

    /**
     * After the second posted step runs, mHandler and mGlThread are null, so the guard turns later
     * calls into no-ops; the posting methods such as snapCurrentVideoAsync must not be called
     * after that.
     */
    public void destory() {
        if (mHandler != null && mGlThread != null) {
            // Drops every queued snapshot, export or resume that has not started yet; a runnable
            // already running on the GL thread is not interrupted, and the teardown below runs
            // after it.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGlThread.getGlContext().makeNoSurface();
                    // The export task is destroyed before native_destory because it was built from
                    // the same mNativeAddress.
                    synchronized (mTaskLock) {
                        if (mCurrentExportTask != null) {
                            mCurrentExportTask.destory();
                            mCurrentExportTask = null;
                        }
                    }
                    native_destory(mNativeAddress);
                    // Zeroed so that later calls pass 0 rather than the freed pointer.
                    mNativeAddress = 0;
                }
            });
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // quitSafely needs API 18; it lets messages already due finish, while quit()
                    // drops everything still queued.
                    if (Build.VERSION.SDK_INT >= 18) {
                        mGlThread.getLooper().quitSafely();
                    }else {
                        mGlThread.getLooper().quit();
                    }
                    // Runs last, after the teardown runnable, because that runnable still needs
                    // the thread's GL context.
                    mGlThread.release();
                    mGlThread = null;
                    mHandler = null;
                }
            });
        }
    }

    public @NonNull String getCacheDirectory() {
        return mCacheDirectory;
    }

    public @Nullable SkyVideoDecoder openVideoDecoder(@NonNull SkyResource resource) {
        return native_openVideoDecoder(mNativeAddress,resource);
    }

    public @Nullable SkyAudioDecoder openAudioDecoder(@NonNull SkyResource resource) {
        return native_openAudioDecoder(mNativeAddress,resource);
    }

    public double getDuration() {
        return native_getDuration(mNativeAddress);
    }

    public double getVideoDuration() {
        return native_getVideoDuration(mNativeAddress);
    }

    public double getAudioDuration() {
        return native_getAudioDuration(mNativeAddress);
    }

    public double getCurrentTime() {
        return native_getCurrentTime(mNativeAddress);
    }

    public @NonNull SkyVideoParams getVideoParams() {
        // Falls back to a default-constructed object when native returns null, so the @NonNull
        // contract holds; the audio-params, tracks, effects and saveToJson methods follow the same
        // pattern.
        SkyVideoParams params = native_getVideoParams(mNativeAddress);
        if (params != null) {
            return params;
        }else {
            return new SkyVideoParams();
        }
    }

    public void setVideoParams(@NonNull SkyVideoParams params) {
        native_setVideoParams(mNativeAddress,params);
    }

    public @NonNull SkyAudioParams getAudioParams() {
        SkyAudioParams params = native_getAudioParams(mNativeAddress);
        if (params != null) {
            return params;
        }else {
            return new SkyAudioParams();
        }
    }

    public void seekTo(double time) {
        native_seekTo(mNativeAddress,time);
    }

    public int numberOfTracks() {
        return native_numberOfTracks(mNativeAddress);
    }

    public @Nullable SkyTrack getTrackAt(int index) {
        return native_getTrackAt(mNativeAddress,index);
    }

    public @NonNull SkyTrack[] getTracks() {
        SkyTrack[] array = native_getTracks(mNativeAddress);
        if (array != null) {
            return array;
        }else {
            return new SkyTrack[]{};
        }
    }

    public @NonNull SkyVideoTrack appendVideoTrack() {
        // If native returns null, the caller gets a SkyVideoTrack made with its no-arg constructor
        // rather than one the native timeline handed back.
        SkyVideoTrack videoTrack = (SkyVideoTrack) native_appendVideoTrack(mNativeAddress);
        if (videoTrack != null) {
            return videoTrack;
        }else {
            return new SkyVideoTrack();
        }
    }

    public @NonNull SkyAudioTrack appendAudioTrack() {
        SkyAudioTrack audioTrack = (SkyAudioTrack) native_appendAudioTrack(mNativeAddress);
        if (audioTrack != null) {
            return audioTrack;
        }else {
            return new SkyAudioTrack();
        }
    }

    public boolean moveTrack(@NonNull SkyTrack track,int toIndex) {
        // Only the track's native pointer crosses into native code, so a track whose pointer is 0
        // reaches native as 0.
        return native_moveTrack(mNativeAddress,track.getNativeAddress(),toIndex);
    }

    public void removeTrack(@NonNull SkyTrack track) {
        native_removeTrack(mNativeAddress,track.getNativeAddress());
    }

    public @NonNull SkyEffect[] getEffects() {
        SkyEffect[] effects = native_getEffects(mNativeAddress);
        if (effects != null) {
            return effects;
        }else {
            return new SkyEffect[]{};
        }
    }

    public @Nullable SkyEffect addEffect(@NonNull SkyEffectDescriptor descriptor) {
        return native_addEffect(mNativeAddress,descriptor);
    }

    public int numberOfEffects() {
        return native_numberOfEffects(mNativeAddress);
    }

    public boolean loadFromJson(@NonNull String json, @NonNull String[] matchNames) {
        return native_loadFromJson(mNativeAddress,json,matchNames);
    }

    public boolean loadFromJson(@NonNull String json) {
        // The one- and zero-name overloads wrap their argument in an array and delegate here; an
        // empty array is passed when no names are given.
        return loadFromJson(json,new String[]{});
    }

    public boolean loadFromJson(@NonNull String json, @NonNull String matchName) {
        return loadFromJson(json,new String[]{matchName});
    }

    public @NonNull String saveToJson(@NonNull String[] matchNames) {
        String json = native_saveToJson(mNativeAddress,matchNames);
        if (json != null) {
            return json;
        }else {
            // An empty string is returned when native yields null.
            return new String();
        }
    }

    public @NonNull String saveToJson(@NonNull String matchName) {
        return saveToJson(new String[]{matchName});
    }

    public @NonNull String saveToJson() {
        return saveToJson(new String[]{});
    }


    public void snapCurrentVideoAsync(SkySnapCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread, and the callback is invoked there too, not on the
                // caller's thread; the frame is passed on exactly as native returned it.
                SkyVideoFrame frame = native_snapCurrentVideo(mNativeAddress);
                callback.onResult(frame);
            }
        });
    }

    public void snapVideoAtTimeAsync(double time, SkySnapCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SkyVideoFrame frame = native_snapVideoAtTime(mNativeAddress, time);
                callback.onResult(frame);
            }
        });
    }

    /**
     * The single active export, shared between the GL thread and tryPauseExportTask on other
     * threads; it is read and written under mTaskLock, although getCurrentExportTask itself reads
     * it without the lock.
     */
    public SkyExportTask mCurrentExportTask = null;
    public final Object mTaskLock = new Object();

    public SkyExportTask getCurrentExportTask() {
        return mCurrentExportTask;
    }
    /**
     * If an export is already current, the request is dropped and this callback is never called.
     */
    public void exportVideoAsync(@NonNull final String filePath, @NonNull final SkyEncodingParams params, @NonNull final SkyEncodingCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SkyExportTask task = null;
                synchronized (mTaskLock) {
                    if (mCurrentExportTask != null) {
                        return;
                    }
                    // The task is created and registered under the lock, but start() runs outside
                    // it so tryPauseExportTask can take the lock and pause a running export.
                    task = new SkyExportTask(mNativeAddress);
                    mCurrentExportTask = task;
                }
                task.start(filePath,params,callback);

                // When start() returns in any other state, for example after a pause, the task
                // stays current so resumeCurrentExportTask can continue it later.
                int taskState = task.getState();
                if (taskState == SkyExportTask.TaskState_Success || taskState == SkyExportTask.TaskState_Error) { //结束处理
                    synchronized (mTaskLock) {
                        task.destory();
                        mCurrentExportTask = null;
                    }
                }
            }
        });
    }

    /**
     * Not posted to mHandler: during an export the GL thread is inside task.start(), so a posted
     * pause would only run after the export had returned.
     */
    public void tryPauseExportTask() {
        synchronized (mTaskLock) {
            SkyExportTask task = getCurrentExportTask();
            if (task != null) {
                task.pause();
            }
        }
    }

    public void tryResumeExportTask() {
        // Same as resumeCurrentExportTask.
        resumeCurrentExportTask();
    }

    public void resumeCurrentExportTask() {
        // Resume is posted because the export work must run on the GL thread; if no task is
        // current the runnable does nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SkyExportTask task = null;
                synchronized (mTaskLock) {
                    task = getCurrentExportTask();
                }

                if (task == null) {
                    return;
                }

                // Called outside the lock so that a pause from another thread can still interrupt
                // the resumed export.
                task.resume();

                int taskState = task.getState();
                // A task that ends paused again stays current; only success or error destroys it
                // and clears the slot.
                if (taskState == SkyExportTask.TaskState_Success || taskState == SkyExportTask.TaskState_Error) { //结束处理
                    synchronized (mTaskLock) {
                        task.destory();
                        mCurrentExportTask = null;
                    }
                }
            }
        });
    }

    public SkyPlayerGLThread getGlThread() {
        return mGlThread;
    }

    public void glMakeCurrent() {
        // Makes the GL thread's window surface current on the calling thread; EGL binds the
        // current context per thread, so swaps must be done from the same thread.
        SkyPlayerGLThread glThread = mGlThread;
        glThread.getWindowSurface().makeCurrent();
    }

    public void glSwapBuffers() {
        SkyPlayerGLThread glThread = mGlThread;
        glThread.getWindowSurface().swapBuffers();
    }

    public @Nullable SkyTransition findTransitionByName(@NonNull String name) {
        // These lookups return whatever native finds for the name, or null.
        return native_findTransitionByName(mNativeAddress,name);
    }

    public @Nullable SkyObject findObjectByName(@NonNull String name) {
        return native_findObjectByName(mNativeAddress,name);
    }

    public @Nullable SkyTrack findTrackByName(@NonNull String name) {
        return native_findTrackByName(mNativeAddress,name);
    }

    public @Nullable SkyClip findClipByName(@NonNull String name) {
        return native_findClipByName(mNativeAddress,name);
    }

    public @Nullable SkyEffect findEffectByName(@NonNull String name) {
        return native_findEffectByName(mNativeAddress,name);
    }


    /**
     * Each native method takes the timeline pointer as its first argument; glContext is passed as
     * a plain Object.
     */
    private native long native_createTimeLine(String cacheDir, SkyAudioParams audioParams, SkyVideoParams videoParams, Object glContext);
    private native void native_destory(long nativeAddress);

    private native double native_getCurrentTime(long nativeAddress);
    private native double native_getDuration(long nativeAddress);
    private native double native_getVideoDuration(long nativeAddress);
    private native double native_getAudioDuration(long nativeAddress);

    private native SkyVideoFrame native_snapCurrentVideo(long nativeAddress);
    private native SkyVideoFrame native_snapVideoAtTime(long nativeAddress,double time);

    private native SkyVideoParams native_getVideoParams(long nativeAddress);
    private native void native_setVideoParams(long nativeAddress, SkyVideoParams videoParams);

    private native SkyAudioParams native_getAudioParams(long nativeAddress);

    private native SkyVideoDecoder native_openVideoDecoder(long nativeAddress, SkyResource resource);
    private native SkyAudioDecoder native_openAudioDecoder(long nativeAddress, SkyResource resource);

    private native void native_seekTo(long nativeAddress,double time);

    private native int native_numberOfTracks(long nativeAddress);
    private native SkyTrack[] native_getTracks(long nativeAddress);
    private native SkyTrack native_getTrackAt(long nativeAddress,int index);
    private native SkyTrack native_appendVideoTrack(long nativeAddress);
    private native SkyTrack native_appendAudioTrack(long nativeAddress);
    private native boolean native_moveTrack(long nativeAddress,long trackNativeAddress,int targetIndex);
    private native void native_removeTrack(long nativeAddress,long trackNativeAddress);

    private native SkyEffect[] native_getEffects(long nativeAddress);
    private native SkyEffect native_addEffect(long nativeAddress,SkyEffectDescriptor descriptor);
    private native int native_numberOfEffects(long nativeAddress);

    private native boolean native_loadFromJson(long nativeAddress,String json,String[] matchNames);
    private native String native_saveToJson(long nativeAddress, String[] matchNames);

    private native SkyTransition native_findTransitionByName(long nativeAddress,String name);
    private native SkyObject native_findObjectByName(long nativeAddress,String name);
    private native SkyTrack native_findTrackByName(long nativeAddress,String name);
    private native SkyClip native_findClipByName(long nativeAddress, String name);
    private native SkyEffect native_findEffectByName(long nativeAddress, String name);

}
