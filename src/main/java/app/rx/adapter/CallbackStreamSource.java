/*
 * Callback-style multi-item source: subscribe receives the item and terminal callbacks, and
 * disposal calls cancel.
 */
package app.rx.adapter;

import io.reactivex.annotations.NonNull;

public interface CallbackStreamSource<T> {
    void subscribe(StreamCallback<T> callback);

    void cancel();

    interface StreamCallback<T> {
        void onNext(@NonNull T t);

        void onError(@NonNull Throwable t);

        void onComplete();
    }
}
