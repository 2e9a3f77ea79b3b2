/*
 * Creates a new GameSettings each time the product framework asks this factory for a descriptor.
 */
package puzzle;

import app.iap.message.ProductDescriptor;
import app.iap.message.ProductFactory;

public class PuzzleFactory implements ProductFactory {

    /** {@inheritDoc} */

    @Override
    public ProductDescriptor create() {
        return new GameSettings();
    }
}
