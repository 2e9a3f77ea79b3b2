/*
 * Runs a pack store page: a list of content packs with selector buttons for user, coins, size,
 * difficulty, country and filter above it. buildLayout runs lazily on the first resume and builds
 * the widgets and the PackShopView. Later resumes push the list's selection into the selectors,
 * swap the filter option set, and refresh the locale. Selector clicks feed the chosen values back
 * to the list. languageCode, countryCode and lastSource are read by isPackFiltered whenever the
 * list rebuilds its buckets, so locale changes rebuild buckets before rows.
 */
package app.shop;

import app.bytes.DoubleUtil;
import app.bytes.ByteCodec;
import app.catalog.CountryRegistry;
import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.economy.AnalyticsTracker;
import app.economy.CurrencyWallet;
import app.economy.ConnectionManager;
import app.economy.SessionInfo;
import app.iap.message.ProductBase;
import app.iap.message.ProductDescriptor;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.settings.GameSettings;
import game.offer.OptionPopup;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.ClickListener;
import ui.widgets.ImageLabel;
import ui.widgets.SelectorButton;
import ui.widgets.StyledLabel;

public class ShopPage extends StorePage implements SelectorButton.Listener {
    /**
     * The position of an option in either array is passed to the list as its filter mode. The
     * restricted set is the first six main options, which keeps low indexes valid in both sets.
     */
    private static int[] mainFilterIds = new int[]{StringIds.optionAll, StringIds.filterMode1, StringIds.filterMode2, StringIds.filterMode3, StringIds.filterMode4, StringIds.filterMode5, StringIds.filterMode6, StringIds.filterMode7};
    private static int[] restrictedFilterIds = new int[]{StringIds.optionAll, StringIds.filterMode1, StringIds.filterMode2, StringIds.filterMode3, StringIds.filterMode4, StringIds.filterMode5};
    /**
     * These three arrays are parallel and indexed by the country selector. Both CAN entries map to
     * CA and differ only in language, and selectCountryOption relies on this same order.
     */
    private static String[] countryLabels = new String[]{"US", "GB", "AUS", "CAN EN", "FR", "CAN FR", "DE", "NL"};
    private static String[] countryCodes = new String[]{"US", "GB", "AU", "CA", "FR", "CA", "DE", "NL"};
    private static String[] languageCodes = new String[]{"en", "en", "en", "en", "fr", "fr", "de", "nl"};
    private LayoutPanel footerPanel;
    private LayoutPanel contentPanel;
    private ImageLabel backButton;
    private boolean built;
    private ConnectionManager userManager;
    private SelectorButton userButton;
    private SelectorButton sizeButton;
    private SelectorButton difficultyButton;
    private SelectorButton countryButton;
    private SelectorButton filterButton;
    private String lastSource;
    private String languageCode;
    private String countryCode;
    private String lastLanguage;
    private String lastCountry;
    private boolean lastUnfiltered;

    private void setUserButtonText(SessionInfo user) {
        this.userButton.setText(ByteCodec.decode(user.checksum1));
    }

    private boolean matchesFilter(String value, String filter) {
        // "*" on either side matches anything; otherwise the strings must be equal. value must not
        // be null, and filter must not be null unless value is "*".
        return value.equals("*") || filter.equals("*") || value.equals(filter);
    }

    public ShopPage(BaseGameView gameView, String source) {
        super(gameView, source);
    }

    /**
     * Maps the current language and country to a country-selector position. For example, fr with
     * CA gives 5, fr with any other country gives 4, and en with US or an unknown country gives 0,
     * as does any other language.
     */
    private void selectCountryOption() {
        int option = 0;
        if (this.getLanguageCode().equals("en")) {
            if (this.getCountryCode().equals("GB")) {
                option = 1;
            } else if (this.getCountryCode().equals("AU")) {
                option = 2;
            } else if (this.getCountryCode().equals("CA")) {
                option = 3;
            }
        } else if (this.getLanguageCode().equals("fr")) {
            option = this.getCountryCode().equals("CA") ? 5 : 4;
        } else if (this.getLanguageCode().equals("de")) {
            option = 6;
        } else if (this.getLanguageCode().equals("nl")) {
            option = 7;
        }
        if (countryLabels.length <= option) {
            option = 0;
        }
        this.countryButton.setSelectedIndex(option);
    }

    /**
     * last* fields are left unchanged here, so updateLocale still compares against the catalog's
     * values and does not undo this choice unless those values change.
     */
    public void setLocale(String countryCode, String languageCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
        this.storeList.rebuildBuckets();
        this.storeList.rebuildRows();
        AdRequestHelper.instance.invalidateScreen();
    }

    @Override
    public void onUserUpdated(SessionInfo user) {
        this.setUserButtonText(user);
        if (AdRequestHelper.instance.getCurrentScreen() == this) {
            AdRequestHelper.instance.beginTransition();
        }
    }

    @Override
    public boolean isPackFiltered(ProductBase pack) {
        // A pack is hidden when any one of its display name, language or country fails the
        // wildcard match. A pack whose language is "*" passes every language setting.
        return !this.matchesFilter(pack.getDisplayName(), this.lastSource) || !this.matchesFilter(pack.getLanguage(), this.languageCode) || !this.matchesFilter(pack.getCountry(), this.countryCode);
    }

    @Override
    public void onPaused() {
        super.onPaused();
        CurrencyWallet.getInstance().addTickListener(this);
    }

    @Override
    public void lockPack(ProductBase pack) {
        OptionPopup popup = this.itemActions.getPurchaseMenu();
        boolean allowSponsoredAd = GameCatalog.getSelectedApp().categoryId != 33 && GameCatalog.filtered;
        if (allowSponsoredAd) {
            popup.setItemText(0, GlobalContext.platform.getString(StringIds.unlockOption) + " (-" + pack.getCost() + " " + GlobalContext.platform.getString(StringIds.coins) + ")");
        }
        popup.setItemText(1, GlobalContext.platform.getString(allowSponsoredAd ? StringIds.unlockOtherOption : StringIds.unlockSingleOption) + " (-" + pack.getEffectiveAdPrice() + " " + GlobalContext.platform.getString(StringIds.coins) + ")");
        popup.setItemVisible(0, allowSponsoredAd);
        popup.setItemChecked(0, pack.getCost() <= CurrencyWallet.getInstance().getBalance());
        popup.setItemVisible(2, !pack.isProcessed());
        StringBuffer text = new StringBuffer();
        text.append("<B><UL>" + GlobalContext.platform.getString(StringIds.packTitle) + " " + pack.getProductNumber() + "</UL></B>\n");
        text.append("<B>" + GlobalContext.platform.getString(StringIds.subtitleLabel) + ":</B> " + pack.getSubtitle() + "\n");
        // The tier is shifted by one to index the label ids, the same shift the difficulty
        // selector applies to the list column.
        text.append("<B>" + GlobalContext.platform.getString(StringIds.difficultyLabel) + ":</B> " + GlobalContext.platform.getString(app.shop.PackShopView.LABEL_RES_IDS[pack.getTier() + 1]) + "\n");
        String description = pack.getDescription();
        if (description != null && description.length() > 0) {
            text.append("<B>" + description + "</B>\n");
        }
        text.append("\n" + GlobalContext.platform.getString(StringIds.unlockQuestion) + "?");
        ProductBase parentPack = pack.getParent();
        // The note is appended when the parent pack exists, is available, and has a rating not
        // equal to 1.0.
        if (parentPack != null && parentPack.isAvailable() && !DoubleUtil.areEqual(parentPack.getRating(), 1.0)) {
            text.append(" " + GlobalContext.platform.getString(StringIds.shopNote));
        }
        popup.setTitle(text.toString());
    }

    @Override
    public void onResumed() {
        super.onResumed();
        if (!this.built) {
            this.buildLayout(1);
        }
        this.itemActions.updateMessage();
        // Selector positions are one above list values, so position 0 stands for −1, and
        // onButtonClicked subtracts one to go back.
        this.sizeButton.setSelectedIndex(this.storeList.getSelectedRow() + 1);
        this.difficultyButton.setSelectedIndex(this.storeList.getSelectedColumn() + 1);
        if (!GameCatalog.getSelectedApp().isSpecialEdition() && GameCatalog.filtered) {
            // The option list is swapped on each hide because the special-edition and filtered
            // state can change. The current selection index is carried over unless it falls past
            // the end of the shorter list, in which case the list goes back to "all".
            this.filterButton.setOptions(mainFilterIds, this.filterButton.getSelectedIndex());
        } else {
            int filterMode = this.filterButton.getSelectedIndex();
            // Filter positions 6 and 7 exist only in the main set, so they fall back to 0 and the
            // list is told about the new mode.
            if (filterMode >= restrictedFilterIds.length) {
                filterMode = 0;
                this.storeList.setFilterMode(filterMode);
            }
            this.filterButton.setOptions(restrictedFilterIds, filterMode);
        }
        this.refreshState();
        SessionInfo user = this.userManager.getUser();
        // The user button is labelled only once the user has a checksum. A nonzero supporter type
        // also triggers onUserUpdated, which begins a transition when this page is current.
        if (user.checksum1 != null) {
            this.setUserButtonText(user);
            if (user.supporterType != 0) {
                this.onUserUpdated(user);
            }
        }
        this.userButton.setFillColor(ConnectionManager.getInstance().getStatusIcon());
        CurrencyWallet.getInstance().addTickListener(this);
        // When the catalog locale has changed, the country selector is re-pointed at the new
        // codes.
        if (this.updateLocale()) {
            this.selectCountryOption();
        } else if (this.lastUnfiltered != !GameCatalog.filtered) {
            this.lastUnfiltered = !GameCatalog.filtered;
        }
        this.storeList.rebuildRows();
        this.storeList.onResumed();
    }

    @Override
    public void onSelectionChanged() {
        this.sizeButton.setSelectedIndex(this.storeList.getSelectedRow() + 1);
        this.difficultyButton.setSelectedIndex(this.storeList.getSelectedColumn() + 1);
    }

    @Override
    public void onStatusChanged(int status) {
        this.userButton.setFillColor(ConnectionManager.getInstance().getStatusIcon());
        if (AdRequestHelper.instance.getCurrentScreen() == this) {
            AdRequestHelper.instance.beginTransition();
        }
    }

    @Override
    public void onButtonClicked(SelectorButton button) {
        if (button == this.userButton) {
            if (ConnectionManager.getInstance().getUser().checksum1 == null) {
                AdRequestHelper.instance.showNoticeById(StringIds.noUserMessage);
            } else {
                this.userManager.connect(this);
            }
        } else if (button == this.titleBar) {
            CurrencyWallet.getInstance().openPack(this);
        } else if (button == this.sizeButton) {
            int rowCount = this.sizeButton.getSelectedIndex();
            this.storeList.setSelectedRow(rowCount - 1);
        } else if (button == this.difficultyButton) {
            int columnCount = this.difficultyButton.getSelectedIndex();
            this.storeList.setSelectedColumn(columnCount - 1);
        } else if (button == this.countryButton) {
            int index = this.countryButton.getSelectedIndex();
            this.setLocale(countryCodes[index], languageCodes[index]);
        } else if (button == this.filterButton) {
            int mode = this.filterButton.getSelectedIndex();
            this.storeList.setFilterMode(mode);
        }
    }

    @Override
    protected void goToParent() {
        ((BaseGameView)AdRequestHelper.instance.getTutorialLayer()).syncGameSource();
        super.goToParent();
    }

    public boolean updateLocale() {
        // The change check compares references, not contents, against the catalog fields, so an
        // equal string held in a new object still counts as a change.
        if (this.lastLanguage == GameCatalog.defaultLocale && this.lastCountry == GameCatalog.currentLanguage) {
            return false;
        }
        // lastSource, which isPackFiltered matches against pack names, is refreshed only here.
        this.lastSource = GameCatalog.getCurrentApp().source;
        // The raw catalog values are kept in last* for the change check, while the normalized
        // language and derived country drive filtering.
        this.languageCode = this.lastLanguage = GameCatalog.defaultLocale;
        this.languageCode = CountryRegistry.normalizeLanguage(this.lastLanguage, true);
        this.countryCode = this.lastCountry = GameCatalog.currentLanguage;
        this.countryCode = CountryRegistry.defaultCountryCode(GameCatalog.getCurrentApp().categoryId, this.languageCode, this.countryCode);
        // Buckets are rebuilt before rows because rows are laid out from the rebuilt buckets.
        this.storeList.rebuildBuckets();
        this.storeList.rebuildRows();
        return true;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public void buildLayout(int type) {
        this.itemActions.initMenus(5);
        OptionPopup firstPopup = this.itemActions.getPurchaseMenu();
        firstPopup.setItemValue(2, StringIds.popupOptionMain);
        firstPopup.setItemValue(4, StringIds.popupOptionAlternate);
        firstPopup.setItemVisible(3, false);
        OptionPopup secondPopup = this.itemActions.getInsufficientMenu();
        secondPopup.setItemValue(3, StringIds.popupOptionExtra);
        secondPopup.setItemValue(4, StringIds.popupOptionMain);
        secondPopup.setItemValue(2, StringIds.popupOptionAlternate);
        this.itemActions.updateMessage();
        this.content = new LayoutPanel(this, true);
        this.footerPanel = new LayoutPanel(this, false);
        this.contentPanel = new LayoutPanel(this, true);
        this.lastUnfiltered = !GameCatalog.filtered;
        this.userButton = new SelectorButton(this, "shop/user.png");
        this.userButton.setListener(this);
        this.titleBar = new SelectorButton(this, "shop/coin.png");
        this.titleBar.setListener(this);
        this.sizeButton = new SelectorButton(this, "shop/size.png");
        // The five size picker entries are "all", three labels from the current app's descriptor,
        // and "other", matching list rows −1 to 3.
        this.sizeButton.setOptionCount(5);
        this.sizeButton.setPickerRange(0, StringIds.optionAll);
        ProductBase desc = (ProductBase)ProductDescriptor.create(GameCatalog.getCurrentApp().messageType);
        this.sizeButton.setPickerItem(1, desc.getLabelFor(0));
        this.sizeButton.setPickerItem(2, desc.getLabelFor(1));
        this.sizeButton.setPickerItem(3, desc.getLabelFor(2));
        this.sizeButton.setPickerRange(4, StringIds.sizeOther);
        this.sizeButton.setListener(this);
        this.difficultyButton = new SelectorButton(this, "shop/difficulty.png");
        // Difficulty starts at position 1, which is list column 0.
        this.difficultyButton.setOptions(PackShopView.LABEL_RES_IDS, 1);
        this.difficultyButton.setListener(this);
        this.countryButton = new SelectorButton(this, "shop/globe.png");
        this.countryButton.setOptionLabels(countryLabels, 0);
        this.countryButton.setListener(this);
        this.filterButton = new SelectorButton(this, "shop/filter.png");
        // This is the same condition onResumed uses to choose between the main and restricted
        // filter sets.
        if (!GameCatalog.getSelectedApp().isSpecialEdition() && GameCatalog.filtered) {
            this.filterButton.setOptions(mainFilterIds, 0);
        } else {
            this.filterButton.setOptions(restrictedFilterIds, 0);
        }
        this.filterButton.setListener(this);
        ScreenMetrics scaleMetrics = GlobalContext.platform.getScreenMetrics();
        int footerHeight = scaleMetrics.getTopPanelHeight();
        this.backButton = new ImageLabel(this, "base/back.png");
        this.backButton.setBackgroundColor(null);
        this.backButton.setListener(new ClickListener(){

            @Override
            public void onClick(AbstractButton source) {
                ShopPage.this.goToParent();
            }
        });
        this.footerPanel.setBackgroundColor(null);
        // Back button centred between two flexible spacers
        LayoutPanel footerCenter = new LayoutPanel(this.footerPanel, true);
        footerCenter.addChild(new BasicPanel(footerCenter), 50, 1);
        footerCenter.addChild(this.backButton, footerHeight, 2);
        footerCenter.addChild(new BasicPanel(footerCenter), 50, 1);
        this.footerPanel.addChild(footerCenter, footerHeight, 2);
        // Below the back-button row, contentPanel holds two selector rows: user, coins and
        // country, then size, difficulty and filter.
        this.footerPanel.addChild(this.contentPanel, 100, 1);
        int padding = scaleMetrics.toPixelsY(6);
        LayoutPanel storePanel = new LayoutPanel(this, false);
        LayoutPanel sizePanel = new LayoutPanel(this, false);
        storePanel.setGap(padding);
        storePanel.setPaddingStart(padding);
        storePanel.addChild(this.userButton, 33, 1);
        storePanel.addChild(this.titleBar, 33, 1);
        storePanel.addChild(this.countryButton, 33, 1);
        sizePanel.setPaddingStart(padding);
        sizePanel.setGap(padding);
        sizePanel.addChild(this.sizeButton, 33, 1);
        sizePanel.addChild(this.difficultyButton, 33, 1);
        sizePanel.addChild(this.filterButton, 33, 1);
        this.contentPanel.setGap(padding);
        this.contentPanel.setPaddingStart(padding);
        this.contentPanel.addChild(storePanel, 50, 1);
        this.contentPanel.addChild(sizePanel, 50, 1);
        this.contentPanel.setBackgroundColor(null);
        Object game = AdRequestHelper.instance.getTutorialLayer();
        GameSettings settings = ((BaseGameView)game).getSettings();
        // The list must exist before updateLocale and the size selector read it, because both call
        // into storeList.
        this.storeList = new PackShopView(this, this, type);
        this.storeList.setupViews(settings);
        this.updateLocale();
        this.sizeButton.setSelectedIndex(this.storeList.getSelectedRow() + 1);
        this.content.addChild(this.footerPanel, 120, 2);
        ScreenMetrics metrics3 = GlobalContext.platform.getScreenMetrics();
        // The shop note label is added only on tablets.
        if (metrics3.isTablet()) {
            StyledLabel text = new StyledLabel(this);
            text.setTextResId(StringIds.shopNote);
            text.setAutoFit(true);
            text.setBackgroundColor(null);
            this.content.addChild(text, scaleMetrics.isTablet() ? 40 : 30, 2);
        }
        this.content.addChild(this.storeList, 100, 1);
        this.content.setBackgroundColor(ColorPalette.colorWhite);
        // userManager is set here, so onResumed may read it only after buildLayout has run.
        this.userManager = ConnectionManager.getInstance();
        this.userManager.addListener(this);
        AnalyticsTracker.getInstance().addListener(this);
        // This runs after updateLocale so the language and country codes it compares are already
        // set.
        this.selectCountryOption();
        // Set last, so a failure earlier in the build leaves onResumed to try again.
        this.built = true;
    }

}
