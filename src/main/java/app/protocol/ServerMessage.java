/*
 * Common header shared by server messages: message id, user id, error code, push flag and type.
 * parseField fills the first four from the MID, UID, ERR and PFS keys and ignores any other key.
 * writeTo emits the type ordinal on its own line and then the same four fields, and writeEndMarker
 * closes a section with SECEND. pending and messageType are set only through constructors or
 * setters and are never read from input.
 */
package app.protocol;

import com.havos.base.message.MSException;

public abstract class ServerMessage extends ProtocolMessage {
  private int messageId;
  private int userId;
  private int errorCode;
  private boolean pending;
  private boolean push;
  private MessageType messageType;

  public ServerMessage() {
  }

  public ServerMessage(MessageType paramMessageType) {
    this.messageType = paramMessageType;
  }

  public ServerMessage(MessageType paramMessageType, int paramInt) {
    this.messageType = paramMessageType;
    this.userId = paramInt;
  }

  @Override
  public void parseField(MessageReader paramMessageReader, String key, String value)
      throws MSException {
    // Integer.parseInt throws NumberFormatException on a non-numeric value, and that exception
    // leaves readFrom unchecked rather than as an MSException.
    if (key.equals("MID")) {
      this.messageId = Integer.parseInt(value);
      return;
    }
    if (key.equals("UID")) {
      this.userId = Integer.parseInt(value);
      return;
    }
    if (key.equals("ERR")) {
      this.errorCode = Integer.parseInt(value);
      return;
    }
    if (key.equals("PFS")) {
      // Any PFS value other than exactly P clears push, so both N and unknown values read as
      // false.
      this.push = value.equals("P");
    }
  }

  /**
   * Get error code of the message.
   */
  public int getErrorCode() {
    return this.errorCode;
  }

  public int getMessageId() {
    return this.messageId;
  }

  /**
   * Get message type identifier.
   */
  public MessageType getMessageType() {
    return this.messageType;
  }

  public int getUserId() {
    return this.userId;
  }

  public boolean getPending() {
    return this.pending;
  }

  public boolean getPush() {
    return this.push;
  }

  // --- Setter Methods ---

  public void setErrorCode(int paramInt) {
    this.errorCode = paramInt;
  }

  public void setMessageId(int paramInt) {
    this.messageId = paramInt;
  }

  public void setMessageType(MessageType paramMessageType) {
    this.messageType = paramMessageType;
  }

  public void setPending(boolean paramBoolean) {
    this.pending = paramBoolean;
  }

  public void setUserId(int paramInt) {
    this.userId = paramInt;
  }

  public void writeTo(MessageWriter writer) throws MSException {

    if (this.messageType == null) {
      System.out.println("messageType is null");
    }

    if (writer == null) {
      System.out.println("writer is null");
    }

    // The type is sent as its enum ordinal followed by a newline; for example, HEART_BEAT goes out
    // as 7, so reordering MessageType changes what is sent.
    writer.writeString(this.messageType.ordinal() + "\n");
    writeInt(writer, "MID", this.messageId);
    writeInt(writer, "UID", this.userId);
    writeInt(writer, "ERR", this.errorCode);
    // The value passed here is never null, so PFS is always written even though the helper is the
    // optional one.
    writeOptionalString(writer, "PFS", push ? "P" : "N");
  }

  public void writeEndMarker(MessageWriter paramMessageWriter) throws MSException {
    paramMessageWriter.writeString("SECEND");
    paramMessageWriter.write(10);
  }

  @Override
  public String toString() {
    return ", messageId=" + this.messageId + ", userId=" + this.userId + ", errorCode=" +
        this.errorCode + ", push" + "=" + (this.push ? "Y" : "N");
  }
}
