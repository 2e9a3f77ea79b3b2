package transport;

/**
 * One event waiting to be sent.
 */
public abstract class EventData {
}
