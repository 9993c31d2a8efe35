/*
 * Builds the value once, on the first get, by calling create under a lock that every LazyValue
 * shares. If create returns null, the next get calls it again.
 */
package app.lazy;

public abstract class LazyValue<T, P> {

    public volatile T value;

    public final T get(P param) {
        if (value == null) {
            synchronized (LazyValue.class) {
                if (value == null) {
                    value = create(param);
                }
                return value;
            }
        }
        return value;
    }

    public abstract T create(P param);
}
