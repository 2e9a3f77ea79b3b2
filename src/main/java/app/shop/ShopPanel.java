/*
 * Presents packs in a scrolling leather panel that wraps a `PackOptionsPanel`, and serves as the
 * pack source for a `PackPurchaseController` built from the game view's store. `setItems` supplies
 * the top-level list in flat mode. `onEvent` forwards taps to the scroll container, converts them
 * into the panel's content coordinates for `handleClick`, then refreshes the content size.
 * `goToParent` uses the identity of the top-level list to decide between leaving the screen and
 * returning from a drill-down. `lockPack` fills the purchase popup's title and its optional items
 * from the pack's price and the wallet balance.
 */
package app.shop;

import app.core.GlobalContext;
import app.core.StringIds;
import app.economy.CurrencyWallet;
import app.economy.SaveStore;
import app.economy.TreeNode;
import app.economy.TrackEntry;
import app.iap.message.ProductBase;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import game.offer.OptionPopup;
import app.graphics.Event;
import ui.widgets.ScrollContainer;

import java.util.ArrayList;

/**
 * Pack-selection screen; tapping an option that has children drills into them.
 */
public class ShopPanel extends TitledInputScreen implements PackSource {

    /**
     * `goToParent` compares against this reference, so it must be the same list object passed to
     * the panel.
     */
    ArrayList<TreeNode> items; // top-level item list
    private BaseGameView gameView;
    private SaveStore data;
    private PackPurchaseController menu;

    private PackOptionsPanel optionsPanel;
    private ScrollContainer backgroundPanel;

    public ShopPanel(BaseGameView gameScreen, String title, BaseScreen handler, String packName) {
        super(title, handler);
        gameView = gameScreen;
        data       = gameScreen.getGameStore();

        menu = new PackPurchaseController(gameScreen, data, this, this, packName);
        menu.initMenus(3);

        // The panel ignores this flag and starts flat; `setItems` sets the actual mode.
        optionsPanel = new PackOptionsPanel(this, data, menu, true);
        backgroundPanel = new ScrollContainer(this);
        backgroundPanel.setContent(optionsPanel);
        backgroundPanel.setBackgroundName("wordconnect/leather_full.jpg");
        backgroundPanel.setSizeMode(1);

        setContent(backgroundPanel);
    }

    @Override
    public void resetPack() {

    }

    @Override
    public ProductBase getCurrentPack() {
        return optionsPanel.getSelection();
    }

    public void setItems(ArrayList<TreeNode> items) {
        this.items = items;
        optionsPanel.setOptions(items, true);
    }

    @Override
    public void refreshState() {

    }

    /**
     * Updates the purchase popup's options and title for the given pack.
     */
    @Override
    public void lockPack(ProductBase pack) {
        OptionPopup popup = menu.getPurchaseMenu();

        // Item 1 — spend credits (hidden if the balance doesn't cover the price)
        if (pack.getEffectiveAdPrice() <= CurrencyWallet.getInstance().getBalance()) {
            popup.setItemText(1,
                    GlobalContext.platform.getString(StringIds.stringIdV)
                            + " (-" + pack.getEffectiveAdPrice()
                            + " " + GlobalContext.platform.getString(StringIds.stringIdH) + ")");
            popup.setItemVisible(1, true);
        } else {
            popup.setItemVisible(1, false);
        }

        // Item 3 — shown only for supporters
        if (GlobalContext.platform.getSettings().isSupporter()) {
            // The supporter item shows the price less the hint cost; a price of 30 with a hint
            // cost of 10 reads -20.
            popup.setItemText(3,
                    GlobalContext.platform.getString(StringIds.stringIdV)
                            + " + (|IM| -" + (pack.getEffectiveAdPrice() - gameView.getHintCost())
                            + " " + GlobalContext.platform.getString(StringIds.stringIdH) + ")");
            popup.setItemVisible(3, true);
        } else {
            popup.setItemVisible(3, false);
        }

        // The pack must be a `TrackEntry`, or this cast throws.
        TrackEntry entry = (TrackEntry) pack;
        popup.setTitle("<B> # " + GlobalContext.platform.getString(StringIds.stringIdq3) + ":</B> "
                + entry.getItemCount() + "\n");
    }

    @Override
    public void onResumed() {
        super.onResumed();
    }

    @Override
    public void onEvent(Event e) {
        // Events outside the scroll container go to the base screen handling instead.
        if (!backgroundPanel.containsEvent(e)) {
            super.onEvent(e);
            return;
        }

        backgroundPanel.onEvent(e);
        if (e.isRelease()) {
            // Screen Y becomes panel Y by subtracting the panel's position and adding the scroll
            // offset; a tap at 300 with the panel at 100 and a scroll of 250 maps to 450.
            int contentY = e.getY() - optionsPanel.getPosY() + backgroundPanel.getScrollOffset();
            optionsPanel.handleClick(contentY);
            // A tap can expand a category or replace the list, which changes the panel's height,
            // so the scroll bounds are recomputed.
            backgroundPanel.updateContentSize();
        }
    }

    @Override
    public void setSize(int w, int h) {
        // The container's defaults are applied before the base class lays out at the new size.
        backgroundPanel.applyScreenDefaults();
        super.setSize(w, h);
    }

    @Override
    public void goBack() {
    }

    @Override
    public void applyPackResult(ProductBase pack, boolean success) {
        // The pack is marked available whether or not `success` is true.
        pack.setAvailable(true);
    }

    /**
     * Leaves the screen when the top-level list is shown; otherwise returns to it.
     */
    @Override
    protected void goToParent() {
        ArrayList<TreeNode> currentOptions = optionsPanel.getOptions();
        // The comparison is by identity: only the exact top-level list counts as the root.
        if (currentOptions == items) {
            AdRequestHelper.instance.switchScreen(parentScreen);
        } else {
            optionsPanel.setOptions(items, true);
            // After returning to the top-level list, the view scrolls back to the top.
            backgroundPanel.scrollTo(0);
        }
    }

    @Override
    public void reloadPacks() {
    	
    }
}
