package app.shop;

import app.bytes.ByteCodec;
import app.catalog.AppInfo;
import app.catalog.CountryEntry;
import app.catalog.CountryRegistry;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.economy.AnalyticsTracker;
import app.economy.ConnectionManager;
import app.economy.CurrencyWallet;
import app.economy.ItemFactory;
import app.economy.SaveFile;
import app.economy.TierConfig;
import app.iap.message.ProductBase;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.MainScreen;
import app.screen.TitledInputScreen;
import app.settings.GameSettings;
import game.offer.OfferListLayout;
import game.offer.OptionPopup;
import app.graphics.Alignment;
import app.graphics.Key;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.ImageLabel;
import ui.widgets.OptionCell;
import ui.widgets.SelectorButton;
import ui.widgets.StyledLabel;

/**
 * A shop screen where user can select packs with games and buy them for coins.
 *
 */
public class ShopMenu extends StorePage implements SelectorButton.Listener, ClickListener
{
	/** Header panel with the coin, filter, list mode and menu buttons. */
	private LayoutPanel gridPanel;

	/**
	 * Holds the three filter buttons. setSize switches its width between three and two button
	 * slots.
	 */
	private LayoutPanel filterPanel;

	/** True once the layout is built. */
	private boolean initialized;

	/** A message label showing on screen. */
	private StyledLabel messageLabel;

	/** User listener. */
	private ConnectionManager userListener;

	/**
	 * The selected filter, and the list mode button when it is on, gets a black outer stroke with
	 * a white inner stroke. The others get one white stroke of the same total width.
	 */
	private ImageLabel unpurchasedFilter, workingFilter, completedFilter, listModeButton;

	/** An about screen showing app info. */
	private AboutScreen aboutMenu;

	/** A menu button to open the menu tabs. */
	private ImageLabel menuButton;

	/** A popup list with the menu tabs. */
	private OfferListLayout tabs;

	/** A flag for list mode. */
	private boolean listMode;

	/** A size for header items. */
	private int itemSize;

	/** A gap to show borders for all filters. */
	private int gap, secondGap;

	/**
	 * Whether the pack menu was ever opened. It is loaded from the settings in buildLayout, so the
	 * first opening is saved only once.
	 */
	private boolean opened;

	/** A back button to return to the previous screen. */
	private ImageLabel backButton;

	/** Supporter tab enabled depending on the catalog state. */
	private Button supportTab;

	/** Application profile made current when this screen is shown. */
	private AppInfo profile;

	/** Game settings holding pack view options. */
	private GameSettings gameSettings;

	/**
	 * Creates a new shop screen with a list of games prepared for sale with coins.
	 *
	 * @param gameView  main game view which shows currently loaded game
	 * @param settings  game settings for a game pack zoom view & filter view mode
	 * @param titleId    app code passed to the base page and used to find the app profile
	 */
	public ShopMenu(BaseGameView gameView, GameSettings settings, String titleId)
	{
		super(gameView, titleId);
		this.profile = GameCatalog.findByCode(titleId);
		this.gameSettings = settings;
	}

	/**
	 * Header item size by screen type: 90 on large tablets, 70 on small tablets, 60 otherwise.
	 * Header row height and button sizes are derived from it.
	 */
	private int computeItemSize()
	{
		ScreenMetrics.ScreenType screenType = GlobalContext.platform.getScreenMetrics().screenType;
		int selectedSize = screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 90 :
				screenType == ScreenMetrics.ScreenType.SMALL_TABLET ? 70 : 60;
		return selectedSize;
	}

	/**
	 * Updates the view mode of the pack list when list mode is switched.
	 */
	private void updateListLayout()
	{
		// View mode 2 shows zoomed packs in a list and 3 is the default view. storeList must
		// already exist.
		if (listMode) storeList.setViewMode(2);
		else storeList.setViewMode(3);
	}

	/**
	 * An action to show selected filter with packs.
	 *
	 * @param component the component to select
	 */
	private void onFilterSelected(AbstractButton component)
	{
		// Filter modes 4, 2 and 8 match the values read back by getPackViewFilter in buildLayout.
		// The selected button uses gap plus secondGap as two strokes and the others one stroke of
		// gap + secondGap, so all borders stay equally wide, e.g. 2 + 2 vs 4 pixels.
		if (component == workingFilter)
		{
			storeList.setFilterMode(4);
			workingFilter.setStroke(gap, secondGap, ColorPalette.colorBlack, ColorPalette.colorWhite);
			unpurchasedFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
			completedFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
		}
		else if (component == unpurchasedFilter)
		{
			storeList.setFilterMode(2);
			workingFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
			unpurchasedFilter.setStroke(gap, secondGap, ColorPalette.colorBlack, ColorPalette.colorWhite);
			completedFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
		}
		else if (component == completedFilter)
		{
			storeList.setFilterMode(8);
			workingFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
			unpurchasedFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
			completedFilter.setStroke(gap, secondGap, ColorPalette.colorBlack, ColorPalette.colorWhite);
		}
	}

	/**
	 * Updates existing title, flags and names on page load.
	 */
	public void refreshHeader()
	{
		// Reads the menu tabs by position (1 language, 2 country, 5 user), so tabs must be built
		// and keep that order.
		LanguageManager languageManager = LanguageManager.getInstance();
		String interfaceLocale = GameCatalog.defaultLocale;
		CountryEntry entry = CountryRegistry.countryById(CountryRegistry.languageId(interfaceLocale));
		String languageName = languageManager.lookupString(interfaceLocale);
		String languageIcon = "flag/" + entry.code + ".png";
		Button languageTab = tabs.getAllItems()[1];
		languageTab.setText(languageName);
		languageTab.setIcon(languageIcon);
		CountryEntry country = CountryRegistry.countryByCode(GameCatalog.currentLanguage);
		// A language without a country entry falls back to the "#EU" entry for its flag and name.
		if (country == null) country = CountryRegistry.countryByCode("#EU");
		String countryIcon = "flag/" + country.code + ".png";
		Button countryTab = tabs.getAllItems()[2];
		countryTab.setText(country.nativeName);
		countryTab.setIcon(countryIcon);
		// check user logged
		ConnectionManager userService = ConnectionManager.getInstance();
		String userName = userService.getUser().checksum1;
		Button userTab = tabs.getAllItems()[5];
		// The user tab is touchable only when online with a known user name. A connection state
		// other than 3, 2 or 1 leaves the icon null.
		boolean userLogged = GlobalContext.platform.isNetworkAvailable() && userName != null;
		userTab.setTouchable(userLogged);
		if (userLogged)
		{
			userTab.setText(ByteCodec.decode(userName));
			String userIcon = null;
			if (userService.getState() == 3) userIcon = "shop/user_connected.png";
			else if (userService.getState() == 2) userIcon = "shop/user_disconnected.png";
			else if (userService.getState() == 1) userIcon = "shop/user_invalid.png";
			userTab.setIcon(userIcon);
		}
	}

	/**
	 * Builds the purchase menus, the header panel with filters and the pack list view.
	 *
	 * @param background        value passed to the pack list view
	 * @param javaVersion       true to disable the about tab
	 * @param showBackButton    shows back button switching to the previous screen
	 */
	public void buildLayout(int background, boolean javaVersion, boolean showBackButton)
	{
		// The purchase menu has five options. Options 0 and 2 are hidden here, so only the
		// contribution purchase (1), the in-app purchase (3) and the coin shop (4) can show.
		itemActions.initMenus(3);
		OptionPopup purchaseMenu = itemActions.getPurchaseMenu();
		OptionPopup insufficientMenu = itemActions.getInsufficientMenu();
		purchaseMenu.setItemVisible(0, false);
		purchaseMenu.setItemValue(1, StringIds.purchaseOptionText);
		purchaseMenu.setItemVisible(2, false);
		purchaseMenu.setItemValue(4, StringIds.coinShopOption);
		purchaseMenu.setFooterText("shop/video_ad.png");
		insufficientMenu.setItemValue(2, StringIds.coinShopOption);
		itemActions.updateMessage();

		content = new LayoutPanel(this, true);
		gridPanel = new LayoutPanel(this, false);
		gridPanel.setBackgroundColor(ColorPalette.colorWhite);

		// create the menu tabs
		int[] indexes = {StringIds.settingsTabText,
				StringIds.placeholderTabText, StringIds.placeholderTabText, StringIds.genresText, StringIds.loadGameTabText,
				StringIds.userTabText, StringIds.placeholderTabText, StringIds.supporterTabText};
		// Icons and behaviors must stay index-aligned with the text ids. Later code reaches tabs
		// by position: 1 language, 2 country, 4 load game, 5 user, 6 about, 7 supporter.
		String[] names =
				{
						"base/settings.png",
						"flag/GB.png",
						"flag/GB.png",
						"genre/theme.png",
						"game/load_game.png",
						"shop/user.png",
						"base/havos.png",
						"supporter/handshake.png",
				};
		ClickListener[] behaviors =
				{
						new MainMenuAction(),
						new SettingsAction(),
						new OpenScreenAction(),
						new SupportAction(),
						new LogoutAction(),
						new BuyCoinsAction(),
						new AboutMenuAction(),
						new ShowShopAction(),
				};
		tabs = new OfferListLayout(this, indexes, names, behaviors);
		menuButton = new ImageLabel(this, "base/menu3D.png");
		Button aboutTab = tabs.getAllItems()[6];
		// The javaVersion flag disables the about tab. Otherwise it gets a fixed label.
		if (javaVersion) aboutTab.setTouchable(false);
		else aboutTab.setText("Lumora");
		int category = GameCatalog.getSelectedApp().categoryId;
		// Apps of category 31 cannot use the load game tab.
		if (category == 31) tabs.getAllItems()[4].setTouchable(false);
		supportTab = tabs.getAllItems()[7];
		supportTab.setTouchable(GameCatalog.filtered);
		tabs.setAnchor(menuButton, 0, 3);
		tabs.setAnchorPosition(Alignment.BOTTOM);
		menuButton.setListener(new ClickListener()
		{
			public void onClick(AbstractButton button)
			{
				refreshHeader();
				AdRequestHelper.instance.setOverlay(tabs);
				// The first opening is stored both in the game settings and in the platform
				// preferences.
				if (!opened)
				{
					opened = true;
					gameSettings.markPackMenuOpened();
					GlobalContext.platform.getPreferences().setUserProperty("has_opened_pack_menu");
				}
			}
		});
		titleBar = new SelectorButton(this, "shop/coin.png");
		titleBar.setListener(this);
		ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
		// Stroke widths for the filter borders; an unselected button gets both together.
		gap = metrics.toPixelsY(2);
		secondGap = metrics.toPixelsY(2);
		unpurchasedFilter = new ImageLabel(this, "shop/filter_unpurchased.png", this);
		unpurchasedFilter.setBackgroundColor(OptionCell.accentColor);
		unpurchasedFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
		workingFilter = new ImageLabel(this, "shop/filter_working.png", this);
		workingFilter.setBackgroundColor(OptionCell.disabledColor);
		workingFilter.setStroke(gap, secondGap, ColorPalette.colorBlack, ColorPalette.colorWhite);
		completedFilter = new ImageLabel(this, "shop/filter_completed.png", this);
		completedFilter.setBackgroundColor(OptionCell.progressColor);
		completedFilter.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
		listMode = gameSettings.isPackZoomView();
		gameSettings.trackZoom(listMode);
		listModeButton = new ImageLabel(this, "shop/list_mode.png", this);
		listModeButton.setBackgroundColor(ColorPalette.colorWhite);
		listModeButton.setStroke(gap, secondGap,
				listMode ? ColorPalette.colorBlack : ColorPalette.colorWhite, listMode ? ColorPalette.colorWhite : null);
		// This local gap shadows the field. It is the header spacing only, while the field keeps
		// the 2-unit stroke width used by the filters and setListMode.
		int gap = metrics.toPixelsY(6);
		itemSize = computeItemSize();
		// setSize recomputes the same itemSize - 6, so the filter panel width stays consistent
		// when it is resized.
		int backButtonSize = itemSize - 6;
		int rightButtonSize = metrics.toPixelsY(3);
		// With a back button the message label starts empty, and setSize then never fills it.
		if (showBackButton)
		{
			messageLabel = new StyledLabel(this, "");
			messageLabel.setBackgroundColor(null);
		}
		else
		{
			messageLabel = new StyledLabel(this, StringIds.shopMessageText);
			messageLabel.setAlignment(Alignment.CENTER);
			messageLabel.setColor(ColorPalette.colorBlack);
			messageLabel.setAutoFit(true);
			messageLabel.setPadding(0);
			messageLabel.setBackgroundColor(null);
			messageLabel.setSplitLines(true);
		}
		titleBar.setIconOnly(true);
		gridPanel.setGap(gap);
		gridPanel.setPaddingStart(gap);
		gridPanel.setPaddingEnd(rightButtonSize);
		filterPanel = new LayoutPanel(this, false);
		filterPanel.addChild(unpurchasedFilter, 33, 1);
		filterPanel.addChild(workingFilter, 33, 1);
		filterPanel.addChild(completedFilter, 33, 1);
		filterPanel.setBackgroundColor(ColorPalette.colorWhite);
		if (showBackButton)
		{
			backButton = new ImageLabel(gridPanel, "base/back.png");
			backButton.setListener(new ClickListener()
			{
				public void onClick(AbstractButton button)
				{
					AdRequestHelper.instance.switchScreen(parentScreen);
				}
			});
			gridPanel.addChild(backButton, backButtonSize, 2);
		}
		// add all elements to the header panel
		gridPanel.addChild(titleBar, backButtonSize, 2);
		gridPanel.addChild(filterPanel, backButtonSize * 3, 2);
		gridPanel.addChild(messageLabel, 100, 1);
		gridPanel.addChild(listModeButton, backButtonSize, 2);
		gridPanel.addChild(menuButton, itemSize, 2);

		// create the pack list view
		storeList = new PackShopView(this, this, background);
		// Must follow the creation of storeList, which updateListLayout uses.
		updateListLayout();
		storeList.setupViews(gameSettings);
		storeList.setFilterMask(gameSettings.getSelectedGenres(), false);
		storeList.setBackgroundColor(ColorPalette.colorCream);

		// initialize current filter
		int itemMode = gameSettings.getPackViewFilter();
		ImageLabel filter = itemMode == 2 ? unpurchasedFilter :
				itemMode == 8 ? completedFilter : workingFilter;
		// Goes through onClick so the saved filter mode and its strokes are applied. Any saved
		// value other than 2 or 8 selects the working filter.
		onClick(filter);
		content.addChild(gridPanel, itemSize, 2);
		// add a separator line below the header
		Component line = new BasicPanel(this);
		line.setBackgroundColor(ColorPalette.colorBlack);
		content.addChild(line, 2, 2);
		content.addChild(storeList, 100, 1);
		content.setBackgroundColor(ColorPalette.colorWhite);

		// add listener for current user events
		userListener = ConnectionManager.getInstance();
		// buildLayout must run only once. initialized guards the call in onResumed, and a second run
		// would add this screen as a listener again.
		userListener.addListener(this);
		AnalyticsTracker.getInstance().addListener(this);
		// The saved flag is read here, before the menu can be clicked, so the first-open tracking
		// in the menu listener sees it.
		opened = gameSettings.hasOpenedPackMenu();
		this.initialized = true;
	}

	/**
	 * Enables or disables list mode.
	 *
	 * @param listMode    true to show zoomed packs in a list
	 */
	public void setListMode(boolean listMode)
	{
		// Saves the mode to the settings and applies the same stroke pattern as the filters.
		this.listMode = listMode;
		listModeButton.setStroked(listMode);
		gameSettings.setPackZoomView(listMode);
		if (listMode) listModeButton.setStroke(gap, secondGap, ColorPalette.colorBlack, ColorPalette.colorWhite);
		else listModeButton.setStroke(gap + secondGap, 0, ColorPalette.colorWhite, null);
		updateListLayout();
	}

	/**
	 * Registers this screen with the wallet.
	 */
	public void onPaused()
	{
		super.onPaused();
		CurrencyWallet.getInstance().addTickListener(this);
	}

	/**
	 * Fills the purchase menu with prices and a description of the given pack.
	 *
	 * @param product    pack to describe
	 */
	@Override
	public void lockPack(ProductBase product)
	{
		OptionPopup purchaseMenu = itemActions.getPurchaseMenu();
		// set buy and contribution item visibility with right prices
		int price = product.getEffectiveAdPrice();
		int balance = CurrencyWallet.getInstance().getBalance();
		// The contribution option appears only when the balance covers the ad price.
		if (price <= balance)
		{
			purchaseMenu.setItemText(1, GlobalContext.platform.getString(StringIds.purchaseOptionText) +
					" (-" + product.getEffectiveAdPrice() + " " + GlobalContext.platform.getString(StringIds.coinsText) + ")");
			purchaseMenu.setItemVisible(1, true);
		}
		else purchaseMenu.setItemVisible(1, false);
		// The in-app option shows the ad price minus the hint cost, e.g. price 50 and hint cost 30
		// show "-20".
		if (GlobalContext.platform.getSettings().isRewardedVideoReady())
		{
			purchaseMenu.setItemText(3, GlobalContext.platform.getString(StringIds.purchaseOptionText) +
					" + (|IM| -" + (product.getEffectiveAdPrice() - host.getHintCost()) + " " + GlobalContext.platform.getString(StringIds.coinsText) + ")");
			purchaseMenu.setItemVisible(3, true);
		}
		else purchaseMenu.setItemVisible(3, false);
		// create title text for purchase menu
		SaveFile pack = (SaveFile) product;
		String interfaceLang = GameCatalog.defaultLocale;
		StringBuffer titleBuffer = new StringBuffer("<B><UL>" + pack.findEntry(interfaceLang).tag + "</UL></B>\n");
		// show products in this pack
		StringBuffer purchaseBuffer = new StringBuffer();
		int[] products = pack.getSelectedIds();
		for (int i = 0; i < products.length; i++)
		{
			// Separates product descriptions with commas, with none before the first.
			if (i != 0) purchaseBuffer.append(", ");
			purchaseBuffer.append(ItemFactory.describeItem(products[i]));
		}
		titleBuffer.append("<B>" + GlobalContext.platform.getString(StringIds.genresText) + ":</B> " + purchaseBuffer.toString() + "\n");
		titleBuffer.append("<B> # " + GlobalContext.platform.getString(StringIds.countText) + ":</B> " + pack.findEntry(interfaceLang).requiredCount + "\n");
		int displayedValue = TierConfig.scaleCount(pack.getItemCount(), 101);
		titleBuffer.append("<B>" + GlobalContext.platform.getString(StringIds.valueText) + ":</B> " + displayedValue +
				" " + GlobalContext.platform.getString(StringIds.coinsText));
		purchaseMenu.setTitle(titleBuffer.toString());
	}

	/**
	 * Restores the app profile, builds the layout if needed and refreshes the pack list.
	 */
	public void onResumed()
	{
		// The current app is restored first, because the layout build and updateMessage read the
		// current app.
		super.onResumed();
		// recover current application used when another app was on
		GameCatalog.setCurrentApp(profile);
		OptionCell.compact = GameCatalog.session.usesWordBreaks();

		// The layout is built lazily on the first call, with background 1, the about tab enabled
		// and no back button.
		if (!initialized) buildLayout(1, false, false);
		itemActions.updateMessage();
		// A loaded settings state reloads the packs with the selected genres. Otherwise only the
		// rows are rebuilt and the screen repainted.
		if (gameSettings.isLoaded()) reloadPacks();
		else
		{
			storeList.rebuildRows();
			AdRequestHelper.instance.invalidateScreen();
		}
		refreshState();
		supportTab.setTouchable(GameCatalog.filtered);
		CurrencyWallet.getInstance().addTickListener(this);
		storeList.onResumed();
	}

	/**
	 * Handles clicks on the list mode and filter buttons.
	 *
	 * @param component    the component to handle
	 */
	public void onClick(AbstractButton component)
	{
		if (component == listModeButton)
		{
			// Toggles the mode, then setListMode saves it and restyles the button.
			listMode ^= true;
			storeList.rebuildRows();
			setListMode(listMode);
		}
		else onFilterSelected(component);
		AdRequestHelper.instance.invalidateScreen();
	}

	/**
	 * Sets component bounds when screen size is updated on layout phase.
	 *
	 * @param width     new width
	 * @param height    new height
	 */
	public void setSize(int width, int height)
	{
		ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
		// Whether completedFilter is touchable records whether the filter panel currently has
		// three slots. Widths of 400 or more give three, narrower ones two.
		boolean displayed = completedFilter.isTouchable();
		boolean requireFull = width >= metrics.toPixelsY(400);
		if (displayed != requireFull)
		{
			completedFilter.setTouchable(requireFull);
			int fullSize = itemSize - 6;
			if (requireFull) gridPanel.updateChildValue(filterPanel, fullSize * 3, 2);
			else gridPanel.updateChildValue(filterPanel, fullSize * 2, 2);
		}
		// Without a back button the message text is shown from a width of 350 up and cleared below
		// that. With a back button both values are 1, so nothing changes.
		int currentSize = backButton == null && messageLabel.getTextResId() <= 0 ? 0 : 1;
		int requireSize = backButton == null && width < metrics.toPixelsY(350) ? 0 : 1;
		if (currentSize != requireSize)
		{
			if (requireSize != 0) messageLabel.setTextResId(StringIds.shopMessageText);
			else messageLabel.setTextResId(0);
		}
		menuButton.setImagePath("base/menu3D.png");
		// Runs after the child sizes are updated so the layout pass uses them.
		super.setSize(width, height);
	}

	/**
	 * No action is needed here.
	 */
	public void onSelectionChanged()
	{
	}

	/**
	 * Checks key and switches to the previous screen on pressed Back key.
	 *
	 * @param id    key id
	 * @return      true if key is handled
	 */
	public boolean handleKey(Key id)
	{
		// Back returns to the parent screen only when a back button exists. Otherwise the platform's
		// back handler decides whether the key is handled.
		if (id == Key.BACK)
		{
			if (backButton != null)
			{
				AdRequestHelper.instance.switchScreen(parentScreen);
				return true;
			}
			else return GlobalContext.platform.getBackHandler().consumeBack();
		}
		else return false;
	}

	public void onButtonClicked(SelectorButton cell)
	{
		if (cell == titleBar)
		{
			CurrencyWallet.getInstance().openPack(this);
		}
	}

	/**
	 * Reloads packs with the selected genres.
	 */
	public void reloadPacks()
	{
		// Passing true here, unlike the false in buildLayout, reloads the list.
		storeList.setFilterMask(gameSettings.getSelectedGenres(), true);
	}

	/**
	 * Switches to the main menu.
	 */
	public class MainMenuAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			AdRequestHelper.instance.setOverlay(null);
			MainScreen mainScreen = AdRequestHelper.instance;
			// The tabs overlay is cleared before switching so it does not stay over the new
			// screen.
			mainScreen.switchScreen(mainScreen.getTutorialLayer().getOrCreateSettings(ShopMenu.this));
		}
	}

	/**
	 * Opens language settings page and shows available languages.
	 */
	public class SettingsAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			AdRequestHelper.instance.getTutorialLayer().getOrCreateSettings(ShopMenu.this);
			SettingsListView.openSettingsList(LanguageManager.interfaceLocaleSetting, ShopMenu.this);
		}
	}

	/**
	 * Shows dialog with country list to select target country.
	 */
	public class OpenScreenAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			SettingsListView.openSettingsList(LanguageManager.countrySetting, ShopMenu.this);
		}
	}

	/**
	 * Opens the genre selection list.
	 */
	public class SupportAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			SettingsListView.openSettingsList(ItemFactory.createItem(false, StringIds.genresText, gameSettings), ShopMenu.this);
		}
	}

	/**
	 * Opens the load game screen.
	 */
	public class LogoutAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			AdRequestHelper.instance.setOverlay(null);
			// Shows the host map screen first, then opens the game picker from it.
			TitledInputScreen mainScreen = host.getMap();
			AdRequestHelper.instance.switchScreen(mainScreen);
			host.openGame(false, null, ShopMenu.this, false, true);
		}
	}

	/**
	 * Connects the logged user or shows a notice when no user is set.
	 */
	public class BuyCoinsAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			AdRequestHelper.instance.setOverlay(null);
			String userName = ConnectionManager.getInstance().getUser().checksum1;
			// Without a user name only a notice is shown and no connection is attempted.
			if (userName == null)
			{
				AdRequestHelper.instance.showNoticeById(StringIds.noUserNotice);
				return;
			}
			ConnectionManager userService = ConnectionManager.getInstance();
			userService.connect(ShopMenu.this);
		}
	}

	/**
	 * Shows menu with application info.
	 */
	public class AboutMenuAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			AdRequestHelper.instance.setOverlay(null);
			// The about screen is built on the first use and reused afterwards.
			if (aboutMenu == null)
			{
				aboutMenu = new AboutScreen("HavosMenu", ShopMenu.this);
				aboutMenu.createPanes();
			}
			AdRequestHelper.instance.switchScreen(aboutMenu);
		}
	}

	public class ShowShopAction implements ClickListener
	{
		public void onClick(AbstractButton button)
		{
			AdRequestHelper.instance.setOverlay(null);
			BecomeSupporter.show(ShopMenu.this);
		}
	}
}
