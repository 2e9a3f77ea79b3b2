package app.auth;

/**
 * The strategy that TokenComponent registers.
 */
public interface ArrowGridStrategy {
}
