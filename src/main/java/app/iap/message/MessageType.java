/*
 * Integer product type codes; REGISTRY_SIZE sizes the product factory table.
 */
package app.iap.message;

public class MessageType {
  public static int NONE = 0;

  public static int TYPE_ONE = 1;
  public static int TYPE_TWO = 2;

  public static int REGISTRY_SIZE = 3;
}
