package app.keyboard2;

/**
 * The language session of the running app (GameCatalog.session); it holds nothing yet.
 */
public class Session {
}
