/*
 * Blocking call run by CallObservable; disposing its subscription calls cancel.
 */
package app.rx.adapter;

import java.io.IOException;

public interface CancellableCall<T> {

    T execute() throws IOException;
    void cancel();
}
