package com.pririvia.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

/** Test helper: runs the app's suspend calls off the main thread while the main looper keeps running. */
public final class Await {

    private Await() {
    }

    /** Calls a suspend function, e.g. {@code Await.call((scope, c) -> service.initLocalData(app, c))}. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Function2<CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block)
            throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block));
            } catch (Throwable t) {
                error.set(t);
            }
        });
        thread.start();
        until(() -> !thread.isAlive(), 30000);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return (T) result.get();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
