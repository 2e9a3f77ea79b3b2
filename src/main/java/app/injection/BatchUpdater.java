/*
 * Runs queued work in two hops: start hands scheduleProcessing to the executor, which submits
 * processStore to the task queue, and processStore then passes each transport context from the
 * store to the processor with the argument 1.
 */
package app.injection;

import java.util.concurrent.Executor;

import transport.LoadHost;
import persistence.EventStore;
import tasks.TaskQueue;

/**
 * Worker class for processing pending data updates.
 */
public class BatchUpdater {
  private final Executor executor;
  private final EventStore store;
  private final AdEvent processor;
  private final TaskQueue scheduler;

  BatchUpdater(
      Executor executor,
      EventStore store,
      AdEvent processor,
      TaskQueue scheduler) {
    this.executor = executor;
    this.store = store;
    this.processor = processor;
    this.scheduler = scheduler;
  }

  private Object processStore() {
    for (LoadHost transportContext : store.getTransportContexts()) {
      processor.process(transportContext, 1);
    }
    // The null result carries no data; it is there only because processStore is declared to return
    // Object.
    return null;
  }

  private void scheduleProcessing() {
    scheduler.submit(this::processStore);
  }

  /**
   * Start background processing of queued events.
   */
  public void start() {
    executor.execute(this::scheduleProcessing);
  }
}
