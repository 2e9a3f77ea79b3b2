package app.core;

public interface ProductInfo
{

	/**
	 * Get the id of this Product
	 * @return The id of this Product
	 */
	String getId();

	/**
	 * Get the price of this Product as a formatted String
	 * 
	 * @return The price of this Product
	 */
	String getPrice();

}
