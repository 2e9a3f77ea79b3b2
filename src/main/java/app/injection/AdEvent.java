package app.injection;

import transport.LoadHost;

/**
 * Processes the stored events of one destination.
 */
public interface AdEvent {
  void process(LoadHost transportContext, int attempt);
}
