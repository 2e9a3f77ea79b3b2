package app.shop;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.core.FullscreenListener;
import app.core.GlobalContext;
import app.core.StringIds;
import app.economy.AnalyticsTracker;
import app.economy.CurrencyWallet;
import app.economy.ProgressCallback;
import app.economy.SaveStore;
import app.iap.message.ProductBase;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import game.offer.ChoiceListener;
import game.offer.CountdownDialog;
import game.offer.FinishListener;
import game.offer.OptionPopup;
import game.offer.PromoChoice;

/**
 * A controller which manages packs and shows dialogs in game pages and main screen.
 *
 */
public class PackPurchaseController implements FinishListener, FullscreenListener
{
	/**
	 * Both menus stay null until initMenus runs, and the getters return them as they are.
	 */
	protected OptionPopup purchaseMenu, insufficientMenu;

	/** A screen to delegate actions where watched video was succeed. */
	protected BaseGameView parent;

	/** A service used to download files. */
	private SaveStore packDownloader;

	/** A parent screen where packs and purchases are delegated. */
	private BaseScreen returnScreen;

	/** A pack source with list of packs to update. */
	private PackSource packSource;

	/** A store placement sent to analytics. */
	private String placement;

	/**
	 * Creates mutable purchase item controller with pack source, parent screen and store information.
	 *
	 * @param parent            parent game view
	 * @param packDownloader    store resource service
	 * @param returnScreen      when purchase is succeed
	 * @param packSource        source with selected pack and message actions
	 * @param placement         placement key for analytics
	 */
	public PackPurchaseController(BaseGameView parent, SaveStore packDownloader,
	                              BaseScreen returnScreen, PackSource packSource, String placement)
	{
		this.parent = parent;
		this.packDownloader = packDownloader;
		this.returnScreen = returnScreen;
		this.packSource = packSource;
		this.placement = placement;
	}

	/**
	 * Delivers the given pack for the selected and current apps.
	 *
	 * @param product    a product or content pack sent to deliver
	 */
	private void deliverPack(ProductBase product)
	{
		// deliver single pack
		int packId = product.getProductId();
		AppInfo selected = GameCatalog.getSelectedApp();
		AppInfo current = GameCatalog.getCurrentApp();
		packDownloader.openSave(selected.code, current.code, null,
				packId, packId, false);
	}

	/**
	 * Requests the user to confirm the delivery of a pack.
	 *
	 * @param pack    the pack to deliver on confirmation
	 */
	private void confirmPurchase(final ProductBase pack)
	{
		// request user to confirm the pack
		AdRequestHelper.instance.showMessageById(StringIds.confirmPackMessage, new ChoiceListener()
		{
			public void onChoice(PromoChoice button)
			{
				// Only YES delivers the pack and returns to the parent view. Any other choice does
				// nothing.
				if (button == PromoChoice.YES)
				{
					deliverPack(pack);
					AdRequestHelper.instance.switchScreen(parent);
				}
			}
		});
	}

	/**
	 * Credits the ad reward and purchases the selected pack as a contribution.
	 *
	 * @param finished    fullscreen state flag
	 */
	public void onFullscreenChanged(boolean finished)
	{
		// The finished flag is not checked. Every call credits the hint cost and buys the selected
		// pack as a contribution.
		CurrencyWallet.getInstance().earn(parent.getHintCost(), true, "WATCH_AD", null, true, parent.getCurrentGame());
		purchaseSelected(true);
	}

	/**
	 * Applies the selected pack or downloads it first when it is not processed yet.
	 *
	 * @param contribution    true when the pack is bought as a contribution
	 */
	public void purchaseSelected(boolean contribution)
	{
		ProductBase pack = packSource.getCurrentPack();
		// An unprocessed pack is downloaded first. Codes 2 and 3 make the download listener apply
		// it as a plain or contribution purchase.
		if (pack.isProcessed()) applyPack(pack, contribution);
		else startDownload(pack, contribution ? 3 : 2);
	}

	/**
	 * Applies purchased pack to the current file list and shows optional confirmation dialog.
	 *
	 * @param pack            pack to apply
	 * @param contribution    true when item is contributed by paying ad price
	 */
	protected void applyPack(ProductBase pack, boolean contribution)
	{
		AnalyticsTracker.getInstance().trackPurchase(pack, contribution, placement);
		packSource.applyPackResult(pack, contribution);
		packSource.refreshState();
		// Packs with more than one item need confirmation. A single item is delivered only while
		// the return screen is shown.
		if (pack.getItemCount() > 1) confirmPurchase(pack);
		else if (AdRequestHelper.instance.getCurrentScreen() == returnScreen) deliverPack(pack);
		// Runs even while the confirmation dialog is still pending.
		packSource.reloadPacks();
	}

	/**
	 * Creates the purchase menu and the insufficient balance menu.
	 *
	 * @param javaVersion    number of options in the insufficient balance menu
	 */
	protected void initMenus(int javaVersion)
	{
		// Five options, matched by position 0 to 4 in BuyMenuListener.
		purchaseMenu = new OptionPopup(returnScreen, 5, true, false, new BuyMenuListener());
		insufficientMenu = new OptionPopup(returnScreen, javaVersion, true, false, new InsufficientMenuListener());
	}

	/**
	 * Start downloading a product and save it in a local file system.
	 *
	 * @param product    product to download
	 * @param position    action code run when the download completes
	 */
	public void startDownload(ProductBase product, int position)
	{
		// mark the pack as downloading
		product.setEnabled(true);
		// Enabled marks the pack busy: requestPack ignores it until the download finishes or
		// fails. Position codes: 1 only resets the pack's tile (as all do), 2 and 3 apply it, 4
		// confirms, 5 delivers when the return screen is shown.
		product.setPosition(position);
		AppInfo selected = GameCatalog.getSelectedApp();
		AppInfo current = GameCatalog.getCurrentApp();
		packDownloader.downloadPack(selected.code, current.code, null,
				product.getProductId(), new PackDownloadListener(product));
		// invalidate layout to prepare for download progress
		AdRequestHelper.instance.invalidateScreen();
	}

	/**
	 * Fills the menu texts for the current pack and shows the insufficient balance menu.
	 */
	public void onFinished()
	{
		ProductBase pack = packSource.getCurrentPack();
		packSource.lockPack(pack);
		insufficientMenu.setItemVisible(4, !pack.isProcessed());
		AdRequestHelper.instance.showOverlay(insufficientMenu);
	}

	/**
	 * Returns a popup menu with purchase options.
	 *
	 * @return a menu with buy options with prices
	 */
	public OptionPopup getPurchaseMenu()
	{
		return purchaseMenu;
	}

	/**
	 * Returns a popup menu with insufficient balance options.
	 *
	 * @return an options menu with balance, video ad, coin shop and back buttons
	 */
	public OptionPopup getInsufficientMenu()
	{
		return insufficientMenu;
	}

	/**
	 * Shows the purchase menu, the ad countdown or the insufficient balance menu for a pack.
	 *
	 * @param pack          pack to show in a menu
	 */
	public void requestPack(ProductBase pack)
	{
		// Ignores a pack that is still downloading.
		if (pack.isEnabled()) return;
		insufficientMenu.setItemText(0, BaseGameView.getPlayerLabel());
		insufficientMenu.setItemText(1, BaseGameView.getHintBonusLabel());
		insufficientMenu.setItemVisible(1, GlobalContext.platform.getSettings().isRewardedVideoReady());
		// The balance falls short by diff, e.g. price 120 and balance 100 give 20. Premium
		// editions offer the purchase menu when one hint reward covers diff and a rewarded video is
		// ready.
		if (pack.getEffectiveAdPrice() > CurrencyWallet.getInstance().getBalance())
		{
			CountdownDialog countdown = parent.getWatchAdDialog();
			int diff = pack.getEffectiveAdPrice() - CurrencyWallet.getInstance().getBalance();
			if (GameCatalog.getCurrentApp().premiumEdition)
			{
				if (parent.getHintCost() >= diff && GlobalContext.platform.getSettings().isRewardedVideoReady())
				{
					packSource.lockPack(pack);
					AdRequestHelper.instance.showOverlay(purchaseMenu);
				}
				else if (countdown.hasEnoughCoins())
					countdown.start(String.format(GlobalContext.platform.getString(StringIds.missingCoinsFormat), diff) +
							" " + GlobalContext.platform.getString(StringIds.watchAdText), this, false);
				else
				{
					insufficientMenu.setItemVisible(4, !pack.isProcessed());
					AdRequestHelper.instance.showOverlay(insufficientMenu);
				}
			}
			else
			{
				if (countdown.hasEnoughCoins()) countdown.start(String.format(GlobalContext.platform.getString(StringIds.missingCoinsFormat), diff) +
						" " + GlobalContext.platform.getString(StringIds.watchAdText), this, false);
				else
				{
					// The download option is offered only for packs not yet processed.
					insufficientMenu.setItemVisible(4, !pack.isProcessed());
					AdRequestHelper.instance.showOverlay(insufficientMenu);
				}
			}
		}
		else
		{
			packSource.lockPack(pack);
			AdRequestHelper.instance.showOverlay(purchaseMenu);
		}
	}

	/**
	 * Sets the title of the insufficient balance menu.
	 */
	protected void updateMessage()
	{
		StringBuilder texton = new StringBuilder();
		int productName = GameCatalog.getCurrentApp().premiumEdition ? StringIds.premiumInsufficientText : StringIds.insufficientText;
		texton.append(GlobalContext.platform.getString(productName));
		// The tablet suffix is added only for non-premium editions.
		if (GlobalContext.platform.getScreenMetrics().isTablet() && !GameCatalog.getCurrentApp().premiumEdition)
		{
			texton.append(". ");
			texton.append(GlobalContext.platform.getString(StringIds.tabletInsufficientText));
		}
		insufficientMenu.setTitle(texton.toString());
	}

	/**
	 * A listener used to buy a selected pack from content screen.
	 */
	protected class BuyMenuListener implements OptionPopup.SelectListener
	{
		public void onSelect(int position)
		{
			if (position == 0)
			{
				purchaseSelected(false);
			}
			else if (position == 1)
			{
				purchaseSelected(true);
			}
			else if (position == 2)
			{
				ProductBase product = packSource.getCurrentPack();
				startDownload(product, 1);
			}
			else if (position == 3)
			{
				GlobalContext.platform.getSettings().showRewardedVideo(PackPurchaseController.this, "buy_pack");
			}
			else if (position == 4)
			{
				parent.showCoinShop(returnScreen);
			}
		}
	}

	/**
	 * A listener class used to respond on insufficient popup item clicks.
	 */
	protected class InsufficientMenuListener implements OptionPopup.SelectListener
	{
		/**
		 * Handles a selected option of the insufficient balance menu.
		 *
		 * @param position    menu index in menu
		 */
		public void onSelect(int position)
		{
			// Option 0 opens the wallet pack, 1 shows a prompt, 2 the coin shop, 3 goes back to
			// the shop and 4 downloads the pack.
			if (position == 0)
			{
				CurrencyWallet.getInstance().openPack(returnScreen);
			}
			else if (position == 2)
			{
				parent.showCoinShop(returnScreen);
			}
			else if (position == 3)
			{
				packSource.goBack();
				parent.showShop();
			}
			else if (position == 1)
			{
				parent.showEarnPrompt("not_enough_coins_for_pack");
			}
			else if (position == 4)
			{
				ProductBase product = packSource.getCurrentPack();
				startDownload(product, 1);
			}
		}
	}

	/**
	 * A download listener for a requested pack.
	 * Tracks the progress and runs the pending action when the download completes.
	 */
	private class PackDownloadListener implements ProgressCallback
	{
		/**
		 * A pack to download
		 */
		ProductBase pack;

		/**
		 * Creates a new listener for the given pack.
		 *
		 * @param pack            downloading game pack
		 */
		public PackDownloadListener(ProductBase pack)
		{
			this.pack = pack;
		}

		/**
		 * Resets the pack state and informs the user when the download fails.
		 *
		 * @param errorMessage    error message
		 */
		public void fail(String errorMessage)
		{
			// Clears all download state so the pack can be requested again.
			pack.setEnabled(false);
			pack.setProcessed(false);
			pack.setWeight(0.0);
			AdRequestHelper.instance.showNoticeById(StringIds.downloadFailedNotice);
			AdRequestHelper.instance.invalidateScreen();
		}

		/**
		 * Updates the progress and runs the pending action when the download is complete.
		 *
		 * @param progress    percent value
		 */
		public void update(int progress)
		{
			System.out.println("Pack: " + pack.getProductId() + " downloaded " + progress + "%");
			// Progress becomes a weight from 0 to 1, e.g. 45 gives 0.45.
			pack.setWeight(progress / 100.0);
			// Only exactly 100 completes the download. Other values only refresh the progress.
			if (progress == 100)
			{
				// apply product when download is complete
				pack.setEnabled(false);
				pack.setProcessed(true);
				pack.setWeight(0.0);
				int position = pack.getPosition();
				// The state and the position are cleared before dispatch, so the action can
				// request the pack again without being blocked.
				pack.setPosition(0);
				// The pack's tile shows its state again: it showed the progress while downloading.
				packSource.resetPack();
				if (position == 2)
				{
					applyPack(pack, false);
				}
				else if (position == 3)
				{
					applyPack(pack, true);
				}
				else if (position == 4)
				{
					confirmPurchase(pack);
				}
				else if (position == 5)
				{
					if (AdRequestHelper.instance.getCurrentScreen() == returnScreen)
						deliverPack(pack);
				}
				AdRequestHelper.instance.invalidateScreen();
			}
			else
			{
				// update progress bar when downloading
				AdRequestHelper.instance.beginTransition();
			}
		}
	}
}
