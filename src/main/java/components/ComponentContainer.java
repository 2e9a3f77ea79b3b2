package components;

import java.util.Set;

/**
 * Hands a component's factory the instances it depends on.
 */
public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> getSet(Class<T> type);
}
