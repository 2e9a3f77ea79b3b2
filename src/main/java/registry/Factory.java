package registry;

/**
 * Serves objects of type T for a registration; see app.binding.ServiceBinder.
 */
public interface Factory<T> {
}
