package persistence;

import transport.EventData;
import transport.LoadHost;

/**
 * An event as stored, with its id and destination.
 */
public abstract class EventRecord {
    public abstract long getEventId();

    public abstract LoadHost getTransportContext();

    public abstract EventData getEvent();
}
