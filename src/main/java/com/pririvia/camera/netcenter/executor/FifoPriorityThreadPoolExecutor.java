/*
 * Runs tasks on a thread pool whose PriorityBlockingQueue orders them by priority, then by order
 * of submission. submit wraps each Runnable through newTaskFor into a PriorityFutureTask. That
 * task takes its priority from a Prioritized runnable, or DEFAULT_PRIORITY otherwise, and a
 * sequence number from the shared taskCounter. Worker threads come from DefaultThreadFactory.
 * After each task, afterExecute reads the future so that an exception captured inside it reaches
 * the UncaughtThrowableStrategy chosen at construction, which is LOG unless one is given.
 */
package com.pririvia.camera.netcenter.executor;

import app.task.exec.api.priority.Prioritized;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.klog.api.KLog;

/**
 * A wrapper for @thread pool executor.
 * add @priority promoted to @future task.
 */
public class FifoPriorityThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * Task priorities: a larger number is taken from the queue earlier.
     */
    public static final int HIGH_PRIORITY = 14;
    public static final int DEFAULT_PRIORITY = 10;
    public static final int LOW_PRIORITY = 5;
    public static final int CORE_POOL_SIZE = 5;
    public static final int NO_PRIORITY = 0;
    public static final String TAG = "AcmeThreadPoolExecutor";
    public final UncaughtThrowableStrategy uncaughtStrategy;
    /**
     * Shared across submissions; each wrapped task gets the next value as its FIFO tie-breaker.
     */
    public final AtomicInteger taskCounter = new AtomicInteger();

    public FifoPriorityThreadPoolExecutor(int size) {
        this(size, UncaughtThrowableStrategy.LOG);
    }

    public FifoPriorityThreadPoolExecutor(int size,
            UncaughtThrowableStrategy uncaughtThrowableStrategy) {
        // Fixed-size pool: core and maximum are both size.
        this(size, size, 0 /*not used*/, TimeUnit.MILLISECONDS, new DefaultThreadFactory(),
                uncaughtThrowableStrategy);
    }

    public FifoPriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            UncaughtThrowableStrategy uncaughtThrowableStrategy) {
        this(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, new DefaultThreadFactory(),
                uncaughtThrowableStrategy);
    }

    public FifoPriorityThreadPoolExecutor(
            int corePoolSize,
            int maximumPoolSize,
            long keepAliveTime,
            TimeUnit timeUnit,
            ThreadFactory threadFactory,
            UncaughtThrowableStrategy uncaughtThrowableStrategy) {
        super(
                corePoolSize, /* corePoolSize */
                maximumPoolSize, /* maximumPoolSize */
                keepAliveTime,
                timeUnit,
                new PriorityBlockingQueue<Runnable>(),
                threadFactory);
        this.uncaughtStrategy = uncaughtThrowableStrategy;
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // FutureTask stores a task's exception instead of throwing it, so t is null here; calling
        // get rethrows it wrapped in ExecutionException. Cancelled futures are skipped because get
        // would throw CancellationException.
        if (t == null && r instanceof Future<?>) {
            Future<?> future = (Future<?>) r;
            if (future.isDone() && !future.isCancelled()) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    uncaughtStrategy.handle(e);
                } catch (ExecutionException e) {
                    uncaughtStrategy.handle(e);
                }
            }
        }
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new PriorityFutureTask<T>(runnable, value, taskCounter.getAndIncrement());
    }

    public static class PriorityFutureTask<T> extends FutureTask<T>
            implements Prioritized, Comparable<Prioritized> {
        public final int priority;
        public final int sequence;

        public PriorityFutureTask(Runnable runnable, T result, int sequence) {
            super(runnable, result);
            // A Prioritized runnable keeps its own priority; every other runnable gets
            // DEFAULT_PRIORITY (10).
            this.priority = (runnable instanceof Prioritized)? ((Prioritized) runnable).getPriority() : DEFAULT_PRIORITY;
            this.sequence = sequence;
        }

        @Override
        public int getPriority() {
            return this.priority;
        }

        @Override
        public int compareTo(Prioritized another) {
            // Higher priority sorts first: a 14 task compared with a 10 task gives 10 - 14 = -4,
            // so the 14 task is dequeued first. On equal priority, the lower sequence (earlier
            // submission) goes first.
            int ret = another.getPriority() - this.priority;
            if (ret == 0 && (another instanceof PriorityFutureTask)) {
                ret = sequence - ((PriorityFutureTask) another).sequence;
            }
            return ret;
        }

        /**
         * Equality and hash use only priority and sequence, matching what compareTo orders by.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof PriorityFutureTask) {
                return this.sequence == ((PriorityFutureTask) o).sequence
                        && this.priority == ((PriorityFutureTask) o).priority;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.priority * 31 + this.sequence;
        }
    }

    public static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Counts created threads; the current value becomes the new thread's name suffix.
         */
        public int threadCount = 0;

        @Override
        public Thread newThread(final Runnable runnable) {
            Thread result = new Thread(runnable, ("NovaTask-thread-" + threadCount)) {
                @Override
                public void run() {
                    // Sets the Android scheduling priority of the worker thread to
                    // DEFAULT_PRIORITY's value before it runs its tasks.
                    android.os.Process.setThreadPriority(DEFAULT_PRIORITY);
                    super.run();
                }
            };
            threadCount++;
            return result;
        }
    }

    /**
     * Chooses what happens to a throwable drawn from a finished task: IGNORE drops it, LOG writes
     * it under TAG, THROW rethrows it.
     */
    public static enum UncaughtThrowableStrategy {
        IGNORE,
        LOG() {
            @Override
            public void handle(Throwable t) {
                KLog.e(TAG, "Request threw uncaught throwable", t);
            }
        },
        THROW() {
            @Override
            public void handle(Throwable t) {
                super.handle(t);
                // Wrapped in a RuntimeException and thrown out of afterExecute on the worker
                // thread.
                throw new RuntimeException(t);
            }
        };

        private UncaughtThrowableStrategy() {
        }

        public void handle(Throwable t) {
        }
    }
}
