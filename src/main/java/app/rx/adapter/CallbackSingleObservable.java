/*
 * Adapts a callback-based single-result source to an Observable. On subscribe, a SingleEmitter is
 * handed first to the observer and then, unless the observer disposed it, to the source as its
 * callback. onSuccess becomes onNext followed by onComplete, onError passes through, and disposal
 * calls the source's cancel. The done flag lets only the first result or error reach the observer.
 */
package app.rx.adapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public final class CallbackSingleObservable<T> extends Observable<T> {
    public final CallbackSingleSource<T> source;

    public CallbackSingleObservable(CallbackSingleSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        SingleEmitter<T> e = new SingleEmitter<>(source,observer);
        observer.onSubscribe(e);
        if(!e.isDisposed()) {
            source.subscribe(e);
        }
    }

    public static final class SingleEmitter<T> implements Disposable, CallbackSingleSource.SingleCallback<T>{
        public final CallbackSingleSource<?> upstream;
        public final Observer<? super T> downstream;
        public volatile boolean disposed;
        /**
         * Set by the first onSuccess or onError; any later callbacks are ignored.
         */
        public boolean done;

        public SingleEmitter(CallbackSingleSource<?> upstream, Observer<? super T> downstream) {
            this.upstream = upstream;
            this.downstream = downstream;
            this.done = false;
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if(disposed || done) return;
            try{
                done = true;
                downstream.onError(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // If the downstream onError throws, that error is reported together with the
                // original error.
                RxJavaPlugins.onError(new CompositeException(e,ex));
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            upstream.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void onSuccess(@NonNull T t) {
            if(disposed || done) return;
            try {
                // done is set before onNext, so in the catch below it is already true, and a throw
                // from onNext or onComplete is sent to the global handler rather than downstream.
                done = true;
                downstream.onNext(t);
                // Disposal during onNext suppresses onComplete.
                if(!disposed) {
                    downstream.onComplete();
                }
            } catch(Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if(done) {
                    RxJavaPlugins.onError(ex);
                } else if(!disposed) {
                    try {
                        downstream.onError(ex);
                    } catch(Throwable exx) {
                        Exceptions.throwIfFatal(exx);
                        RxJavaPlugins.onError(new CompositeException(ex,exx));
                    }
                }
            }
        }
    }
}
