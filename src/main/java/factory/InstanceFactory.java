package factory;

import provider.ValueProvider;

/**
 * A provider whose get() builds a new instance each time.
 */
public interface InstanceFactory<T> extends ValueProvider<T> {
}
