package app.graphics;

/**
 * A hardware key that the host passes to the screens.
 */
public enum Key {
    BACK, MENU
}
