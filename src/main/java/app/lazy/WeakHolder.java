/*
 * Holds an object weakly: get returns null once the object has been collected, and throws only if
 * ref has been set to null.
 */
package app.lazy;

import java.lang.ref.WeakReference;

public class WeakHolder<T> {

    public WeakReference<T> ref;

    public WeakHolder(T reference) {
        ref = new WeakReference<>(reference);
    }


    public T get() {
        if(ref == null) {
            throw new RuntimeException("Reference of must be set firstly !");
        }
        return ref.get();
    }
}
