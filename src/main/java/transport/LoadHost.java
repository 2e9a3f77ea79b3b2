package transport;

/**
 * The destination that events are sent to; events are stored per destination.
 */
public abstract class LoadHost {
}
