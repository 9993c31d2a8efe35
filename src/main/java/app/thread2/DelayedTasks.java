/*
 * Routes work to three places created in the static initializer: the main looper, one background
 * HandlerThread named "workThread", and a cached thread pool. The post methods hand Runnables to
 * the main or work Handler and return either the Handler's boolean or the posted Runnable. submit
 * and submitCallable run tasks on the pool and report exceptions instead of propagating them.
 * Tasks posted to the work Handler run one at a time on that single thread.
 */
package app.thread2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.camera.util.BuglyHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DelayedTasks {

    /**
     * Callback shapes for postToMain1, postToMain2 and postToMain3, taking one to three arguments.
     */
    public interface Action1<T> {
        void invoke(T t);
    }

    public interface Action2<T1, T2> {
        void invoke(T1 t1, T2 t2);
    }

    public interface Action3<T1, T2, T3> {
        void invoke(T1 t1, T2 t2, T3 t3);
    }

    /**
     * Wraps the pool Future from submit so that callers can cancel or poll the task.
     */
    public static class TaskHandle {
        public Future<?> future;

        public TaskHandle(Future<?> future) {
            this.future = future;
        }

        public void cancel(boolean mayInterruptIfRunning) {
            this.future.cancel(mayInterruptIfRunning);
        }

        public boolean isCancelled() {
            return future.isCancelled();
        }

        public boolean isDone() {
            return future.isDone();
        }
    }

    public static Handler mainHandler;
    public static Handler workHandler;
    public static ExecutorService cachedThreadPool;
    public static Looper workLooper;
    static {
        mainHandler = new Handler(Looper.getMainLooper());
        cachedThreadPool = Executors.newCachedThreadPool();
        workHandler = null;
        workLooper = null;
        // The thread must be started before getLooper, which waits until the thread's Looper
        // exists; the work Handler is then bound to that Looper.
        HandlerThread workThread = new HandlerThread("workThread");
        workThread.start();
        workLooper = workThread.getLooper();
        workHandler = new Handler(workLooper);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getWorkHandler() {
        return workHandler;
    }

    public static Looper getWorkLooper() {
        return workLooper;
    }

    public static ExecutorService getCachedThreadPool() {
        return cachedThreadPool;
    }

    /**
     * getHandler, post and postDelayed use the same main-thread Handler as getMainHandler,
     * postToMain and postToMainDelayed.
     */
    public static Handler getHandler() {
        return mainHandler;
    }

    public static boolean post(Runnable r) {
        return mainHandler.post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return mainHandler.postDelayed(r, delayMillis);
    }

    public static boolean postToMainDelayed(Runnable r, long delayMillis) {
        return mainHandler.postDelayed(r, delayMillis);
    }

    public static boolean postToWork(Runnable r) {
        return workHandler.post(r);
    }

    public static boolean postToMain(Runnable r) {
        return mainHandler.post(r);
    }

    /**
     * Posts the call to the main thread and returns the Runnable, so the caller can pass it to
     * mainHandler.removeCallbacks before it runs. A null action posts nothing and returns null.
     * The post's boolean result is dropped.
     */
    public static <T> Runnable postToMain1(final Action1<T> action, final T t) {
        if (action != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    action.invoke(t);
                }
            };
            postToMain(r);
            return r;
        }
        return null;
    }

    /**
     * Works like postToMain1, with two arguments captured in the posted Runnable.
     */
    public static <T1, T2> Runnable postToMain2(final Action2<T1, T2> action, final T1 t1, final T2 t2) {
        if (action != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    action.invoke(t1, t2);
                }
            };
            postToMain(r);

            return r;
        }
        return null;
    }

    /**
     * Works like postToMain1, with three arguments captured in the posted Runnable.
     */
    public static <T1, T2, T3> Runnable postToMain3(final Action3<T1, T2, T3> action, final T1 t1, final T2 t2, final T3 t3) {
        if (action != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    action.invoke(t1, t2, t3);
                }
            };
            postToMain(r);

            return r;
        }
        return null;
    }

    /**
     * An Exception from task is reported and swallowed, so the Future completes normally. An Error
     * is not caught and surfaces through the Future.
     */
    public static TaskHandle submit(final Runnable task) {
        Future<?> f = cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    BuglyHelper.INSTANCE.reportException(e);
                }
            }
        });
        return new TaskHandle(f);
    }

    /**
     * A failing task is reported and its Future completes with null instead of an
     * ExecutionException. A null result can therefore mean either failure or a genuine null.
     */
    public static <V> Future<V> submitCallable(final Callable<V> task) {
        return cachedThreadPool.submit(new Callable<V>() {
            @Override
            public V call() {
                try {
                    return task.call();
                } catch (Exception e) {
                    BuglyHelper.INSTANCE.reportException(e);
                    return null;
                }

            }
        });
    }

    /**
     * True only on the thread that runs workLooper; a thread without a Looper gives false.
     */
    public static boolean isInWorkThread() {
        Looper l = Looper.myLooper();
        if (l == null) {
            return false;
        }
        return Looper.myLooper() == workLooper;
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null here, which never equals the main Looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
