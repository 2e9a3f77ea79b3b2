package app.shop;

import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ProductInfo;
import app.core.PurchaseListener;
import app.core.PurchaseManager;
import app.core.StringIds;
import app.economy.CurrencyWallet;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.TitledInputScreen;
import ui.widgets.AbstractButton;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.StyledLabel;

import java.util.ArrayList;

/**
 * The coin screen: the balance and the coin packs for sale, each bought through the purchase
 * manager. A sale claimed from a video offer adds its bonus to that pack until it is bought.
 */
public class Ledger extends TitledInputScreen implements CurrencyWallet.TickListener, PurchaseListener {
    /** The name of each coin pack. */
    public static final int[] REWARD_NAMES = {StringIds.stringIdSmall, StringIds.stringIdMedium, StringIds.stringIdLarge};
    /** The coins in each pack before a sale. */
    public static final int[] REWARD_COUNTS = {500, 1500, 5000};
    /** The bonus of each sale level, in percent of the pack's coins. */
    private static final int[] SALE_BONUS = {50, 100, 200};

    private CurrencyWallet wallet;
    private final int[] sales = {-1, -1, -1};
    private final StyledLabel balanceLabel;
    private final Button[] packButtons = new Button[REWARD_COUNTS.length];

    public Ledger() {
        super("Ledger", null);
        setTitleSize(StringIds.COINS);
        LayoutPanel content = new LayoutPanel(this, true);
        content.setBackgroundColor(ColorPalette.colorWhite);
        content.setGap(GlobalContext.platform.getScreenMetrics().toPixelsY(8));
        balanceLabel = new StyledLabel(this);
        balanceLabel.setAutoFit(true);
        content.addChild(balanceLabel, 60, 2);
        for (int i = 0; i < packButtons.length; i++) {
            final int pack = i;
            packButtons[i] = new Button(this, "", new ClickListener() {
                public void onClick(AbstractButton button) {
                    GlobalContext.platform.getPurchaseManager().purchase(getProductId(pack));
                }
            });
            content.addChild(packButtons[i], 100, 1);
        }
        setContent(content);
        PurchaseManager purchaseManager = GlobalContext.platform.getPurchaseManager();
        if (purchaseManager != null) purchaseManager.addListener(this);
    }

    /** The store's product id of a coin pack. */
    static String getProductId(int pack) {
        return GameCatalog.getSelectedApp().packageSuffix + ".coins" + (pack + 1);
    }

    public void setWallet(CurrencyWallet wallet) {
        this.wallet = wallet;
    }

    /** The coins of a pack at a sale level; a level below 0 is no sale. */
    public int getValue(int pack, int sale) {
        int coins = REWARD_COUNTS[pack];
        return sale < 0 ? coins : coins + coins * SALE_BONUS[sale] / 100;
    }

    /** Puts a pack on sale at the given level. */
    public void setValue(int pack, int sale) {
        sales[pack] = sale;
    }

    private void refresh() {
        balanceLabel.setText(GlobalContext.platform.getString(StringIds.COINS) + ": " + wallet.getBalanceText());
        for (int i = 0; i < packButtons.length; i++) {
            packButtons[i].setText(GlobalContext.platform.getString(REWARD_NAMES[i]) + ": " + getValue(i, sales[i]) + " "
                    + GlobalContext.platform.getString(StringIds.coinsText));
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        refresh();
    }

    @Override
    public void onTick(int n, boolean notify) {
        if (AdRequestHelper.instance.getCurrentScreen() != this) return;
        refresh();
        AdRequestHelper.instance.beginTransition();
    }

    /** A bought pack pays its coins, with the sale's bonus, and ends the sale. */
    @Override
    public void onPurchaseResult(String productId, String purchaseId, String localisedPrice, long expiryEpoch, int state, String message) {
        for (int i = 0; i < REWARD_COUNTS.length; i++) {
            if (!getProductId(i).equals(productId)) continue;
            if (state == 1) {
                wallet.earn(getValue(i, sales[i]), true, "BUY_COINS", productId, true, null);
                sales[i] = -1;
            } else {
                AdRequestHelper.instance.showNotice(message);
            }
        }
    }

    @Override
    public void onProductState(String productId, int state, String purchaseId, String price, long expiryEpoch) {
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductInfo> products, String name) {
    }
}
