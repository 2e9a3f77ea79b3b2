package app.core2;

/**
 * Where a Storage's values come from.
 */
public interface StorageSource {
}
