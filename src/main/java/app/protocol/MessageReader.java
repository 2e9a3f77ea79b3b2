/*
 * Line source consumed by ProtocolMessage.readFrom, where a null line ends reading.
 */
package app.protocol;

import com.havos.base.message.MSException;

public interface MessageReader {
  String readLine() throws MSException;

  void close() throws MSException;

}
