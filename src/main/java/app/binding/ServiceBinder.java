package app.binding;

import registry.Factory;

/**
 * Service registration helper.
 */
public interface ServiceBinder<T extends ServiceBinder<T>> {
  /**
   * Register a service with its provider.
   */
  <U> T register(Class<U> type, Factory<? super U> provider);
}
