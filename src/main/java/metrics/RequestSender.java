package metrics;

/**
 * Sends the recorded attempt metrics.
 */
public interface RequestSender {
}
