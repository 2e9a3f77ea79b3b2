/*
 * Declares a closeable event store keyed by LoadHost, with methods to persist, load, count, check,
 * release and delete event records, list the known hosts, and set a next-request time for each
 * host.
 */
package persistence;

import java.io.Closeable;

import transport.EventData;
import transport.LoadHost;

public interface EventStore extends Closeable {
    long countEventsFor(LoadHost desc);

    Iterable<LoadHost> getTransportContexts();

    void updateNextRequestTime(LoadHost desc, long nextAllowed);

    int getEventCount();

    EventRecord persistEvent(LoadHost desc, EventData info);

    Iterable<EventRecord> loadEvents(LoadHost desc);

    boolean hasPendingEvents(LoadHost desc);

    void releaseEvents(Iterable<EventRecord> held);

    void deleteEvents(Iterable<EventRecord> delete);
}
