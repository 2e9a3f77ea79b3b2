/*
 * Builds BatchUpdater instances for dependency injection, keeping one provider per constructor
 * argument. create and the constructor only store the providers. get asks each provider for its
 * value at call time and passes the results to newInstance in constructor order, so every get call
 * yields a new BatchUpdater.
 */
package app.injection;

import java.util.concurrent.Executor;

import factory.InstanceFactory;
import provider.ValueProvider;
import persistence.EventStore;
import tasks.TaskQueue;

public final class BatchUpdaterFactory implements InstanceFactory<BatchUpdater> {
  private final ValueProvider<Executor> executorProvider;
  private final ValueProvider<EventStore> storeProvider;
  private final ValueProvider<AdEvent> processorProvider;
  private final ValueProvider<TaskQueue> schedulerProvider;

  public BatchUpdaterFactory(
      ValueProvider<Executor> executorProvider,
      ValueProvider<EventStore> storeProvider,
      ValueProvider<AdEvent> processorProvider,
      ValueProvider<TaskQueue> schedulerProvider) {
    this.executorProvider = executorProvider;
    this.storeProvider = storeProvider;
    this.processorProvider = processorProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static BatchUpdaterFactory create(
      ValueProvider<Executor> executorProvider,
      ValueProvider<EventStore> storeProvider,
      ValueProvider<AdEvent> processorProvider,
      ValueProvider<TaskQueue> schedulerProvider) {
    return new BatchUpdaterFactory(
        executorProvider,
        storeProvider,
        processorProvider,
        schedulerProvider);
  }

  /**
   * Sits in BatchUpdater's package, so it can reach that class's package-private constructor; it
   * can also be called directly when all four dependencies are already at hand.
   */
  public static BatchUpdater newInstance(
      Executor executor,
      EventStore store,
      AdEvent processor,
      TaskQueue scheduler) {
    return new BatchUpdater(
        executor,
        store,
        processor,
        scheduler);
  }

  @Override
  public BatchUpdater get() {
    return newInstance(
        executorProvider.get(),
        storeProvider.get(),
        processorProvider.get(),
        schedulerProvider.get());
  }
}
