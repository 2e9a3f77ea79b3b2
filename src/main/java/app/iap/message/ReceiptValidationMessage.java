/*
 * Carries a store receipt for validation: product id, transaction id and receipt text as strings,
 * plus an integer validation result. parseField fills them from the PROD, TRANS, RECEIPT and
 * RESULT tags after the base class has seen each tag, and writeTo sends them in that order before
 * the end marker.
 */
package app.iap.message;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;
import com.havos.base.message.MSException;

public class ReceiptValidationMessage extends ServerMessage {
  private String productId;
  private String transactionId;
  private String receipt;
  private int validationResult;

  /**
   * Creates a new <code>ReceiptValidationMessage</code>.
   */
  public ReceiptValidationMessage() {
    super(MessageType.VALIDATE_RECEIPT);
  }

  @Override
  public void parseField(MessageReader bufferedReader, String tag, String restOfLine) throws MSException {
    super.parseField(bufferedReader, tag, restOfLine);
    if (tag.equals("PROD")) {
      productId = restOfLine;
    } else if (tag.equals("TRANS")) {
      transactionId = restOfLine;
    } else if (tag.equals("RECEIPT")) {
      receipt = restOfLine;
    } else if (tag.equals("RESULT")) {
      // Non-numeric text throws NumberFormatException; without a RESULT tag the value stays 0.
      validationResult = Integer.parseInt(restOfLine);
    }
  }

  @Override
  public void writeTo(MessageWriter messageWriter) throws MSException {
    super.writeTo(messageWriter);
    this.writeOptionalString(messageWriter, "PROD", productId);
    this.writeOptionalString(messageWriter, "TRANS", transactionId);
    this.writeOptionalString(messageWriter, "RECEIPT", receipt);
    // RESULT is always written, as 0 if it was never set or parsed.
    this.writeInt(messageWriter, "RESULT", validationResult);
    writeEndMarker(messageWriter);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Shows only the receipt's length, 0 when it is null, rather than its text.
    final StringBuilder builder = new StringBuilder();
    builder.append("MSIAPReceiptValidationMessage [productId=")
      .append(productId)
      .append(", transactionId=")
      .append(transactionId)
      .append(", receiptLength=")
      .append(receipt != null ? receipt.length() : 0)
      .append(", validationResult=")
      .append(validationResult)
      .append(']');
    return builder.toString();
  }

  public String getProductId() {
    return productId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public int getValidationResult() {
    return validationResult;
  }
}
