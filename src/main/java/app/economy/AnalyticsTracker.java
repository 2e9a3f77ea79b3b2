package app.economy;

import app.iap.message.EcommerceMessage;
import app.iap.message.ProductBase;
import app.protocol.MessageHandler;
import app.protocol.ServerMessage;
import app.settings.GameSettings;
import java.util.ArrayList;

/**
 * Singleton that records purchases: packs bought with coins, and in-app purchases, which it sends
 * to the game server through the save store. While paused nothing is sent.
 */
public class AnalyticsTracker implements MessageHandler {

    /**
     * A shop page, told to show its packs again after a purchase.
     */
    public interface Listener {
        void onShow();
    }

    private static AnalyticsTracker instance;
    private SaveStore journal;
    private boolean paused;
    private ArrayList<Listener> listeners = new ArrayList<>();

    private AnalyticsTracker(SaveStore journal) {
        this.journal = journal;
    }

    /**
     * Creates the tracker unless it already exists. The settings are not needed.
     */
    public static void init(GameSettings settings, SaveStore journal) {
        if (instance == null) {
            instance = new AnalyticsTracker(journal);
        }
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Records an in-app purchase (type "SUBSCRIPTION", or "RESTORE_SUB" when restored).
     */
    public void trackPurchase(String type, String productId, String transactionId, String price, long timestamp) {
        if (paused) {
            return;
        }
        EcommerceMessage em = new EcommerceMessage(ConnectionManager.getInstance().getUserId(), 3, 0, type);
        em.setIapProductId(productId);
        em.setTransactionId(transactionId);
        em.setPrice(price);
        em.setPurchaseTimestamp(timestamp);
        journal.send(em);
    }

    /**
     * Records a pack unlocked in the shop and pays for it in coins: its price without ads, or its
     * ad price when it is bought as a contribution (in the free edition, a pack played with ads).
     */
    public void trackPurchase(ProductBase pack, boolean contribution, String placement) {
        int cost = contribution ? pack.getEffectiveAdPrice() : pack.getCost();
        CurrencyWallet.getInstance().spend(cost, true, "PACK", placement, false);
        for (Listener listener : listeners) {
            listener.onShow();
        }
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onMessage(ServerMessage message) {
    }
}
