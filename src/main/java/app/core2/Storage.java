/*
 * Query-only contract reporting a storage's source, state, timestamp and per-index offsets; it
 * declares no mutating methods.
 */
package app.core2;

public interface Storage {
    public StorageSource getSource();
    public boolean isReady();
    public long getTimestamp();
    public long getOffset(int index);
    public boolean isEmpty();
}
