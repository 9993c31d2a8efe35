/*
 * Static factories that wrap the adapter sources as Observables, plus shortcuts that turn an
 * Observable into the other RxJava types.
 */
package app.rx.adapter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

public final class Converters {

    public static <T> Observable<T> fromCancellableCall(CancellableCall<T> callable) {
        return new CallObservable<>(callable);
    }

    public static <T> Observable<T> fromCallbackSingle(CallbackSingleSource<T> source) {
        return new CallbackSingleObservable<>(source);
    }

    public static <T> Observable<T> fromCallbackStream(CallbackStreamSource<T> source) {
        return new CallbackStreamObservable<>(source);
    }

    /**
     * Errors with NoSuchElementException when empty and with IllegalArgumentException when more
     * than one item arrives.
     */
    public static <T> Single<T> toSingle(Observable<T> observable) {
        return observable.singleOrError();
    }

    /**
     * Completes with no item when empty, and errors with IllegalArgumentException on more than one
     * item.
     */
    public static <T> Maybe<T> toMaybe(Observable<T> observable) {
        return observable.singleElement();
    }

    public static <T> Completable toCompletable(Observable<T> observable) {
        return observable.ignoreElements();
    }

    /**
     * LATEST keeps only the newest item while downstream has no outstanding requests, dropping
     * older ones.
     */
    public static <T> Flowable<T> toFlowable(Observable<T> observable) {
        return observable.toFlowable(BackpressureStrategy.LATEST);
    }

    public static <T> Flowable<T> toFlowableWith(Observable<T> observable, BackpressureStrategy m) {
        return observable.toFlowable(m);
    }
}
