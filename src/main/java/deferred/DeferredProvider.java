package deferred;

import provider.ValueProvider;

/**
 * A value that may become available later. Handlers registered with whenAvailable run once it is.
 */
public interface DeferredProvider<T> {
    void whenAvailable(Handler<T> handler);

    interface Handler<T> {
        void onAvailable(ValueProvider<T> provider);
    }
}
