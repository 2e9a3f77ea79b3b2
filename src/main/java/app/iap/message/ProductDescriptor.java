/*
 * Base for product messages. It reads the product id, an integer price, and the app abbreviation
 * and colour from tagged lines. It also keeps a static table of factories, indexed by product type
 * code, for creating concrete products; a factory must be registered before create is called for
 * its code.
 */
package app.iap.message;

import app.protocol.MessageReader;
import app.protocol.ProtocolMessage;
import com.havos.base.message.MSException;

public abstract class ProductDescriptor extends ProtocolMessage {
  private static ProductFactory[] registry;

  static {
    // Sized from MessageType.REGISTRY_SIZE (3), so the valid type codes are 0 to 2.
    registry = new ProductFactory[MessageType.REGISTRY_SIZE];
  }

  public static ProductDescriptor create(int messageType) {
    // An unregistered code leaves a null slot, and the call throws NullPointerException; a code
    // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
    return registry[messageType].create();
  }

  public static void register(int messageType, ProductFactory messageFactory) {
    // Registering the same code again replaces the earlier factory.
    registry[messageType] = messageFactory;
  }

  private int productId;
  private int price;
  private String appAbbreviation;
  private String appColor;

  @Override
  public void parseField(MessageReader bufferedReader, String tag, String restOfLine) throws MSException {
    if (tag.equals("PRDID")) {
      productId = Integer.parseInt(restOfLine);
    } else if (tag.equals("PRICE")) {
      price = Integer.parseInt(restOfLine);
    } else if (tag.equals("APPABR")) {
      appAbbreviation = restOfLine;
    } else if (tag.equals("APPCOL")) {
      appColor = restOfLine;
    }
  }

  public String getAppAbbreviation() {
    return appAbbreviation;
  }

  public int getPrice() {
    return price;
  }

  public int getProductId() {
    return productId;
  }

  public void setAppAbbreviation(String abbreviation) {
    appAbbreviation = abbreviation;
  }

  public void setAppColor(String appColor) {
    this.appColor = appColor;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setProductId(int productId) {
    this.productId = productId;
  }

}
