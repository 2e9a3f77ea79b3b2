package signals;

import java.util.HashMap;
import java.util.Map;

/**
 * The signal configuration collected for each placement.
 */
public class ConfigStore {
    private final Map<String, String> configs = new HashMap<>();

    /**
     * Null when no signals were collected for the placement.
     */
    public synchronized String getConfig(String placementId) {
        return configs.get(placementId);
    }
}
