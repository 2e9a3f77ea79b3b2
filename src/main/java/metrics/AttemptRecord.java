package metrics;

/**
 * Records a send attempt; see persistence.EventSender.
 */
public final class AttemptRecord {
    /**
     * Why an attempt ended.
     */
    public enum Reason {
    }
}
