/*
 * Holds a store product's id, title and price exactly as given to the constructor, and returns the
 * id and price through ProductInfo.
 */
package app.core;

/**
 * A product as the store lists it.
 */
public class ProductInfoImpl implements ProductInfo
{
	private final String id;
	private final String title;
	private final String price;

	public ProductInfoImpl(String id, String title, String price)
	{
		this.id = id;
		this.title = title;
		this.price = price;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getPrice()
	{
		return price;
	}
}
