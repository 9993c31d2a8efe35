/*
 * Adapts a callback-based source of many items to an Observable. On subscribe, a StreamEmitter
 * goes to the observer and then, if not disposed, to the source as its callback. Items pass
 * through onNext until onError or onComplete sets done. After a terminal event or after disposal,
 * all signals are dropped, and disposal also calls the source's cancel.
 */
package app.rx.adapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public class CallbackStreamObservable<T> extends Observable<T> {
    public final CallbackStreamSource<T> source;

    public CallbackStreamObservable(CallbackStreamSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        StreamEmitter<T> e = new StreamEmitter<>(source,observer);
        observer.onSubscribe(e);
        if(!e.isDisposed()) {
            source.subscribe(e);
        }
    }

    public static final class StreamEmitter<T> implements Disposable, CallbackStreamSource.StreamCallback<T>{
        public final CallbackStreamSource<?> upstream;
        public final Observer<? super T> downstream;
        public volatile boolean disposed = false;
        /**
         * Volatile like disposed, so a signal arriving on another thread observes an earlier
         * terminal event.
         */
        public volatile boolean done = false;

        public StreamEmitter(CallbackStreamSource<?> upstream, Observer<? super T> downstream) {
            this.upstream = upstream;
            this.downstream = downstream;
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
        public void onNext(T t) {
            if(disposed || done) return;
            // onNext leaves done false, so a throw from the downstream onNext is delivered as
            // onError unless disposal happened meanwhile. If that onError throws too, both errors
            // go to the global handler.
            try {
                downstream.onNext(t);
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

        @Override
        public void onError(Throwable e) {
            if(disposed || done) return;
            try{
                done = true;
                downstream.onError(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(new CompositeException(e,ex));
            }
        }

        @Override
        public void onComplete() {
            if(disposed || done) return;
            try{
                // done is set first, so a throw from onComplete cannot be followed by another
                // terminal signal; it goes to the global handler instead.
                done = true;
                downstream.onComplete();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }
    }
}
