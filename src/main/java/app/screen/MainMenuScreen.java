/*
 * Builds a main menu screen: a menu icon that, when tapped or on the MENU key, shows a list of
 * entries (settings, optional help, supporter) as an overlay through AdRequestHelper, plus
 * portrait and landscape layouts built by buildLayout. initScreen must run first, since it creates
 * the orientation panes and sets the metrics, preferences and variant that buildMenu, buildLayout
 * and setSize read. startGame installs the game returned by createActiveGame as inputListener,
 * which then receives draw, size and location calls until closeGame returns to the screen that
 * started it. The settings screen and the info dialog are created lazily and cached. On the web
 * platform an "in_main_window" preference tracks whether no game is active.
 */
package app.screen;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.StyleListener;
import app.catalog.TutorialOverlay;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.settings.SettingsValue;
import app.shop.BecomeSupporter;
import app.shop.GameHud;
import app.shop.SettingsPage;
import game.offer.OfferListLayout;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.Key;
import java.util.ArrayList;
import java.util.Random;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.CornerStyle;
import ui.widgets.ImageLabel;
import wiki.PromoBanner;

public class MainMenuScreen extends OrientedScreen
{
    /**
     * Reports and records whether the main menu was opened (read in initScreen, updated in
     * openMainMenu), and is passed to the settings page when the selected app's categoryId is 33.
     */
    private PreferenceBase host;
    protected AppInfo appInfo;
    /**
     * Placed in the left pane and the portrait pane; buildLayout needs it non-null for special
     * editions, where its double-arrow button and nav bar are used.
     */
    protected GameHud gameView;
    /**
     * Non-null from a successful startGame until closeGame; BACK handling and the web
     * "in_main_window" flag depend on it.
     */
    private TutorialOverlay activeGame;

    /**
     * Needs screenMetrics from initScreen. It also sets menuPanel and supporterButton, which
     * findButton, onResumed and openMainMenu rely on.
     */
    public void buildMenu()
    {
        menuBackground = new ImageLabel(this, "base/menu3D.png");
        menuBackground.setStroke(0, this.screenMetrics.getLineSpacing(), null, null);
        menuBackground.setStroked(false);

        // The three lists stay index-aligned: entry k uses idList[k] as its string id and later
        // command, imageIds[k] as its icon and listeners[k] as its click handler, so every add
        // must touch all three.
        final ArrayList<Integer> idList = new ArrayList<>();
        final ArrayList<String> imageIds = new ArrayList<>();
        final ArrayList<ClickListener> listeners = new ArrayList<>();
        idList.add(StringIds.stringIdL3);
        imageIds.add("base/settings.png");
        listeners.add(new MainMenuScreen.SettingsButtonListener());

        // addMenuItems does nothing here, so any entries it adds land between settings and the
        // help and supporter entries.
        this.addMenuItems(idList, imageIds, listeners);

        // Help is listed only for a positive variant, the string id the info dialog shows.
        if (this.variant > 0)
        {
            idList.add(StringIds.stringIdh1);
            imageIds.add("base/help.png");
            listeners.add(new MainMenuScreen.HelpButtonListener());
        }

        idList.add(StringIds.stringIdr);
        imageIds.add("supporter/handshake.png");
        listeners.add(new MainMenuScreen.SupporterButtonListener());
        final int size = idList.size();
        final int[] stringIds = new int[size];
        final String[] imageArray = new String[size];
        final ClickListener[] listenerArray = new ClickListener[size];
        int position;

        // items are listed in reverse order unless this is a special edition or category 31
        for (int i = 0; i < size; ++i)
        {
            // Example in the reversed case with settings, help and supporter (size 3): i = 0 takes
            // position 2 (supporter), i = 1 takes help and i = 2 takes settings.
            if (this.appInfo.isSpecialEdition() || this.appInfo.categoryId == 31)
                position = i;
            else
                position = size - i - 1;

            stringIds[i] = idList.get(position);
            imageArray[i] = imageIds.get(position);
            listenerArray[i] = listeners.get(position);
        }

        // This list is the overlay shown by openMainMenu and the MENU key; findButton and
        // countVisibleButtons read its items, so it must exist before either runs.
        this.menuPanel = new OfferListLayout(this, stringIds, imageArray, listenerArray);
        this.menuPanel.setAnchor(this.menuBackground, 0, -3);

        this.menuBackground.setListener(new ClickListener()
        {
            public void onClick(AbstractButton source)
            {
                // A tap opens the overlay only when at least one entry is visible.
                if (MainMenuScreen.this.menuPanel.countVisible() > 0)
                    openMainMenu();
            }
        });

        // onResumed uses supporterButton without a null check, so the supporter entry must keep this
        // string id.
        this.supporterButton = this.findButton(StringIds.stringIdr);
    }

    /**
     * Returns no game here, so startGame changes nothing but returnScreen unless an override
     * returns an overlay.
     */
    public TutorialOverlay createActiveGame()
    {
        return null;
    }

    /**
     * Undoes startGame: re-enables the promo banner, drops the game and its forwarding, and
     * switches back to the screen passed to startGame; result is not read here.
     */
    public void closeGame(boolean result)
    {
        PromoBanner.getInstance(this).setEnabled(true);
        this.activeGame = null;
        this.inputListener = null;
        AdRequestHelper.instance.switchScreen(this.returnScreen);
    }

    public SettingsValue createOptions()
    {
        return null;
    }

    /**
     * Linear scan that returns the first item whose command equals id, or null. After onResumed
     * sets the supporter command to stringIdA3, a search for stringIdr no longer finds it.
     */
    public Button findButton(int id)
    {
        final Button[] items = this.menuPanel.getAllItems();

        for (final Button b : items)
        {
            if (b.getCommand() == id) return b;
        }

        return null;
    }

    public GameHud getGameView()
    {
        return this.gameView;
    }

    /**
     * Builds the dialog once and caches it; each call re-targets its parent so BACK from the
     * dialog returns to the caller.
     */
    public InfoDialog getInfoDialog(BaseScreen parent)
    {
        if (this.infoDialog == null)
        {
            this.infoDialog = new InfoDialog(this, this.showsInfoButton());
            this.infoDialog.setTitleSize(StringIds.stringIdh1);

            // showsInfoButton returns false in this class, so the start button row is only added
            // when an override returns true.
            if (this.showsInfoButton())
            {
                final Button rightButton = new Button(this.infoDialog, StringIds.stringIdq5);
                rightButton.setCornerStyle(CornerStyle.EDGED);
                rightButton.setEnabled(true);
                rightButton.setListener(new ClickListener()
                {
                    public void onClick(AbstractButton source)
                    {
                        // Passing the dialog as source makes closeGame return to the dialog.
                        MainMenuScreen.this.startGame(MainMenuScreen.this.infoDialog);
                    }
                });
                final FlexLayout buttonPanel = new FlexLayout(this.infoDialog, new Button[]{rightButton});
                buttonPanel.setBackgroundColor(ColorPalette.colorWhite);
                this.infoDialog.setExtra(buttonPanel, 60);
                this.infoDialog.setContent(this.infoDialog.getMessage());
            }

            this.infoDialog.getMessage().setWordWrap(true);
            this.infoDialog.getMessage().setText(GlobalContext.platform.getString(this.variant));
        }

        // The message is reset whenever it differs from the variant's string, so the cached dialog
        // keeps showing that text.
        if (this.infoDialog.getMessage().getText() != GlobalContext.platform.getString(this.variant))
            this.infoDialog.getMessage().setText(GlobalContext.platform.getString(this.variant));

        this.infoDialog.setParentScreen(parent);
        return this.infoDialog;
    }

    public ImageLabel getMenuBackground()
    {
        return this.menuBackground;
    }

    public OfferListLayout getMenuPanel()
    {
        return this.menuPanel;
    }

    /**
     * Counts the touchable items of menuPanel, but returns 0 while menuButtons is null, which is
     * the case when buildLayout got no names or has not run.
     */
    public int countVisibleButtons()
    {
        if (this.menuButtons == null)
            return 0;
        else
        {
            final Button[] children = this.menuPanel.getAllItems();
            int count = 0;

            for (final Button b : children)
            {
                if (b.isTouchable()) ++count;
            }

            return count;
        }
    }


    /** The screen that started the game, where closeGame returns. */
    public BaseScreen getMainScreen()
    {
        return this.returnScreen;
    }

    public final TitledInputScreen getSettingsScreen()
    {
        return this.settingsScreen;
    }

    /**
     * Creates the settings screen once, with this screen as its first parent, then re-targets the
     * parent on every call so BACK returns to the latest caller.
     */
    public final TitledInputScreen getOrCreateSettings(BaseScreen parent)
    {
        if (this.settingsScreen == null)
        {
            this.settingsScreen = new TitledInputScreen("Settings", this);
            this.settingsScreen.setTitleSize(StringIds.stringIdL3);

            // categoryId is read from the app selected at this moment, not from the appInfo
            // captured at construction.
            if (GameCatalog.getSelectedApp().categoryId == 33)
            {
                this.settingsWidget = new SettingsPage(this.settingsScreen, this.host);
            }
            else
            {
                this.settingsWidget = new SettingsPage(this.settingsScreen);
            }

            this.settingsScreen.setContent(this.settingsWidget);
            this.settingsWidget.setScreen(this.settingsScreen);
        }

        this.settingsScreen.setParentScreen(parent);
        return this.settingsScreen;
    }

    public final int getScreenHeight()
    {
        return this.screenMetrics.getTopPanelHeightPortrait();
    }

    public TutorialOverlay getActiveGame()
    {
        return this.activeGame;
    }

    public boolean hasHelp()
    {
        return this.variant != 0;
    }

    public boolean showsInfoButton()
    {
        return false;
    }

    /**
     * Written on the web platform by onResumed and onPaused; returns false when the key was never
     * stored.
     */
    public boolean isInMainWindow()
    {
        return this.preferences.getBoolean("in_main_window", false);
    }

    /**
     * Must run before buildMenu, buildLayout and setSize, because it creates both orientation
     * panes and sets the screenMetrics and preferences they read; host must be non-null.
     */
    public void initScreen(int variant, boolean showBackButton)
    {
        super.createPanes();
        this.preferences = PreferenceManager.getInstance().getDefaultPrefs();
        this.screenMetrics = GlobalContext.platform.getScreenMetrics();
        this.mainOpened = this.host.hasOpenedMainMenu();
        this.variant = variant;

        if (showBackButton)
        {
            this.backButton = new ImageLabel(this, "base/back.png");
            this.backButton.setStroke(0, this.screenMetrics.getLineSpacing(), null, null);
            this.backButton.setStroked(false);
            this.backButton.setListener(new ClickListener()
            {
                public void onClick(AbstractButton source)
                {
                    // The back icon always leads to the default screen rather than to a parent.
                    AdRequestHelper.instance.switchScreen(AdRequestHelper.instance.getDefaultScreen());
                }
            });
        }
    }

    /**
     * A running game draws over the menu, after the panes.
     */
    public void draw(Canvas2 canvas)
    {
        super.draw(canvas);

        if (this.inputListener != null)
        {
            this.inputListener.onStyleChanged(canvas);
        }
    }

    /**
     * A square counts as compact: 800x800 gives true, 800x600 gives false.
     */
    public boolean isCompact()
    {
        return this.width <= this.height;
    }

    public void onPaused()
    {
        super.onPaused();

        // Clears the flag while paused, so a web session reads false until onResumed sets it
        // again.
        if (GlobalContext.platform.getPlatform() == Platform.WEB)
        {
            this.preferences.putBoolean("in_main_window", false);
        }
    }

    public boolean canGoBack()
    {
        return true;
    }

    public boolean isGameRunning()
    {
        return this.activeGame != null && this.activeGame.isActive();
    }

    /**
     * Needs supporterButton from buildMenu. When the catalog is not filtered, the supporter entry
     * stays untouchable; when it is filtered, its role is redrawn on each resume.
     */
    public void onResumed()
    {
        super.onResumed();
        this.supporterButton.setTouchable(GameCatalog.filtered);

        if (GameCatalog.filtered)
        {
            // nextInt(2) yields 0 or 1, so a normal app always shows the entry, as stringIdr or
            // stringIdA3 with equal odds. A special edition draws 0 to 3, and values 2 and 3 hide
            // the entry half the time.
            int value = this.random.nextInt(this.appInfo.isSpecialEdition() ? 4 : 2);

            if (value == 0)
            {
                this.supporterButton.setCommand(StringIds.stringIdr);
            }
            else if (value == 1)
            {
                this.supporterButton.setCommand(StringIds.stringIdA3);
            }
            else
            {
                this.supporterButton.setTouchable(false);
            }
        }

        if (GlobalContext.platform.getPlatform() == Platform.WEB)
        {
            // Stores true only when no game exists, so isInMainWindow reports that the menu itself
            // is showing.
            this.preferences.putBoolean("in_main_window", this.activeGame == null);
        }
    }

    /**
     * The first opening for this host is recorded in host and as a user property. mainOpened,
     * seeded from host in initScreen, stops later calls from recording it again.
     */
    public void openMainMenu()
    {
        AdRequestHelper.instance.setOverlay(this.menuPanel);

        if (!this.mainOpened)
        {
            this.mainOpened = true;
            this.host.markMainMenuOpened();
            GlobalContext.platform.getPreferences().setUserProperty("has_opened_main_menu");
        }
    }

    public void setBackgroundHidden(boolean hidden)
    {
        this.backgroundHidden = hidden;
    }

    public void setInputListener(StyleListener listener)
    {
        this.inputListener = listener;
    }

    /**
     * returnScreen is stored before the game exists so closeGame can return to it. The new game
     * gets the current size and position through the same callbacks that setSize and setLocation
     * forward later, and the promo banner stays off until closeGame.
     */
    public void startGame(BaseScreen source)
    {
        this.returnScreen = source;
        this.activeGame = this.createActiveGame();

        if (this.activeGame != null)
        {
            this.inputListener = this.activeGame;
            this.activeGame.onRangeDeleted(this.width, this.height);
            this.activeGame.onRangeSelected(this.posX, this.posY);
            PromoBanner.getInstance(this).setEnabled(false);
            this.activeGame.logEvent("start", -1);
            AdRequestHelper.instance.switchScreen(this);
        }
    }

    public void setLocation(int x, int y)
    {
        super.setLocation(x, y);

        if (this.inputListener != null)
        {
            this.inputListener.onRangeSelected(x, y);
        }
    }

    /**
     * Fixed child sizes are refreshed before super.setSize, which in OrientedScreen picks and
     * sizes the active pane, so that pane lays out with the new values.
     */
    public void setSize(int width, int height)
    {
        final int landscapeHeight = this.screenMetrics.getTopPanelHeightLandscape();
        final int portraitHeight = this.screenMetrics.getTopPanelHeightPortrait();

        // On Swing, the top panel heights are re-read from the metrics and applied to children
        // already placed by buildLayout.
        if (GlobalContext.platform.getPlatform() == Platform.SWING)
        {
            this.landscapePane.updateChildValue(this.leftPane, landscapeHeight, 2);
            this.portraitPane.updateChildValue(this.gameView, portraitHeight, 2);

            if (this.rightPane != null)
            {
                if (this.backButton != null)
                {
                    this.rightPane.updateChildValue(this.backButton, portraitHeight, 2);
                }

                this.rightPane.updateChildValue(this.getMenuBackground(), portraitHeight, 2);
                this.portraitPane.updateChildValue(this.rightPane, portraitHeight, 2);
            }

            if (this.centerPane != null)
            {
                this.centerPane.updateChildValue(this.getMenuBackground(), landscapeHeight, 2);

                if (this.backButton != null)
                {
                    this.leftPane.updateChildValue(this.backButton, landscapeHeight, 2);
                }
            }
        }

        // For editions that are not special, the background's portrait size is refreshed on every
        // platform, not only Swing.
        if (!this.appInfo.isSpecialEdition())
        {
            if (this.rightPane != null)
            {
                this.rightPane.updateChildValue(this.getMenuBackground(), portraitHeight, 2);
            }
        }

        // The background colour is cleared while backgroundHidden is set, and otherwise taken from
        // screenMetrics.getFont(); setBackgroundHidden takes effect on the next setSize.
        if (this.leftPane != null)
        {
            this.leftPane.setBackgroundColor(this.backgroundHidden ? null : this.screenMetrics.getFont());
        }

        if (this.rightPane != null)
        {
            this.rightPane.setBackgroundColor(this.backgroundHidden ? null : this.screenMetrics.getFont());
        }

        if (this.menuButtons != null)
        {
            this.menuButtons.setBackgroundColor(!this.backgroundHidden ? this.screenMetrics.getFont() : null);
        }

        super.setSize(width, height);

        if (this.inputListener != null)
        {
            // The running game is told the new size after the panes are resized.
            this.inputListener.onRangeDeleted(width, height);
        }

        this.menuBackground.setImagePath("base/menu3D.png");
    }

    /**
     * MENU shows the menu overlay with a transition once menuPanel exists. BACK is always
     * consumed: without a game it goes to the default screen, with one the game handles it. Other
     * keys, and MENU before buildMenu, return false.
     */
    public boolean handleKey(Key event)
    {
        if (event == Key.MENU && this.menuPanel != null)
        {
            AdRequestHelper.instance.setOverlay(this.menuPanel);
            AdRequestHelper.instance.beginTransition();
            return true;
        }
        else if (event == Key.BACK)
        {
            if (this.activeGame == null)
            {
                AdRequestHelper.instance.switchScreen(AdRequestHelper.instance.getDefaultScreen());
            }
            else
            {
                this.activeGame.goBack();
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Hook called by buildMenu after the settings entry; each entry added must go into all three
     * lists at the same index.
     */
    public void addMenuItems(ArrayList<Integer> rightList, ArrayList<String> leftList, ArrayList<ClickListener> buttonList)
    {
    }

    /**
     * Places rightPane in the portrait pane at the portrait top panel height; buildLayout must
     * have created rightPane first.
     */
    protected void layoutRightPane()
    {
        this.portraitPane.addChild(this.rightPane, this.screenMetrics.getTopPanelHeightPortrait(), 2);
    }

    /**
     * Builds leftPane, the landscape content, along with rightPane and centerPane; rightPane is
     * attached by layoutRightPane, not here. The same menuButtons (or spacer) and background are
     * added both to rightPane, reached through the portrait pane, and to centerPane, reached
     * through the landscape pane.
     */
    public void buildLayout(int[] names, ClickListener[] callback)
    {
        final int landscapeHeight = this.screenMetrics.getTopPanelHeightLandscape();
        final int portraitHeight = this.screenMetrics.getTopPanelHeightPortrait();
        this.leftPane = new LayoutPanel(this, false);
        this.landscapePane.addChild(this.leftPane, landscapeHeight, 2);

        if (names != null)
        {
            // Created only when names is given; names and callback are paired per button.
            this.menuButtons = new FlexLayout(this, names, callback);
            this.menuButtons.setFont(FontStyle.BOLD);
            this.menuButtons.setAutoSize(true);
        }

        this.rightPane = new LayoutPanel(this, false);

        // The back button takes precedence; only without it does a special edition get gameView's
        // double-arrow button.
        if (this.backButton != null)
        {
            this.rightPane.addChild(this.backButton, portraitHeight, 2);
        }
        else if (this.appInfo.isSpecialEdition())
        {
            this.rightPane.addChild(this.gameView.getDoubleArrowButton(), portraitHeight, 2);
        }

        this.centerPane = new LayoutPanel(this, false);

        if (this.menuButtons != null)
        {
            this.rightPane.addChild(this.menuButtons, 100, 1);
            this.centerPane.addChild(this.menuButtons, 100, 1);
        }
        else
        {
            final BasicPanel spacer = new BasicPanel(this.centerPane);
            spacer.setBackgroundColor(this.screenMetrics.getFont());
            this.rightPane.addChild(spacer, 100, 1);
            this.centerPane.addChild(spacer, 100, 1);
        }

        // Special editions show gameView's nav bar in the portrait pane in place of the background
        // icon.
        if (this.appInfo.isSpecialEdition())
        {
            this.rightPane.addChild(this.gameView.getNavBar(), portraitHeight, 2);
        }
        else
        {
            this.rightPane.addChild(this.getMenuBackground(), portraitHeight, 2);
        }

        this.centerPane.addChild(this.getMenuBackground(), landscapeHeight, 2);

        if (this.gameView != null)
        {
            if (this.backButton != null)
            {
                // Padding panels of 2 and 5 surround the back button.
                this.leftPane.addChild(new BasicPanel(this), 2, 2);
                this.leftPane.addChild(this.backButton, landscapeHeight, 2);
                this.leftPane.addChild(new BasicPanel(this), 5, 2);
            }

            // The shares add up to 100: a special edition gives 50 to the game and 50 to the
            // center; otherwise 35 and 65, followed by a padding panel of 2.
            final int gameWidth = this.appInfo.isSpecialEdition() ? 50 : 35;
            this.leftPane.addChild(this.gameView, gameWidth, 1);
            this.leftPane.addChild(this.centerPane, 100 - gameWidth, 1);

            if (!this.appInfo.isSpecialEdition())
            {
                this.leftPane.addChild(new BasicPanel(this), 2, 2);
            }
        }
        else if (this.backButton != null)
        {
            // Without a game view the center pane takes the full share, after the back button.
            this.leftPane.addChild(this.backButton, landscapeHeight, 2);
            this.leftPane.addChild(this.centerPane, 100, 1);
        }
        else
        {
            this.leftPane.addChild(this.centerPane, 100, 1);
        }
    }

    /**
     * Drives onResumed's random choice for the supporter entry.
     */
    protected Random random = new Random();
    protected FlexLayout menuButtons;
    private LayoutPanel leftPane;
    private LayoutPanel rightPane;
    private LayoutPanel centerPane;
    protected ImageLabel backButton;
    protected ImageLabel menuBackground;
    private SettingsPage settingsWidget;
    private TitledInputScreen settingsScreen;
    private InfoDialog infoDialog;
    /**
     * String resource id for the help text; a nonzero value also makes hasHelp true.
     */
    private int variant;
    private PreferenceStore preferences;
    private ScreenMetrics screenMetrics;
    /**
     * Cached copy of host.hasOpenedMainMenu(), so openMainMenu records the first opening once.
     */
    private boolean mainOpened;
    protected Button supporterButton;
    /**
     * Receives draw, size and location calls; startGame sets it to the running game and closeGame
     * clears it.
     */
    private StyleListener inputListener;
    private BaseScreen returnScreen;
    private OfferListLayout menuPanel;
    private boolean backgroundHidden;

    /**
     * appInfo is fixed to the app selected at construction; host must be non-null before
     * initScreen.
     */
    public MainMenuScreen(String name, PreferenceBase host)
    {
        super(name);
        this.host = host;
        this.appInfo = GameCatalog.getSelectedApp();
    }

    public class HelpButtonListener implements ClickListener
    {
        public void onClick(AbstractButton source)
        {
            // Each listener first clears the overlay so the menu list closes before navigating.
            AdRequestHelper.instance.setOverlay(null);

            String storeId = GameCatalog.getCurrentApp().locales;

            // && binds tighter than ||, so the dialog opens when the current app's locales contain
            // the default locale or when showsInfoButton is false, which always holds in this
            // class; otherwise the game starts at once with this screen as the return target.
            if (storeId != null && storeId.contains(GameCatalog.defaultLocale) || !MainMenuScreen.this.showsInfoButton())
            {
                AdRequestHelper.instance.switchScreen(MainMenuScreen.this.getInfoDialog(MainMenuScreen.this));
            }
            else
            {
                MainMenuScreen.this.startGame(MainMenuScreen.this);
            }
        }
    }

    public class SettingsButtonListener implements ClickListener
    {
        public void onClick(AbstractButton source)
        {
            AdRequestHelper.instance.setOverlay(null);
            // Called for its lazy creation; the cached settingsScreen field is then used directly.
            MainMenuScreen.this.getOrCreateSettings(MainMenuScreen.this);
            AdRequestHelper.instance.switchScreen(MainMenuScreen.this.settingsScreen);
        }
    }

    public class SupporterButtonListener implements ClickListener
    {
        public void onClick(AbstractButton source)
        {
            AdRequestHelper.instance.setOverlay(null);
            BecomeSupporter.show(MainMenuScreen.this);
        }
    }
}
