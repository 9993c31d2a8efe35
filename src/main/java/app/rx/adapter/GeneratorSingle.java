/*
 * Base for Observable.create bodies: subscribe wraps the emitter in a WrappedEmitter and passes it
 * to the subclass's create. The wrapper forwards onNext, onError and onComplete only while the
 * delegate is not disposed and no terminal event has gone through it. Any signal after the first
 * onError or onComplete is therefore ignored.
 */
package app.rx.adapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;

public abstract class GeneratorSingle<T> implements ObservableOnSubscribe<T>{

    @Override
    public final void subscribe(ObservableEmitter<T> emitter) throws Exception{
        create(new WrappedEmitter<>(emitter));
    }

    public abstract void create(WrappedEmitter<T> emitter) throws Exception;

    /**
     * Emitter that drops every signal after the first terminal event.
     */
    public final class WrappedEmitter<T> implements ObservableEmitter<T>{
        /**
         * Set by the first onError or onComplete made through this wrapper.
         */
        public volatile boolean terminated = false;
        public ObservableEmitter<T> delegate;

        public WrappedEmitter(ObservableEmitter<T> delegate) {
            this.delegate = delegate;
        }

        /**
         * Goes straight to the delegate, so it neither checks nor sets terminated.
         */
        @Override
        public boolean tryOnError(Throwable r) {
            return this.delegate.tryOnError(r);
        }

        @Override
        public void setCancellable(Cancellable cancellable) {
            this.delegate.setCancellable(cancellable);
        }

        @Override
        public void setDisposable(Disposable s) {
            delegate.setDisposable(s);
        }

        @Override
        public boolean isDisposed() {
            return this.delegate.isDisposed();
        }

        @Override
        public void onComplete() {
            if(this.isDisposed() || terminated) return;
            terminated = true;
            delegate.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            if(this.isDisposed() || terminated) return;
            terminated = true;
            delegate.onError(e);
        }

        @Override
        public void onNext(T t) {
            if(this.isDisposed() || terminated) return;
            delegate.onNext(t);
        }

        @Override
        public ObservableEmitter<T> serialize() {
            // Returns the delegate's serialized emitter, so signals sent through it skip this
            // wrapper's terminated check.
            return delegate.serialize();
        }
    }
}
