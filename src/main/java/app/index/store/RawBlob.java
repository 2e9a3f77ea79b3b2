/*
 * Mutable holder for a single public byte array.
 */
package app.index.store;

public class RawBlob {
    public byte[] data;
}
