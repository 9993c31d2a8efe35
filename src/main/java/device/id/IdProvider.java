/*
 * The defaults make release and notifyIdsFetched no-ops, so a subclass overrides only what it
 * needs; isSupported and fetchIds are required.
 */
package device.id;

/**
 * Base of the per-vendor device id (OAID/VAID/AAID) providers: a provider says whether the device
 * supports it, fetches the ids and calls {@link #notifyIdsFetched()} when they are in.
 */
public abstract class IdProvider {

    public abstract boolean isSupported();

    public abstract void fetchIds();

    public void release() {
    }

    public void notifyIdsFetched() {
    }
}
