package app.core;

import java.util.ArrayList;

public interface PurchaseListener
{
	/**
	 * Feedback on an in-app product, e.g. after {@link PurchaseManager#startRestore()} is called
	 * 
	 * This is called on the main thread
	 * 
	 * @param productId The product id
	 * @param state The state of the item
	 * @param purchaseId A unique id provided by the payment provider for this purchase
	 * @param price May be unknown and listed as "N/A"
	 * @param expiryEpoch The expiry on the item
	 */
	public void onProductState(String productId, int state, String purchaseId, String price, long expiryEpoch);

	/**
	 * The response to the {@link PurchaseManager#requestProducts(String[])}
	 * 
	 * This is called on the main thread
	 */
	public void onProductsLoaded(ArrayList<ProductInfo> products, String name);

	/**
	 * The result of an attempt by the user to purchase a product, with the purchase id, price, expiry epoch, state and an optional
	 * message.
	 * <P>
	 * This is called on the main thread
	 */
	public void onPurchaseResult(String productId, String purchaseId, String localisedPrice, long expiryEpoch, int state, String message);
}
