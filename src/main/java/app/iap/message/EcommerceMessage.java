/*
 * Carries an in-app purchase or currency action between client and server as a tagged text
 * message. parseField fills one field per tag after the ServerMessage base has seen that tag, and
 * writeTo emits the base fields, then this message's tags, then an end marker. The three
 * constructors set the message type and, optionally, a sequence number, the action code, an amount
 * and a reason. The setters fill in the remaining purchase details before a write.
 */
package app.iap.message;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;
import com.havos.base.message.MSException;

public class EcommerceMessage extends ServerMessage {
  private int action;
  private int amount;
  private int balance;
  private String iapProductId;
  private int productId;
  /**
   * Written as a long under PURCHASE_TS and parsed with Long.parseLong, so it holds values beyond
   * int range.
   */
  private long purchaseTimestamp;
  private String subscriberId;
  private String price;
  private String reason;
  private String transactionId;
  /**
   * Sent as ADS; parsing treats only the exact text "T" as true, so "t" or "true" read back as
   * false.
   */
  private boolean withAds;

  /**
   * Leaves every field at its Java default (0, false, null) for parseField to fill, and passes no
   * sequence number to the base.
   */
  public EcommerceMessage() {
    super(MessageType.ECOMMERCE);
  }

  public EcommerceMessage(int messageSequenceNumber, int actionType) {
    super(MessageType.ECOMMERCE, messageSequenceNumber);

    action = actionType;
  }

  public EcommerceMessage(int messageSequenceNumber, int actionType, int amount, String reason) {
    super(MessageType.ECOMMERCE, messageSequenceNumber);

    action = actionType;
    this.amount = amount;
    this.reason = reason;
  }

  public void setBalance(int balance) {
    this.balance = balance;
  }

  public void setIapProductId(String iapProductId) {
    this.iapProductId = iapProductId;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public void setProductId(int productId) {
    this.productId = productId;
  }

  public void setPurchaseTimestamp(long purchaseTimestamp) {
    this.purchaseTimestamp = purchaseTimestamp;
  }

  public void setSubscriberId(String subscriberId) {
    this.subscriberId = subscriberId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setWithAds(boolean withAds) {
    this.withAds = withAds;
  }

  @Override
  public void parseField(MessageReader bufferedReader, String tag, String restOfLine) throws MSException {
    // The base class handles its own tags first, and any tag not matched below is ignored. The
    // integer and long tags throw NumberFormatException on non-numeric text.
    super.parseField(bufferedReader, tag, restOfLine);

    if (tag.equals("ACT")) {
      action = Integer.parseInt(restOfLine);
    } else if (tag.equals("BAL")) {
      balance = Integer.parseInt(restOfLine);
    } else if (tag.equals("AMT")) {
      amount = Integer.parseInt(restOfLine);
    } else if (tag.equals("PID")) {
      productId = Integer.parseInt(restOfLine);
    } else if (tag.equals("REA")) {
      reason = restOfLine;
    } else if (tag.equals("SUB")) {
      subscriberId = restOfLine;
    } else if (tag.equals("TID")) {
      transactionId = restOfLine;
    } else if (tag.equals("ADS")) {
      withAds = restOfLine.equals("T");
    } else if (tag.equals("IAPID")) {
      iapProductId = restOfLine;
    } else if (tag.equals("PRICE")) {
      price = restOfLine;
    } else if (tag.equals("PURCHASE_TS")) {
      purchaseTimestamp = Long.parseLong(restOfLine);
    }
  }

  @Override
  public void writeTo(MessageWriter messageWriter) throws MSException {
    super.writeTo(messageWriter);
    // ACT, BAL, AMT, PID and ADS are written every time, even when zero or false, so a reader
    // always receives them.
    writeInt(messageWriter, "ACT", action);
    writeInt(messageWriter, "BAL", balance);
    writeInt(messageWriter, "AMT", amount);
    writeOptionalString(messageWriter, "REA", reason);
    writeOptionalString(messageWriter, "SUB", subscriberId);
    writeInt(messageWriter, "PID", productId);
    writeBoolean(messageWriter, "ADS", withAds);

    // Purchase details are only sent along with a transaction id
    if (transactionId != null) {
      // Reached only with a non-null transactionId; when transactionId is null, any iapProductId,
      // price or purchaseTimestamp set through the setters is not written at all.
      writeOptionalString(messageWriter, "TID", transactionId);
      writeOptionalString(messageWriter, "IAPID", iapProductId);
      writeOptionalString(messageWriter, "PRICE", price);
      writeLong(messageWriter, "PURCHASE_TS", purchaseTimestamp);
    }
    writeEndMarker(messageWriter);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Shows action, amount, reason, balance, productId and withAds, then the base class text; the
    // transaction and purchase fields are left out.
    final StringBuilder builder = new StringBuilder();
    builder.append("MSEcommerceMessage [action=")
      .append(action)
      .append(", amount=")
      .append(amount)
      .append(", reason=")
      .append(reason)
      .append(", balance=")
      .append(balance)
      .append(", productId=")
      .append(productId)
      .append(", withAds=")
      .append(withAds)
      .append(super.toString())
      .append(']');
    return builder.toString();
  }

  public int getAction() {
    return action;
  }

  public int getAmount() {
    return amount;
  }

  public int getBalance() {
    return balance;
  }

  public int getProductId() {
    return productId;
  }

  public String getReason() {
    return reason;
  }

  public String getTransactionId() {
    return transactionId;
  }

}
