/*
 * Builds DataService instances from nine providers, one per constructor argument. The constructor
 * and create only store the providers. get asks each provider for its value at that moment and
 * passes the results to newService, which forwards them by position to the DataService
 * constructor, so each get call creates a new DataService.
 */
package app.injection;

import android.content.Context;

import java.util.concurrent.Executor;

import factory.InstanceFactory;
import provider.ValueProvider;
import config.Options;
import persistence.EventSender;
import persistence.EventStore;
import tasks.TaskQueue;
import cache.Cache;

public final class ServiceFactory implements InstanceFactory<DataService> {
  private final ValueProvider<Context> contextProvider;
  private final ValueProvider<Options> optionsProvider;
  private final ValueProvider<EventStore> databaseProvider;
  private final ValueProvider<AdEvent> helperProvider;
  private final ValueProvider<Executor> executorProvider;
  private final ValueProvider<TaskQueue> storageProvider;
  /**
   * Two providers share the Cache type, so only their position tells them apart. Swapping them
   * here, in create or in get would still compile but would hand each cache to the other
   * parameter.
   */
  private final ValueProvider<Cache> firstCacheProvider;
  private final ValueProvider<Cache> secondCacheProvider;
  private final ValueProvider<EventSender> pathProvider;

  public ServiceFactory(
      ValueProvider<Context> contextProvider,
      ValueProvider<Options> optionsProvider,
      ValueProvider<EventStore> databaseProvider,
      ValueProvider<AdEvent> helperProvider,
      ValueProvider<Executor> executorProvider,
      ValueProvider<TaskQueue> storageProvider,
      ValueProvider<Cache> firstCacheProvider,
      ValueProvider<Cache> secondCacheProvider,
      ValueProvider<EventSender> pathProvider) {
    this.contextProvider = contextProvider;
    this.optionsProvider = optionsProvider;
    this.databaseProvider = databaseProvider;
    this.helperProvider = helperProvider;
    this.executorProvider = executorProvider;
    this.storageProvider = storageProvider;
    this.firstCacheProvider = firstCacheProvider;
    this.secondCacheProvider = secondCacheProvider;
    this.pathProvider = pathProvider;
  }

  public static ServiceFactory create(
      ValueProvider<Context> contextProvider, ValueProvider<Options> optionsProvider,
      ValueProvider<EventStore> databaseProvider, ValueProvider<AdEvent> helperProvider,
      ValueProvider<Executor> executorProvider, ValueProvider<TaskQueue> storageProvider,
      ValueProvider<Cache> firstCacheProvider, ValueProvider<Cache> secondCacheProvider,
      ValueProvider<EventSender> pathProvider) {
    return new ServiceFactory(
        contextProvider,
        optionsProvider,
        databaseProvider,
        helperProvider,
        executorProvider,
        storageProvider,
        firstCacheProvider,
        secondCacheProvider,
        pathProvider);
  }

  /**
   * The argument order must match the DataService constructor exactly, because the two Cache
   * parameters cannot be told apart by type.
   */
  public static DataService newService(
      Context context,
      Options options,
      EventStore database,
      AdEvent helper,
      Executor executor,
      TaskQueue storage,
      Cache firstCache,
      Cache secondCache,
      EventSender path) {
    return new DataService(
        context,
        options,
        database,
        helper,
        executor,
        storage,
        firstCache,
        secondCache,
        path);
  }

  @Override
  public DataService get() {
    // Provider calls run left to right in parameter order, and a provider that throws stops
    // construction before any DataService is created.
    return newService(
        contextProvider.get(),
        optionsProvider.get(),
        databaseProvider.get(),
        helperProvider.get(),
        executorProvider.get(),
        storageProvider.get(),
        firstCacheProvider.get(),
        secondCacheProvider.get(),
        pathProvider.get());
  }
}
