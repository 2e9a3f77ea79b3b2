/*
 * Bundles the parts the event service works with: context, options, event store, per-destination
 * processor, executor, task queue, two caches and sender. All fields are final and set only by the
 * package-private constructor, so only classes of app.injection can build one.
 */
package app.injection;

import android.content.Context;

import java.util.concurrent.Executor;

import cache.Cache;
import config.Options;
import persistence.EventSender;
import persistence.EventStore;
import tasks.TaskQueue;

/**
 * Holds the parts that the event service works with.
 */
public class DataService {
  private final Context context;
  private final Options options;
  private final EventStore database;
  private final AdEvent helper;
  private final Executor executor;
  private final TaskQueue storage;
  private final Cache firstCache;
  private final Cache secondCache;
  private final EventSender path;

  /**
   * Each argument is stored as given, with no null check or copy.
   */
  DataService(
      Context context,
      Options options,
      EventStore database,
      AdEvent helper,
      Executor executor,
      TaskQueue storage,
      Cache firstCache,
      Cache secondCache,
      EventSender path) {
    this.context = context;
    this.options = options;
    this.database = database;
    this.helper = helper;
    this.executor = executor;
    this.storage = storage;
    this.firstCache = firstCache;
    this.secondCache = secondCache;
    this.path = path;
  }
}
