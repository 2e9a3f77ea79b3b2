package app.osinfo;

/**
 * Data that describes a session when it is opened.
 */
public interface SessionEvent {
}
