/*
 * Adapts a blocking CancellableCall to an Observable. Each subscription runs execute on the
 * subscribing thread, emits the result once and then completes. Disposing the subscription sets a
 * flag and calls cancel on the call. Every subscriber executes the same call instance.
 */
package app.rx.adapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public final class CallObservable<T> extends Observable<T>{

    public final CancellableCall<T> call;

    public CallObservable(CancellableCall<T> call) {
        this.call = call;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        CallDisposable d = new CallDisposable(call);
        observer.onSubscribe(d);
        // If the subscription is disposed inside onSubscribe, the call is never executed.
        if(d.isDisposed()) return;

        boolean terminated = false;
        try {
            T t = call.execute();
            if (!d.isDisposed()) {
                observer.onNext(t);
            }
            if (!d.isDisposed()) {
                // Set before onComplete, so a throw from onComplete goes to the global handler
                // instead of becoming a second terminal signal to the observer.
                terminated = true;
                observer.onComplete();
            }
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            if(terminated) {
                RxJavaPlugins.onError(ex);
            } else if(!d.isDisposed()) {
                // If onError itself throws, both errors go to the global handler as one
                // CompositeException.
                try {
                    observer.onError(ex);
                } catch (Throwable exx) {
                    Exceptions.throwIfFatal(exx);
                    RxJavaPlugins.onError(new CompositeException(ex,exx));
                }
            }
        }
    }

    public static final class CallDisposable implements Disposable {
        public final CancellableCall<?> call;
        public volatile boolean disposed;
        public CallDisposable(CancellableCall<?> call) {
            this.call = call;
        }

        @Override
        public void dispose() {
            disposed = true;
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
