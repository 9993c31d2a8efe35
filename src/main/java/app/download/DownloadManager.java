package app.download;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 每个任务初始化一个线程/或者用线程池
 * 管理下载任务
 */
public class DownloadManager {

    // 最大线程数
    public final int maxConcurrent = 5;

    /**
     * 初始化固定大小线程池，是创建线程和执行线程的线程池
     */
    public Executor enqueueExecutor = Executors.newFixedThreadPool(maxConcurrent);

    /**
     * Executor接口是一种执行线程的接口,提供的方法也只有execute方法,并未对线程池的生命周期进行定义,
     * 实际上,线程池的生命周期是由ThreadPoolExecutor定义的。
     * Executor这个接口用处在于从任务提交与任务执行之间解耦,以及对Runnable对象执行机制进行统一化。
     */
    public Executor downloadExecutor = Executors.newFixedThreadPool(maxConcurrent);

    /**
     * pendingTasks, runningTasks and allTasks are changed only while holding the pendingTasks lock.
     */
    public final ArrayList<DownloadTask> pendingTasks = new ArrayList<>();

    public final HashMap<String, DownloadTask> runningTasks = new HashMap<>();

    public final HashMap<String, DownloadTask> allTasks = new HashMap<>();

    public Handler mainHandler;

    /**
     * @param mainHandler 主线程handler
     */
    public DownloadManager(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * The listener is cleared first, so no further callbacks reach the caller after a cancel.
     */
    public void cancelTask(String taskKey) {
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }
        synchronized (pendingTasks) {
            DownloadTask task = allTasks.get(taskKey);
            if (task != null) {
                task.listener = null;
                task.cancel();
            }
        }
    }

    /**
     * 获取下载任务进度
     *
     * @param taskKey
     * @return 返回-1没有这个任务
     */
    public int getTaskProgress(String taskKey) {
        int progress = -1;
        DownloadTask task = allTasks.get(taskKey);
        if (task != null) {
            progress = task.progress;
        }
        return progress;
    }

    /**
     * 是否包含任务
     *
     * @param taskKey
     * @return
     */
    public boolean containsTask(String taskKey) {
        if (TextUtils.isEmpty(taskKey)) {
            return false;
        }
        DownloadTask task = allTasks.get(taskKey);

        return task != null;
    }

    /**
     * Called from worker threads.
     */
    public void removeTask(DownloadTask task) {
        synchronized (pendingTasks) {
            // A cancelled task may already be replaced under its key; it removes only itself.
            if (runningTasks.get(task.taskKey) == task) {
                runningTasks.remove(task.taskKey);
            }
            if (allTasks.get(task.taskKey) == task) {
                allTasks.remove(task.taskKey);
            }
        }
    }

    /**
     * 加入到下载队列
     *
     * @param task
     */
    public void addTask(final DownloadTask task) {
        // Registration runs on a separate executor, so a task is not in allTasks yet when addTask
        // returns.
        enqueueExecutor.execute(() -> {
            synchronized (pendingTasks) {

                DownloadTask newTask = allTasks.get(task.taskKey);

                // A duplicate key of a live task does not start a second transfer; it takes over the
                // new listener and replays start and current progress to it. A cancelled one is replaced.
                if (newTask == null || newTask.canceled) {
                    DownloadLog.logError("下载任务不存在，新建个任务！");
                    allTasks.put(task.taskKey, task);
                    pendingTasks.add(task);
                    startNextTask();
                } else {
                    newTask.listener = task.listener;
                    //任务已经存在，直接重新回调通知调用方
                    if (newTask.listener != null) {
                        mainHandler.post(() -> {
                            DownloadLog.logError("下载任务已经存在，当前进度：" + newTask.progress);

                            // 触发开始回调
                            newTask.listener.onStart(newTask.taskKey);
                            // 触发进度回调
                            newTask.listener.onProgress(newTask.taskKey, newTask.progress);
                        });
                    }
                }
            }
        });
    }

    /**
     * Starts at most one task per call, since each finishing task calls it again. Because the test
     * is <= and not <, up to maxConcurrent + 1 tasks can sit in runningTasks, though
     * downloadExecutor still runs only five at a time.
     */
    public void startNextTask() {
        synchronized (pendingTasks) {
            // 能否启动下个任务？
            if (runningTasks.size() <= maxConcurrent && pendingTasks.size() > 0) {
                // 激活下个任务
                DownloadTask nextTask = pendingTasks.remove(0);

                if (nextTask != null) {
                    // 将下载任务纳入到于下载列表进行管理
                    runningTasks.put(nextTask.taskKey, nextTask);
                    // 提交下载任务到线程池执行，实际上最后会调用到run()方法中
                    downloadExecutor.execute(nextTask);
                }
            }
        }
    }
}
