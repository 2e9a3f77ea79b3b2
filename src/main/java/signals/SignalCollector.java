package signals;

/**
 * Collects the signals that ad requests carry into a ConfigStore.
 */
public class SignalCollector {
    private final ConfigStore store;

    public SignalCollector(ConfigStore store) {
        this.store = store;
    }
}
