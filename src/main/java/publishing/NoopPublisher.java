package publishing;

/**
 * Publishes nothing; registered receivers are dropped.
 */
public class NoopPublisher implements Publisher {
    @Override
    public void registerReceiver(AnalyticsReceiver receiver) {
    }
}
