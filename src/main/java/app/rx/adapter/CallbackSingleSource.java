/*
 * Callback-style source of one result: subscribe receives the callback, and disposing the
 * Observable calls cancel.
 */
package app.rx.adapter;

import io.reactivex.annotations.NonNull;

public interface CallbackSingleSource<T> {
    void subscribe(SingleCallback<T> callback);

    void cancel();

    interface SingleCallback<T> {
        void onSuccess(@NonNull T t);

        void onError(@NonNull Throwable t);
    }
}
