/*
 * Base for a transfer that runs on a pool thread and reports to a DownloadListener. Subclasses do
 * their work in run() and call the notify methods. Each notify method delivers through the Handler
 * when postToMainThread is set and a handler exists, and otherwise calls the listener directly on
 * the calling thread. DownloadManager indexes tasks by taskKey and reads progress and canceled,
 * which the worker thread writes.
 */
package app.download;

import android.os.Handler;

import okhttp3.OkHttpClient;

/**
 * url文件下载
 * 上传是重写了
 */
public class DownloadTask extends Thread implements Runnable {

    /**
     * Key that DownloadManager indexes the task by; subclasses pass the url or the file path, the
     * same value they later give to callbacks.
     */
    public String taskKey;

    public OkHttpClient client;

    public DownloadManager manager;

    public DownloadListener listener;

    /**
     * The last reported percent, from 0 to 100; DownloadManager also returns it from
     * getTaskProgress.
     */
    public int progress = 0;//下载进度，用来记录如果任务已经存在，重新提交时的进度值

    /**
     * Volatile so that a cancel() from another thread is seen by the worker's loop without
     * locking.
     */
    public volatile boolean canceled = false;

    /**
     * When false, or when handler is null, the listener is called directly on the worker thread.
     */
    public boolean postToMainThread = true;//是否同步回调

    public Handler handler;//主线程handle

    public DownloadTask(OkHttpClient client, DownloadManager manager,
                        Handler handler,
                        String key,
                        boolean postToMainThread,
                        DownloadListener listener) {

        this.client = client;
        this.manager = manager;
        this.handler = handler;
        this.taskKey = key;
        this.postToMainThread = postToMainThread;
        this.listener = listener;
    }

    /**
     * Only raises the flag; the running work must check canceled to stop, and
     * DownloadManager.addTask replaces a canceled task that has the same key.
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * Reports whichever thread calls it; under the manager's executor that is a pool thread, not
     * necessarily this Thread object.
     */
    public long getThreadId() {
        return Thread.currentThread().getId();
    }

    public String getThreadName() {
        return Thread.currentThread().getName();
    }

    public void notifySuccess(final String taskKey, final String message) {
        if (postToMainThread && null != handler) {
            // listener is read when the posted runnable runs, not when it is posted, so clearing
            // it, as DownloadManager.cancelTask does, also drops callbacks already queued; the
            // other notify methods behave the same.
            handler.post(() -> {
                if (null != listener) {
                    listener.onSuccess(taskKey, message);
                }
            });
        } else {
            if (null != listener) {
                listener.onSuccess(taskKey, message);
            }
        }
    }

    public void notifyError(final String taskKey, final String message) {
        if (postToMainThread && null != handler) {
            handler.post(() -> {
                if (null != listener) {
                    listener.onError(taskKey, message);
                }
            });
        } else {
            if (null != listener) {
                listener.onError(taskKey, message);
            }
        }
    }

    public void notifyProgress(final String taskKey, final int percent) {
        if (postToMainThread && null != handler) {
            handler.post(() -> {
                if (null != listener) {
                    listener.onProgress(taskKey, percent);
                }
            });
        } else {
            if (null != listener) {
                listener.onProgress(taskKey, percent);
            }
        }
    }

    public void notifyStart(final String taskKey) {
        if (postToMainThread && null != handler) {
            handler.post(() -> {
                if (null != listener) {
                    listener.onStart(taskKey);
                }
            });
        } else {
            if (null != listener) {
                listener.onStart(taskKey);
            }
        }
    }
}
