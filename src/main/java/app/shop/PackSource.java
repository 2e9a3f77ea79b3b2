package app.shop;

import app.iap.message.ProductBase;

/**
 * A small interface used to track pack status and purchase results by pack controller.
 */
public interface PackSource
{
	/**
	 * Returns the currently selected pack.
	 *
	 * @return a product which is currently selected
	 */
	public ProductBase getCurrentPack();

	/**
	 * Resets the selected pack.
	 */
	public void resetPack();

	/**
	 * Fills the purchase menu with prices and purchase options for a pack.
	 *
	 * @param product    currently selected buy option
	 */
	public void lockPack(ProductBase product);

	/**
	 * Goes back to the previous screen.
	 */
	public void goBack();

	/**
	 * Applies the result of a pack purchase.
	 *
	 * @param product        product list to delivery
	 * @param contribution   true when saving contribution product
	 */
	public void applyPackResult(ProductBase product, boolean contribution);

	/**
	 * Refreshes the screen state.
	 */
	public void refreshState();

	/**
	 * Reloads the pack list.
	 */
	public void reloadPacks();

}
