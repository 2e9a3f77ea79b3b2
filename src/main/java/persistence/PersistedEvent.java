/*
 * Immutable value that pairs an event id with its LoadHost and EventData, rejects null references
 * when built, and defines equality, hashing and text from all three fields.
 */
package persistence;

import transport.EventData;
import transport.LoadHost;

final class PersistedEvent extends EventRecord {
  private final long eventId;

  private final LoadHost transportContext;

  private final EventData event;

  PersistedEvent(
      long eventId,
      LoadHost transportContext,
      EventData event) {
    this.eventId = eventId;
    // Rejecting nulls here lets equals and hashCode dereference both fields without further
    // checks.
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public EventData getEvent() {
    return event;
  }

  @Override
  public long getEventId() {
    return eventId;
  }

  @Override
  public LoadHost getTransportContext() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any EventRecord through its getters, so an instance of another EventRecord
    // subclass with the same three values counts as equal.
    if (o instanceof EventRecord) {
      EventRecord that = (EventRecord) o;
      return (this.eventId == that.getEventId())
          && (this.transportContext.equals(that.getTransportContext()))
          && (this.event.equals(that.getEvent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the same three fields that equals uses with multiply and XOR steps, folding the long
    // id into an int by XOR of its high and low 32 bits, so equal records get equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= (int) ((eventId >>> 32) ^ eventId);
    h *= 1000003;
    h ^= transportContext.hashCode();
    h *= 1000003;
    h ^= event.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + eventId + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
