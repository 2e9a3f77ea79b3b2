/*
 * Turns written characters into debug log lines under a fixed tag: characters collect in a buffer,
 * and each newline logs the buffered text without the newline.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogWriter extends Writer {

    private final String tag;
    private StringBuilder buffer;

    public LogWriter(String tag) {
        this.buffer = new StringBuilder(128);
        this.tag = tag;
    }

    private void flushLine() {
        // An empty buffer is skipped, so blank lines never reach the log.
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        int i = 0;
        while (i < len) {
            char ch = cbuf[off + i];

            if (ch == '\n') {
                flushLine();
            } else {
                buffer.append(ch);
            }

            i++;
        }
    }

    @Override
    public void close() {
        // Close and flush both log any trailing text that has no newline after it.
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }
}
