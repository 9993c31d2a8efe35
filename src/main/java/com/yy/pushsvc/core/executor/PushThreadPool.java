/*
 * One shared pool of three threads serves both calls. execute runs a task as soon as a thread is
 * free, and the two-argument form schedules it to run after delayMillis.
 */
package com.yy.pushsvc.core.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The push service's background pool; a task may be run after a delay in milliseconds. */
public class PushThreadPool implements Executor {

    private static final PushThreadPool POOL = new PushThreadPool();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(3);

    public static PushThreadPool getPool() {
        return POOL;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void execute(Runnable task, long delayMillis) {
        // The ScheduledFuture is not kept, so a delayed task cannot be cancelled through this
        // class.
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
