package app.economy;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.iap.message.EcommerceMessage;
import app.protocol.MessageHandler;
import app.protocol.MessageType;
import app.protocol.ServerMessage;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.settings.GameSettings;
import app.shop.Ledger;
import java.util.ArrayList;

/**
 * Singleton holding the balance and a count per reason string, kept in two parallel lists. Every
 * change is written to GameSettings at once.
 */
public class CurrencyWallet implements MessageHandler {

	public interface DepletedListener {
		public void onDepleted();
	}

	public interface TickListener {
		/**
		 * Called when the balance changes.
		 * 
		 * @param n
		 *            the change of the balance, or the new balance when
		 *            notify is false.
		 * @param notify
		 *            true when n is a change of the balance.
		 */
		public void onTick(int n, boolean notify);
	}

	private static CurrencyWallet instance;
	private GameSettings store;
	private SaveStore journal;
	private int balance;

	private ArrayList<TickListener> tickListeners = new ArrayList<TickListener>();
	private ArrayList<DepletedListener> depletedListeners = new ArrayList<DepletedListener>();
	private ArrayList<String> ownedKeys;
	private int keyCounts[];
	public final static int[] EMPTY_ITEMS = new int[0];
	private boolean opened;
	private boolean dirty;
	private boolean suppressEarn;
	private Ledger ledger;

	private CurrencyWallet(GameSettings st, SaveStore j) {
		store = st;
		journal = j;
		// getScale also serves onMessage as a floor for action 1 balances.
		balance = st.getScale();

		ledger = new Ledger();
		// The ledger is the first tick listener, so it hears every change before the others.
		addTickListener(ledger);
		ledger.setWallet(this);

		opened = st.hasOpenedCurrency();
		ownedKeys = st.getReasons();
		keyCounts = st.getWorkingData();
		// ownedKeys and keyCounts pair by index. The longer one is cut to the shorter length so
		// every key has a count.
		if (ownedKeys.size() > keyCounts.length)
			ownedKeys = new ArrayList<String>(ownedKeys.subList(0,
					keyCounts.length));
		else if (keyCounts.length > ownedKeys.size()) {
			int[] newC = new int[ownedKeys.size()];

			for (int i = 0; i < ownedKeys.size(); i++) {
				newC[i] = keyCounts[i];
			}
			keyCounts = newC;
		}
	}

	/**
	 * Creates the CurrencyWallet from the game settings and the save store,
	 * unless it already exists.
	 * 
	 * @param st
	 *            the game settings
	 * @param j
	 *            the save store
	 */
	public static void init(GameSettings st, SaveStore j) {
		// Later calls are ignored even with other arguments. getInstance returns null until the
		// first call.
		if (instance != null) {
			return;
		}
		instance = new CurrencyWallet(st, j);
	}

	/**
	 * Gets the current CurrencyWallet
	 * 
	 * @return the CurrencyWallet
	 */
	public static CurrencyWallet getInstance() {
		return instance;
	}

	/**
	 * Converts the given number to string format.
	 * 
	 * @param n
	 *            the number to convert to string format.
	 * @return the converted number.
	 */
	public static String formatCount(int n) {
		// Thresholds are strict and the result truncates: 1000000 gives "1000K", 12345 gives "12K"
		// and 10000 stays "10000".
		if (n > 1000000) {
			return Integer.toString(n / 1000000) + "M";
		} else if (n > 10000) {
			return Integer.toString(n / 1000) + "K";
		}

		return Integer.toString(n);
	}

	private void notifyTickListeners(int d, boolean notify) {
		for (int a = 0; a < tickListeners.size(); a++) {
			TickListener l = tickListeners.get(a);
			l.onTick(d, notify);
		}
	}

	/**
	 * A new key is appended with d. An existing key gains d, and it is removed with its slot when
	 * it reaches 0. The key list is saved only when keys change; the counts are saved on every
	 * call.
	 */
	private void updateKeyCount(int d, String key, boolean o) {
		if (key == null)
			return;

		int a = ownedKeys.indexOf(key);
		if (a == -1) {
			int[] ns = new int[keyCounts.length + 1];
			for (int i = 0; i < keyCounts.length; i++) {
				ns[i] = keyCounts[i];
			}
			keyCounts = ns;

			keyCounts[keyCounts.length - 1] = d;
			ownedKeys.add(key);
			dirty = true;
		} else {
			keyCounts[a] += d;

			if (keyCounts[a] == 0) {
				ownedKeys.remove(ownedKeys.get(a));
				if (keyCounts.length != 1) {
					int[] ns = new int[keyCounts.length - 1];
					for (int j = 0, i = 0; i < keyCounts.length; i++) {
						if (i != a) {
							ns[j] = keyCounts[i];
							j++;
						}
					}
					keyCounts = ns;
				} else
					keyCounts = EMPTY_ITEMS;

				dirty = true;
			}
		}

		if (dirty) {
			store.saveReasons(ownedKeys);
			dirty = false;
		}

		store.saveWorkingData(keyCounts);
	}

	@Override
	public void onConnect() {

	}

	@Override
	public void onDisconnect() {

	}

	@Override
	public void onMessage(ServerMessage msg) {
		if (msg.getMessageType() == MessageType.ECOMMERCE) {
			EcommerceMessage em = (EcommerceMessage) msg;

			// An unpushed action 3 reduces the count by its amount. spend counts -s and sends -s,
			// so when the reply echoes that amount the two cancel and the key drops out.
			if (msg.getErrorCode() == 0) {
				if (em.getAction() == 3
						&& !msg.getPush()) {
					updateKeyCount(-em.getAmount(), em.getReason(), true);
				}

				if (em.getAction() == 3) {
					// Pushed amounts change the balance without sending again and without
					// counting.
					if (em.getPush()) {
						earn(em.getAmount(), false, em.getReason(),
								em.getTransactionId(), false, null);
					}
				} else if (em.getAction() == 4) {
					if (em.getPush()) {
						spend(em.getAmount(), false, em.getReason(), null,
								false);
					}
				} else if (em.getAction() == 6) {
					// Action 6 replaces the balance unconditionally.
					setBalance(em.getBalance());
					suppressEarn = false;
				} else if (em.getAction() == 1) {
					// Action 1 only raises the balance, and only when both balances are at least
					// the stored scale. It is skipped once after reset resends counts, and the
					// flag is cleared either way.
					if (!suppressEarn && balance < em.getBalance()
							&& store.getScale() <= balance
							&& store.getScale() <= em.getBalance())
						setBalance(em.getBalance());
					suppressEarn = false;
				}
			}
		}
	}

	/**
	 * Appends or adds the specified desired element to the tickListeners.
	 * 
	 * @param l
	 *            the object to add to the tickListeners.
	 */
	public void addTickListener(TickListener l) {
		tickListeners.add(l);
	}

	/**
	 * Appends or adds the specified desired element to the depletedListeners.
	 * 
	 * @param l
	 *            the object to add to the depletedListeners.
	 */
	public void addDepletedListener(DepletedListener l) {
		depletedListeners.add(l);
	}

	/**
	 * Subtracts an amount from the current balance.
	 * 
	 * @param s
	 *            the amount to subtract from the balance.
	 * @param r
	 *            whether to count the amount under its reason and send it.
	 * @param reason
	 *            the reason of subtracting.
	 * @param detail
	 *            the name to log the amount under, or null.
	 * @param prefixGame
	 *            whether to prefix detail with the current game.
	 */
	public void spend(int s, boolean r, String reason, String detail,
			boolean prefixGame) {
		// Zero amounts and changes made while the current screen is blocking are dropped without
		// touching the balance.
		if (s == 0)
			return;

		if (AdRequestHelper.instance.getCurrentScreen() != null
				&& AdRequestHelper.instance.isModalOpen()) {
			return;
		}

		balance -= s;

		int id = ConnectionManager.getInstance().getUserId();

		// From here s is negative: the count, the message and the tick all carry it, while
		// logCurrency gets the positive amount.
		s *= -1;

		store.saveWordEncoding(balance);
		if (r) {
			updateKeyCount(s, reason, false);
			journal.send(new EcommerceMessage(id, 3, s,
					reason));
		}
		if (detail != null) {
			if (prefixGame)
				detail = GameCatalog.getCurrentApp().gameName + "_" + detail;

			GlobalContext.platform.getPreferences().logTimed(detail, reason, -s);
		}

		notifyTickListeners(s, true);

		// The balance is not clamped. Depleted listeners run on every spend that leaves it at or
		// below 0.
		if (balance <= 0) {
			for (DepletedListener l : depletedListeners) {
				l.onDepleted();
			}
		}
	}

	/**
	 * Shows the ledger for the given screen.
	 * 
	 * @param screen
	 *            the screen the ledger is opened from.
	 */
	public void openPack(BaseScreen screen) {
		ledger.setParentScreen(screen);
		AdRequestHelper.instance.switchScreen(ledger);
		// The first open is saved and logged only once.
		if (!opened) {
			opened = true;
			store.markCurrencyOpened();
			GlobalContext.platform.getPreferences().setUserProperty("has_opened_pack_currency");
		}
	}

	/**
	 * Gets the current balance.
	 * 
	 * @return the current balance.
	 */
	public int getBalance() {
		return balance;
	}

	/**
	 * Gets the current balance of currency.
	 * 
	 * @return the current balance.
	 */
	public String getBalanceText() {
		int b = getInstance().getBalance();

		// Same thresholds as formatCount.
		if (b > 1000000) {
			return Integer.toString(b / 1000000) + "M";
		} else if (b > 10000) {
			return Integer.toString(b / 1000) + "K";
		}

		return Integer.toString(b);
	}

	/**
	 * Gets a value from the ledger.
	 * 
	 * @return ledger value
	 */
	public int getLedgerValue(int con, int currentSale) {
		return ledger.getValue(con, currentSale);
	}

	/**
	 * Adds an amount to the current balance.
	 */
	public void earn(int s, boolean al, String reason, String id,
			boolean trackKey, Attempt act) {
		if (s == 0)
			return;

		if (AdRequestHelper.instance.getCurrentScreen() != null
				&& AdRequestHelper.instance.isModalOpen()) {
			return;
		}

		balance += s;

		if (trackKey)
			updateKeyCount(s, reason, false);

		store.saveWordEncoding(balance);
		if (al) {
			int msgId = ConnectionManager.getInstance().getUserId();

			EcommerceMessage em = new EcommerceMessage(msgId,
					3, s, reason);
			em.setTransactionId(id);

			journal.send(em);
		}

		if (al) {
			String r = reason;

			String r1 = reason;
			// Strips the last "-suffix" from BONUS reasons for logging. "BONUS-2" logs as "BONUS",
			// prefixed with the attempt name when one is given.
			if (reason.startsWith("BONUS")) {
				int p = reason.lastIndexOf('-');
				if (p > 0)
					r1 = r.substring(0, p);
			}

			String prefix = act != null ? act.getKey() : null;
			String key = prefix != null ? prefix + "_" + r1 : r1;
			GlobalContext.platform.getPreferences().logTimed(key, r1, s);
		}

		notifyTickListeners(s, true);

		if (act != null && (reason == "EARN" || reason.startsWith("BONUS"))) {
			act.addBonusPoints(s);
		}
	}

	/**
	 * Adds a purchased amount to the current balance and sends it with the
	 * purchase details.
	 */
	public void earnWithDetails(int s, String reason, String subscriberId,
			String iapId, String transactionId, String price,
			long purchaseTimestamp) {
		// Unlike earn, there is no zero check and no blocking-screen check, and the amount is
		// always counted and sent.
		balance += s;

		updateKeyCount(s, reason, false);

		store.saveWordEncoding(balance);

		int msgId = ConnectionManager.getInstance().getUserId();

		EcommerceMessage em = new EcommerceMessage(msgId,
				3, s, reason);
		em.setIapProductId(iapId);
		em.setTransactionId(transactionId);
		em.setPrice(price);
		em.setPurchaseTimestamp(purchaseTimestamp);
		em.setSubscriberId(subscriberId);
		journal.send(em);
		GlobalContext.platform.getPreferences().logTimed(reason, reason, s);

		notifyTickListeners(s, true);
	}

	/**
	 * Sends the current balance of currency.
	 * 
	 * @param force
	 *            selects the push (true) or pull (false) action.
	 */
	public void recordBalance(boolean force) {
		// force sends action 6, which onMessage applies unconditionally. Otherwise it sends action
		// 1, which can only raise the balance.
		int id = ConnectionManager.getInstance().getUserId();
		EcommerceMessage em = new EcommerceMessage(id,
				(force ? 6
						: 1));

		em.setBalance(balance);
		journal.send(em);
	}

	/**
	 * Clears the counted reasons when forced, otherwise resends them, then
	 * sends the balance.
	 */
	public void reset(boolean forceChange) {
		// One message id is shared by every resent count.
		int id = ConnectionManager.getInstance().getUserId();
		if (forceChange) {
			ownedKeys.clear();
			keyCounts = EMPTY_ITEMS;
			store.saveReasons(ownedKeys);
			store.saveWorkingData(keyCounts);
			recordBalance(true);
		} else {
			if (ownedKeys.size() > 0) {
				for (int a = 0; a < ownedKeys.size(); a++) {
					journal
							.send(new EcommerceMessage(id,
									3,
									keyCounts[a], ownedKeys.get(a)));
				}

				// Makes onMessage skip the next action 1 balance.
				suppressEarn = true;
			}
			recordBalance(false);
		}
	}

	/**
	 * Removes one listener from the depletedListeners.
	 * 
	 * @param l
	 *            the object to remove from the depletedListeners.
	 */
	public void removeDepletedListener(DepletedListener l) {
		depletedListeners.remove(l);
	}

	/**
	 * Sets the current balance.
	 * 
	 * @param newScale
	 *            the current balance.
	 */
	public void setBalance(int newScale) {
		balance = newScale;
		store.saveWordEncoding(balance);
		// notify is false, so listeners receive the new balance rather than a change.
		notifyTickListeners(newScale, false);
	}

	/**
	 * Sets the specified boolean value.
	 * 
	 * @param b
	 *            the specified value to set to
	 *            {@link CurrencyWallet#suppressEarn}
	 */
	public void setSuppressEarn(boolean b) {
		suppressEarn = b;
	}

	/**
	 * Sets a ledger value.
	 */
	public void setLedgerValue(int k, int v) {
		ledger.setValue(k, v);
	}
}
