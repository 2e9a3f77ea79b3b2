/*
 * Carries the ids of the products a user owns, in a no-ads list and a with-ads list. Each list
 * travels as a tag whose value is the id count, followed by one line of comma-separated ids when
 * the count is positive. readIdList and writeIdList keep that format in step, and writeTo sends
 * NOA, then WIA, then the end marker.
 */
package app.iap.message;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;
import com.havos.base.message.MSException;

import java.util.ArrayList;

public class ProductsOwnedMessage extends ServerMessage {

  /**
   * Creates a new <code>ProductsOwnedMessage</code>.
   */
  public ProductsOwnedMessage() {
    // Uses sequence number 0.
    super(MessageType.GET_PRODUCTS_OWNED, 0);
  }

  /**
   * Creates a new <code>ProductsOwnedMessage</code>.
   *
   * @param sequenceNumber
   *          the sequence number
   */
  public ProductsOwnedMessage(int sequenceNumber) {
    super(MessageType.GET_PRODUCTS_OWNED, sequenceNumber);
  }

  /**
   * Reads a list of integer ids from the next line of input.
   */
  @SuppressWarnings("boxing")
  private ArrayList<Integer> readIdList(MessageReader bufferedReader, String s)
    throws MSException {
    // The tag value is the count, and the ids come from the next line, capped at the smaller of
    // the count and the number of pieces. For example, count 3 with "4,9" gives [4,9], and count 2
    // with "4,9,11" gives [4,9]. A count of 0 or less reads no line and gives an empty list.
    int count = Integer.parseInt(s);
    ArrayList<Integer> result = new ArrayList<Integer>();
    if (count > 0) {
      String line = bufferedReader.readLine();
      String[] parts = line.split(",");
      int available = Math.min(count, parts.length);
      for (int i = 0; i < available; i++) {
        result.add(Integer.parseInt(parts[i]));
      }
    }
    return result;
  }

  /**
   * Writes a list of integer ids, comma separated, to a line.
   */
  private void writeIdList(MessageWriter messageWriter, ArrayList<Integer> idList,
    String tag) throws MSException {
    // A null or empty list is written as count 0 with no id line. readIdList then consumes no line
    // and returns an empty list, so a null list reads back as empty.
    if (idList != null && idList.size() > 0) {
      writeInt(messageWriter, tag, idList.size());
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < idList.size(); i++) {
        if (i != 0) {
          sb.append(',');
        }
        sb.append(idList.get(i).toString());
      }
      // The ids go on their own line after the count tag, for example 4,9,11.
      messageWriter.writeString(sb.toString());
      messageWriter.write('\n');
    } else {
      writeInt(messageWriter, tag, 0);
    }
  }

  @Override
  public void parseField(MessageReader bufferedReader, String tag, String restOfLine) throws MSException {
    super.parseField(bufferedReader, tag, restOfLine);
    if (tag.equals("NOA")) {
      noAdsProductIds = readIdList(bufferedReader, restOfLine);
    } else if (tag.equals("WIA")) {
      withAdsProductIds = readIdList(bufferedReader, restOfLine);
    }
  }

  @Override
  public void writeTo(MessageWriter messageWriter) throws MSException {
    super.writeTo(messageWriter);
    writeIdList(messageWriter, noAdsProductIds, "NOA");
    writeIdList(messageWriter, withAdsProductIds, "WIA");
    writeEndMarker(messageWriter);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("MSProductsOwnedMessage [userId=")
      .append(getUserId())
      .append(", productIdsNoAds=")
      .append(noAdsProductIds)
      .append(", productIdsWithAds=")
      .append(withAdsProductIds)
      .append(super.toString())
      .append(']');
    return builder.toString();
  }

  /**
   * Null until a NOA tag is parsed; the getter returns this list itself.
   */
  private ArrayList<Integer> noAdsProductIds;

  private ArrayList<Integer> withAdsProductIds;

  public ArrayList<Integer> getNoAdsProductIds() {
    return noAdsProductIds;
  }

  public ArrayList<Integer> getWithAdsProductIds() {
    return withAdsProductIds;
  }

}
