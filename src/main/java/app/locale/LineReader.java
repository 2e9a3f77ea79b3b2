/*
 * Yields text one line at a time; readLine may throw IOException.
 */
package app.locale;

import java.io.IOException;

public interface LineReader {

    String readLine() throws IOException;
}
