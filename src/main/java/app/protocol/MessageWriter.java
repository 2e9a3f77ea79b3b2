/*
 * Output sink for message fields, where write takes a single character code, such as 10 for
 * newline.
 */
package app.protocol;

import com.havos.base.message.MSException;

public interface MessageWriter {
  void writeString(String str) throws MSException;

  void write(int c) throws MSException;

  void close() throws MSException;

  void flush() throws MSException;
}
