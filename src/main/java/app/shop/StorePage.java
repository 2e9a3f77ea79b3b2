/*
 * Base for store screens that list purchasable packs, react to pack taps and keep the currency
 * balance in the title bar current. onPackClicked remembers the tapped row and index, which
 * getCurrentPack and applyPackResult later use. PackPurchaseController performs the downloads and
 * requests. Subclasses supply content, storeList and titleBar, which this class reads but never
 * assigns.
 */
package app.shop;

import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.economy.AnalyticsTracker;
import app.economy.ConnectionManager;
import app.economy.CurrencyWallet;
import app.economy.SaveStore;
import app.economy.SessionInfo;
import app.iap.message.ProductBase;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.ParentScreen;
import app.graphics.Canvas2;
import app.graphics.Event;
import ui.widgets.SelectorButton;

/** Base class for store screens; tracks the selected pack and refreshes on balance ticks. */
public abstract class StorePage extends ParentScreen implements PackShopView.PackShopCallback, ConnectionManager.ConnectionListener, CurrencyWallet.TickListener, AnalyticsTracker.Listener, PackSource {
	protected LayoutPanel content;
	protected PackShopView storeList;
	/**
	 * Set only by onPackClicked; getCurrentPack, resetPack and applyPackResult rely on it, so
	 * getCurrentPack needs a prior tap.
	 */
	private PackShopView.PackRowView currentList;
	private int selectedIndex;
	protected SelectorButton titleBar;
	String storeName;
	private SaveStore purchaseManager;
	protected BaseGameView host;
	protected PackPurchaseController itemActions;

	public StorePage(BaseGameView host, String storeName) {
		super("StorePage", host);
		this.storeName = storeName;
		this.purchaseManager = host.getGameStore();
		this.host = host;
		// The controller receives this page as both of its callback arguments.
		itemActions = new PackPurchaseController(host, purchaseManager, this, this, storeName);
	}

	@Override
    public void resetPack() {
		if (currentList != null)
			currentList.bindAll();
	}


	@Override
	public void onTick(int bucket, boolean fourHourReset) {
		// Balance ticks are ignored unless this store is the visible screen.
		if (AdRequestHelper.instance.getCurrentScreen() != this)
			return;
		refreshState();
		AdRequestHelper.instance.beginTransition();
	}

	/** 
	 * @return current pack
	 */
	public ProductBase getCurrentPack() {
		return currentList.getPacks().get(selectedIndex);
	}

	@Override
	public void onUserUpdated(SessionInfo user) {
	}

	public boolean isPackFiltered(ProductBase pack) {
		return false;
	}

	public void refreshState() {
		titleBar.setText(CurrencyWallet.getInstance().getBalanceText());
	}

	public void draw(Canvas2 g) {
		super.draw(g);
		content.draw(g);
	}

	@Override
	public void onPackClicked(PackShopView.PackRowView panel, int selected) {
		boolean isSpecial;
		ProductBase item = panel.getPacks().get(selected);
		if (storeList.isItemAvailable(item)) {
			// An available pack that is already processed opens directly: as a game when it holds
			// more than one item, otherwise through the save store by product id.
			if (item.isProcessed()) {
				if (item.getItemCount() > 1)
					host.openGame(false, item, this, true, false);
				else
					purchaseManager.openSave(
							GameCatalog.getSelectedApp().code,
							GameCatalog.getCurrentApp().code, null, item.getProductId(), item.getProductId(), false);
			} else {
				currentList = panel;
				selectedIndex = selected;
				// Passes 5 to startDownload for special categories and 4 otherwise.
				isSpecial = CategoryChecks.isSpecialCategory(GameCatalog.getCurrentApp().categoryId);
				if (isSpecial)
					itemActions.startDownload(item, 5);
				else 
					itemActions.startDownload(item, 4);
			}
		} else {
			currentList = panel;
			selectedIndex = selected;
			// An unavailable pack is requested instead, and its row is remembered for the result.
			itemActions.requestPack(item);
		}
	}

	public void onEvent(Event e) {
		content.onEvent(e);
	}

	public void setLocation(int x, int y) {
		super.setLocation(x, y);
		content.setLocation(x, y);
	}


	public void setSize(int width, int height) {
		super.setSize(width, height);
		// The balance in the title bar is refreshed before the content is laid out.
		refreshState();
		content.setSize(width, height);
	}

	public void goBack() {
		goToParent();
	}

	@Override
	public void applyPackResult(ProductBase item, boolean ok) {
		// Records the lock state for the product, then redraws only the remembered cell.
		host.setLevelLock(item.getProductId(), ok, storeName);
		// update the displayed pack
		currentList.refreshCell(selectedIndex);
	}

	@Override
	public void onStatusChanged(int status) {
	}

	@Override
	public void reloadPacks() {
	}

	public void onShow() {
		// Buckets are rebuilt every time; rows are rebuilt and the screen invalidated only when
		// this page is visible.
		storeList.rebuildBuckets();
		if (AdRequestHelper.instance.getCurrentScreen() == this) {
			// relayout
			storeList.rebuildRows();
			AdRequestHelper.instance.invalidateScreen();

		}
	}
}
