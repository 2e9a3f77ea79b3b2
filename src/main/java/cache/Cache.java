package cache;

/**
 * A cache used by the data service.
 */
public interface Cache {
}
