package app.graphics;

/**
 * Kind of an Event: a pointer move or a pinch (null for presses, releases and scrolls).
 */
public enum EventType {
    MOVE, PINCH
}
