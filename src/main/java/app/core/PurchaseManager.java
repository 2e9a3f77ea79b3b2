/*
 * Base class for in-app purchases. Subclasses implement init, performProductRequest and
 * performPurchase, then report store replies through setProducts, onRestoredItem, notifyPurchased
 * and completePending. Those replies update shared state (a price index by product id,
 * subscription ids, restored ids and pending transactions) and then post listener callbacks to the
 * main thread. A restore and each pending transaction carry a 10-second timer from scheduleTask;
 * the matching reply cancels it, and otherwise onTick takes a fallback path.
 */
package app.core;

import app.economy.AnalyticsTracker;
import app.screen.AdRequestHelper;
import app.shop.BecomeSupporter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provides an API for in-app purchases
 */
public abstract class PurchaseManager
{
	public abstract void init();

	protected ArrayList<PurchaseListener> listeners;
	protected ArrayList<PendingTransaction> pendingTransactions;

	/**
	 * A list of all the active subscriptions that belong to the user
	 */
	private ArrayList<String> subscriptions;
	/**
	 * Holds the same ids as subscriptions, as a set so isSubscribed is a hash lookup; the list can
	 * hold duplicates.
	 */
	private HashSet<String> subscribedIds;
	/**
	 * Ids seen by onRestoredItem since the last clearRestored; notifyActiveSubscriptions skips
	 * these.
	 */
	private ArrayList<String> restoredIds;

	private HashMap<String, ProductInfo> productsById;

	/**
	 * Empty hook. completePending calls it with the reported state, and a pending transaction's
	 * timeout calls it with state 1.
	 */
	public void onPendingAccepted(final String productId, String transactionId, int state)
	{

	}

	public void completePending(String productId, String transactionId, int state)
	{
		// Matches on transaction id only. Only the first match is removed, and an unknown id does
		// nothing.
		for (int i = 0; i < pendingTransactions.size(); i++)
		{
			PendingTransaction pt = pendingTransactions.get(i);
			if (pt.transactionId.equals(transactionId))
			{
				// remove the transaction and cancel its timeout
				pendingTransactions.remove(i).cancelTimeout();
				// The entry is removed and its timer cancelled first, so the timeout's
				// still-pending scan cannot find it and accept it a second time.
				onPendingAccepted(productId, transactionId, state);
				break;
			}
		}
	}

	public PurchaseManager()
	{
		listeners = new ArrayList<PurchaseListener>();
		pendingTransactions = new ArrayList<PurchaseManager.PendingTransaction>();

		subscriptions = new ArrayList<String>();
		subscribedIds = new HashSet<String>();
		restoredIds = new ArrayList<String>();
		productsById = new HashMap<String, ProductInfo>();
	}

	private void indexProducts(ArrayList<ProductInfo> products)
	{
		// A null list is ignored and earlier entries stay. A later product with the same id
		// replaces the earlier one.
		if (products != null)
		{
			for (int i = 0; i < products.size(); i++)
			{
				ProductInfo p = products.get(i);
				productsById.put(p.getId(), p);
			}
		}
	}

	private String getPriceString(String productId)
	{
		if (productsById.containsKey(productId) == true)
		{
			return productsById.get(productId).getPrice();
		}

		// Ids never indexed, such as any id before setProducts runs, give listeners the N/A
		// placeholder as the price.
		return "N/A";
	}

	public void onStart()
	{

	}

	public void onStop()
	{

	}

	public void addSubscription(String sku)
	{
		subscriptions.add(sku);
		subscribedIds.add(sku);
	}

	public void setProducts(final ArrayList<ProductInfo> products, final String requestId)
	{
		// Products are indexed before the post, so getPriceString already sees these prices when
		// the listeners run.
		indexProducts(products);

		// run on main thread
		GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				for (PurchaseListener listener : listeners)
				{
					listener.onProductsLoaded(products, requestId);
				}
			}
		});
	}

	public void addListener(PurchaseListener listener)
	{
		listeners.add(listener);
	}

	public class RestoreCallback implements RetryCallback
	{
		Timer timeoutTask;

		@Override
		public void onTick()
		{
			System.out.println("ERROR no reply received from restore subscription, informing user");
			if (AdRequestHelper.instance.getCurrentScreen() == BecomeSupporter.getInstance())
			{
				AdRequestHelper.instance.showNoticeById(StringIds.stringIdC3);
			}
			restoreCallback = null;
		}

		void scheduleTimeout()
		{
			if (timeoutTask != null)
			{
				timeoutTask.cancel();
			}

			// Any earlier timer is cancelled above, so only one is live; this one fires after
			// 10000 ms.
			timeoutTask = GlobalContext.platform.scheduleTask(this, 10000, true);
		}
	}

	RestoreCallback restoreCallback;

	public abstract void performProductRequest(String[] ids);

	public abstract void performPurchase(String id);

	/**
	 * Starts restoring purchases. If no reply arrives within the timeout the user may be informed.
	 */
	public void startRestore()
	{
		restoreCallback = new RestoreCallback();
		restoreCallback.scheduleTimeout();

		onRestoreStart();
	}

	public void onRestoreStart()
	{

	}

	public void onRestoredItem(final String id, final int state, final String transactionId, final long expiry)
	{
		// The id is recorded before the posted callback runs, so notifyActiveSubscriptions counts
		// it as restored.
		restoredIds.add(id);

		// Only the first restored item cancels the timer. It then clears the field, so later items
		// skip this block.
		if (restoreCallback != null)
		{
			if (restoreCallback.timeoutTask != null)
			{
				restoreCallback.timeoutTask.cancel();
			}
			restoreCallback = null;
		}

		// run on main thread
		GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				for (PurchaseListener listener : listeners)
				{
					listener.onProductState(id, state, transactionId, getPriceString(id), expiry);
				}
			}
		});
	}

	/**
	 * Reports every subscription that has not been restored to the listeners
	 */
	protected void notifyActiveSubscriptions()
	{
		GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				// For example, with subscriptions [a, b] and restoredIds [a], each listener gets
				// onProductState(b, 1, null, null, 0).
				for (String subscription : subscriptions)
				{
					if (restoredIds.contains(subscription) == false)
					{
						for (PurchaseListener listener : listeners)
						{
							listener.onProductState(subscription, 1, null, null, 0);
						}
					}
				}
			}
		});
	}

	public boolean isSubscribed(String id)
	{
		return subscribedIds.contains(id);
	}

	public class PendingTransaction implements RetryCallback
	{
		String productId;
		String transactionId;
		Timer timeoutTask;

		PurchaseManager manager;

		@Override
		public void onTick()
		{
			// check the transaction is still pending
			boolean stillPending = false;
			// Finding no entry with this id means completePending already handled it.
			for (int i = 0; i < manager.pendingTransactions.size(); i++)
			{
				if (manager.pendingTransactions.get(i).transactionId.equals(transactionId) == true)
				{
					stillPending = true;
					break;
				}
			}
			if (stillPending == false)
			{
				// no longer pending
				return;
			}

			System.out.println("ERROR no reply received from IAP for transactionId: " + transactionId + " auto accepting");

			// Removed before accepting, so a later completePending for this id finds nothing to
			// do.
			manager.pendingTransactions.remove(this);

			// unblock item
			manager.onPendingAccepted(productId, transactionId, 1);
		}

		void cancelTimeout()
		{
			timeoutTask.cancel();
		}
	}

	public void notifyPurchased(final String id, final String transId, final long expiry, final int state, final String error)
	{
		// A null id posts nothing, so listeners receive no result.
		if (id != null)
		{
			// run on main thread
			GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					String reason = null;
					// State 4 takes one message, state 1 gets a null reason, and any other state
					// gets the failure message.
					if (state == 4)
					{
						reason = GlobalContext.platform.getString(StringIds.stringIdt1);
					}
					else if (state != 1)
					{
						reason = GlobalContext.platform.getString(StringIds.stringIdx1);
						if (error != null && error.length() != 0)
						{
							// A non-empty error is formatted into the message's %s; otherwise the
							// " (%s)" part is stripped out.
							reason = String.format(reason, error);
						}
						else
						{
							reason = reason.replace(" (%s)", ""); // no failure reason was returned
						}
					}

					for (PurchaseListener listener : listeners)
					{
						listener.onPurchaseResult(id, transId, getPriceString(id), expiry, state, reason);

						// For a subscribed id with state 1, each listener also gets product state
						// 4 right after its purchase result.
						if (isSubscribed(id) == true && state == 1)
						{
							listener.onProductState(id, 4, transId, getPriceString(id), expiry);
						}
					}

					// This runs outside the listener loop, so the purchase is tracked once however
					// many listeners exist; it is skipped when there is no tracker instance.
					if (isSubscribed(id) == true && state == 1)
					{
						AnalyticsTracker tracker = AnalyticsTracker.getInstance();
						if (tracker != null)
						{
							tracker.trackPurchase("SUBSCRIPTION", id, transId, getPriceString(id), expiry);
						}
					}
				}
			});
		}
	}

	/**
	 * Requests the details of the given products
	 * 
	 * @param productIds
	 *            the ids of the products to request
	 */
	public void requestProducts(String[] productIds)
	{
		performProductRequest(productIds);
	}

	/**
	 * Empties the restored ids so the next restore pass starts fresh.
	 */
	protected void clearRestored()
	{
		restoredIds.clear();
	}

	public void purchase(String productId)
	{
		performPurchase(productId);
	}
}
