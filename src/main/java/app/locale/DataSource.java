/*
 * Byte source read into buffers whole or in positioned chunks, then closed.
 */
package app.locale;

import java.io.IOException;

public interface DataSource {

    int read(byte[] buffer) throws IOException;

    int readChunk(byte[] buffer, int offset, int length, int marker, boolean isLast) throws IOException;

    void close();
}
