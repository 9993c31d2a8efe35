/*
 * Wraps a ScheduledExecutorService behind MainThreadExecutor. The shared INSTANCE uses a thread
 * pool, and createAQueueExcuter makes a single-thread one. Each scheduled Runnable stays in
 * pending until it runs or is removed, so removeTask can cancel it, and scheduling the same
 * Runnable again cancels an earlier run that has not started. Main-thread posts go through one
 * lazily made Handler.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.stat.task.MainThreadExecutor;
import app.stat.task.QueueExecutor;

/**
 * Process-wide executors: a shared background pool, serial queues made on request, and posting
 * to the main thread. A task given with a callback runs the callback after it on the same thread.
 */
public class ExecutorHub implements MainThreadExecutor {

    /** A task for these executors. */
    public abstract static class ExecutorTask implements Runnable {
    }

    /**
     * At least two threads, or one per core on larger devices: four cores give four threads.
     */
    private static final ExecutorHub INSTANCE = new ExecutorHub(Executors.newScheduledThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors())));

    private final ScheduledExecutorService service;
    /**
     * Maps each Runnable to its latest future; keys use the Runnable's own equals, so the same
     * instance scheduled twice shares one entry.
     */
    private final Map<Runnable, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();
    /**
     * volatile so other threads see a Handler once it is created; two racing first calls may each
     * create one, both on the main looper.
     */
    private volatile Handler mainHandler;

    ExecutorHub(ScheduledExecutorService service) {
        this.service = service;
    }

    public static ExecutorHub getInstance() {
        return INSTANCE;
    }

    public static MainThreadExecutor getExecutor() {
        return INSTANCE;
    }

    public static int getPid() {
        return android.os.Process.myPid();
    }

    @Override
    public void execute(Runnable r, long delayed) {
        execute(r, null, delayed);
    }

    /**
     * taskType is ignored by every overload; all of them end in execute(r, callback, delayed).
     */
    @Override
    public void execute(Runnable r, long delayed, int taskType) {
        execute(r, null, delayed);
    }

    @Override
    public void execute(Runnable r, Runnable callback, long delayed, int taskType) {
        execute(r, callback, delayed);
    }

    @Override
    public void execute(final Runnable r, final Runnable callback, long delayed) {
        final AtomicBoolean finished = new AtomicBoolean();
        final AtomicReference<ScheduledFuture<?>> self = new AtomicReference<>();
        // The callback runs on the same worker thread, and only after r returns normally.
        Runnable task = () -> {
            try {
                r.run();
                if (callback != null) {
                    callback.run();
                }
            } catch (RuntimeException e) {
                // A RuntimeException from r or the callback goes to the thread's uncaught
                // exception handler rather than being stored in the future.
                Thread t = Thread.currentThread();
                t.getUncaughtExceptionHandler().uncaughtException(t, e);
            } finally {
                finished.set(true);
                // self can still be null if the task finished before its future was stored; the
                // finished check after scheduling covers that case.
                ScheduledFuture<?> own = self.get();
                if (own != null) {
                    // Two-argument remove drops the entry only if it still maps to this task's own
                    // future, so a newer schedule of the same Runnable stays tracked.
                    pending.remove(r, own);
                }
            }
        };
        // Negative delays are clamped to zero.
        ScheduledFuture<?> future = service.schedule(task, Math.max(0, delayed), TimeUnit.MILLISECONDS);
        self.set(future);
        // Replacing the entry cancels an earlier run of the same Runnable that has not started; a
        // run already in progress continues, because cancel gets false.
        ScheduledFuture<?> previous = pending.put(r, future);
        if (previous != null) {
            previous.cancel(false);
        }
        // The task may finish before its future was put in pending and so could not remove itself;
        // the entry is removed here instead.
        if (finished.get()) {
            pending.remove(r, future);
        }
    }

    @Override
    public void removeTask(Runnable r) {
        // Cancels only a run that has not started yet; a running task finishes.
        ScheduledFuture<?> future = pending.remove(r);
        if (future != null) {
            future.cancel(false);
        }
    }

    private Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public void postToMainThread(Runnable r, long delayed) {
        mainHandler().postDelayed(r, delayed);
    }

    @Override
    public void postIdleRunnableToMainThread(final Runnable run) {
        // The post makes the idle handler go onto the main thread's queue, because
        // Looper.myQueue() reads the calling thread's looper.
        mainHandler().post(() -> Looper.myQueue().addIdleHandler(() -> {
            run.run();
            // Returning false removes the idle handler after its single run.
            return false;
        }));
    }

    @Override
    public void removeRunnableFromMainThread(Runnable runnable) {
        // Removes only waiting posts of this same Runnable; idle runnables are wrapped, so they
        // cannot be removed this way.
        mainHandler().removeCallbacks(runnable);
    }

    @Override
    public QueueExecutor createAQueueExcuter() {
        // Each call makes a new single-thread executor, so its tasks run one at a time in order of
        // their due time.
        final ExecutorHub queue = new ExecutorHub(Executors.newSingleThreadScheduledExecutor());
        return new QueueExecutor() {
            @Override
            public void execute(Runnable r, long delayed) {
                queue.execute(r, delayed);
            }

            @Override
            public void execute(Runnable r, long delayed, int taskType) {
                queue.execute(r, delayed, taskType);
            }

            @Override
            public void execute(Runnable r, Runnable callback, long delayed) {
                queue.execute(r, callback, delayed);
            }

            @Override
            public void execute(Runnable r, Runnable callback, long delayed, int taskType) {
                queue.execute(r, callback, delayed, taskType);
            }

            @Override
            public void removeTask(Runnable r) {
                queue.removeTask(r);
            }
        };
    }

    @Override
    public boolean isMainThread() {
        // Compares the calling thread's looper with the main one; a thread without a looper gives
        // null, and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
