package app.settings;

/**
 * A purchase kept in the preferences under its key: GameSettings saves and loads it.
 */
public class Transaction
{
	public String key;
	public String transactionId;
	public String reason;
	public String pricePaid;
	public long purchaseTime;

	public Transaction(String key, String transactionId, String reason, String pricePaid, long purchaseTime)
	{
		this.key = key;
		this.transactionId = transactionId;
		this.reason = reason;
		this.pricePaid = pricePaid;
		this.purchaseTime = purchaseTime;
	}
}
