/*
 * Gives static access to three kinds of thread: a cached thread pool for background work, one
 * looper thread for queued messages, and the main looper. All of these are set up when the class
 * loads, so posting works from the first call onward. The post-to-main helpers wrap a callback and
 * its arguments in a Runnable, queue it on the main handler and return it. TaskHandle wraps the
 * Futures from the pool methods.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程相关的工具类
 */
public class ThreadUtils {
    /**
     * These fields are assigned only in the static block and are public and non-final.
     */
    public static Looper workLooper;
    public static Handler workHandler;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ExecutorService executor;

    static {
        // A cached pool creates threads on demand and reuses idle ones, so executeAsync and
        // executeAfterDelay submissions run without waiting in a fixed-size queue.
        executor = Executors.newCachedThreadPool();
        // 初始化唯一工作消息线程
        HandlerThread workThread = new HandlerThread("workThread");
        // The thread must be started before getLooper, which waits until the looper exists. The
        // thread is never quit, so workHandler stays usable for the life of the process.
        workThread.start();
        workLooper = workThread.getLooper();
        workHandler = new Handler(workLooper);
    }

    public interface Callback2<T> {
        void accept(T value);
    }
    /**
     * Returns the exact Runnable that was posted, so passing it to
     * getMainHandler().removeCallbacks can drop it before it runs. A null callback posts nothing
     * and returns null.
     */
    public static <T> Runnable postCallback2ToMain(Callback2<T> callback, T value) {
        Runnable runnable = null;
        if (callback != null) {
            // The value is captured when the method is called, not when the Runnable runs on the
            // main thread.
            runnable = () -> callback.accept(value);
            postToMainThread(runnable);
        }
        return runnable;
    }

    public interface BiCallback<T1, T2> {
        void accept(T1 t1, T2 t2);
    }
    public static <T1, T2> Runnable postBiCallbackToMain(BiCallback<T1, T2> callback, T1 t1, T2 t2) {
        Runnable runnable = null;
        if (callback != null) {
            runnable = () -> callback.accept(t1, t2);
            postToMainThread(runnable);
        }
        return runnable;
    }

    public interface TriCallback<T1, T2, T3> {
        void accept(T1 t1, T2 t2, T3 t3);
    }
    public static <T1, T2, T3> Runnable postTriCallbackToMain(TriCallback<T1, T2, T3> callback, T1 t1, T2 t2, T3 t3) {
        Runnable runnable = null;
        if (callback != null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    callback.accept(t1, t2, t3);
                }
            };
            postToMainThread(runnable);
        }
        return runnable;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static boolean isOnWorkThread() {
        // A thread without a looper, such as a pool thread, is never the work thread.
        if (Looper.myLooper() == null) {
            return false;
        } else if (Looper.myLooper() == workLooper) {
            return true;
        }
        return false;
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getWorkHandler() {
        return workHandler;
    }

    public static Looper getWorkLooper() {
        return workLooper;
    }
    
    /**
     * 异步执行任务
     */
    public static TaskHandle executeAsync(Runnable task) {
        // Exceptions from the task are caught and logged inside the pool, so the Future completes
        // normally and get() does not report them.
        Future<?> future = executor.submit(() -> {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return new TaskHandle(future);
    }

    /**
     * A task that throws has its exception logged and yields null, so get() returns null instead
     * of throwing ExecutionException.
     */
    public static <V> Future<V> submitCallable(Callable<V> task) {
        Future<V> future = executor.submit(() -> {
            try {
                return task.call();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        });
        return future;
    }

    /**
     * 延迟执行任务
     */
    public static TaskHandle executeAfterDelay(Runnable task, long delayMillis) {
        // The delay occupies a pool thread while sleeping; cancel(true) interrupts the wait and
        // the task is then skipped.
        Future<?> future = executor.submit(() -> {
            try {
                Thread.sleep(delayMillis);
                task.run();
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the cancellation visible to the pool thread
                // after the task is skipped.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return new TaskHandle(future);
    }
    
    /**
     * 提交任务到工作线程
     */
    public static boolean postToWorkThread(Runnable task) {
        // Tasks run one at a time, in post order, on the single work thread. The result is false
        // if the work looper is exiting.
        return workHandler.post(task);
    }
    
    /**
     * 提交任务到主线程
     */
    public static boolean postToMainThread(Runnable task) {
        return mainHandler.post(task);
    }
    
    /**
     * 提交任务到主线程，延迟执行
     */
    public static boolean postToMainThreadDelayed(Runnable task, int delayMillis) {
        // The delay is counted on the uptime clock, so time spent in deep sleep does not count
        // toward it.
        return mainHandler.postDelayed(task, delayMillis);
    }
    
    public static Handler getMainHandler() {
        return mainHandler;
    }
    
    /**
     * 任务句柄，用于管理异步任务
     */
    public static class TaskHandle {
        /**
         * The Future returned by the executor, exposed so callers can also call get().
         */
        public Future<?> future;
        
        public TaskHandle(Future<?> future) {
            this.future = future;
        }
        
        /**
         * With false, only a task that has not started is stopped; with true, a running task is
         * also interrupted, which executeAfterDelay uses to skip its delayed task.
         */
        public void cancel(boolean mayInterruptIfRunning) {
            future.cancel(mayInterruptIfRunning);
        }
        
        public boolean isCancelled() {
            return future.isCancelled();
        }
        
        public boolean isDone() {
            return future.isDone();
        }
    }
}
