/*
 * Lets a test block on app work that itself needs the main thread. The work runs on a fresh thread
 * while the test thread pumps the main looper in short rounds until the work ends or a deadline
 * passes. call wraps a suspend function in runBlocking on that worker, and onWorker carries its
 * result or failure back. cell and until poll the UI with the same loop.
 */
package com.pririvia.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

/** Test helper: runs the app's suspend calls and database work off the main thread while the main looper keeps running. */
public final class Await {

    private Await() {
    }

    /** Calls a suspend function, e.g. {@code Await.call((scope, c) -> service.initLocalData(app, c))}. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Function2<CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block) {
        // runBlocking holds its thread until the suspend code ends. Running it on the worker
        // leaves the test thread free to run the main-thread posts that code makes.
        return onWorker(() -> (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block));
    }

    /** Runs a call off the main thread, as the app does its database work, while the main looper keeps running. */
    public static <T> T onWorker(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Any throwable, errors included, is kept here and rethrown on the test thread, where
        // JUnit reports it.
        Thread thread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Throwable t) {
                error.set(t);
            }
        });
        thread.start();
        try {
            // Pumping the looper instead of joining lets the worker's posts to the main thread
            // run. A plain join would leave them queued while the worker waits.
            until(() -> !thread.isAlive(), 30000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    /** The list's cell at an adapter position, once the list has laid it out (10 s at most). */
    public static View cell(RecyclerView list, int position) throws InterruptedException {
        if (!until(() -> list.findViewHolderForAdapterPosition(position) != null, 10000)) {
            throw new AssertionError("cell " + position + " was never laid out");
        }
        // The holder is looked up again, as the condition only reports that it exists.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        return until(condition, millis, Duration.ZERO);
    }

    /** As {@link #until(BooleanSupplier, long)}, moving the looper's clock on by a step each round, so delayed posts come too. */
    public static boolean until(BooleanSupplier condition, long millis, Duration clockStep) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        boolean done; // the condition is asked once a round: it may take what it checks, as a queue's poll does
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            // With the default zero step only tasks already due run; a 100 ms step moves the clock
            // so posts delayed that long come due as well.
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            // Each round sleeps 20 ms, so a 10000 ms wait checks the condition about 500 times at
            // most.
            Thread.sleep(20);
        }
        return done;
    }
}
