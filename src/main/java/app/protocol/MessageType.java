/*
 * Message kinds. ServerMessage.writeTo sends the ordinal, so reordering the constants changes the
 * values sent.
 */
package app.protocol;

public enum MessageType {
  CONNECTION,
  SEEK_PARTNER,
  PASS_THROUGH,
  ECOMMERCE,
  USER_IDENTIFICATION,
  UNUSED,
  GET_PRODUCTS_OWNED,
  HEART_BEAT,
  ANSWER_FEEDBACK,
  BAD_CLUE,
  VALIDATE_RECEIPT;
}
