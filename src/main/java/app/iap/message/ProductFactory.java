package app.iap.message;

/**
 * Creates an empty descriptor of one product type; see ProductDescriptor.register.
 */
public interface ProductFactory {
  ProductDescriptor create();
}
