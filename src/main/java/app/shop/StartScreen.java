/*
 * Builds and runs a game's start menu: a central play button with a title, optional level, size
 * and two option selectors around it, and a grid or rows of menu buttons (tutorial, settings,
 * scores, leaderboards, share, about). load must be called first. It stores the theme config,
 * builds the panes, the inner MenuLayout and the candidate button layouts, then adds whichever
 * selectors the config supplies. onResumed reads the current choices back from the preference
 * store and refreshes button texts. setSize refits those texts and swaps in the grid, two-row or
 * three-row button layout that suits the width. Selector buttons open ChoiceDialog overlays whose
 * listeners save the choice, mark the game context changed and clear the overlay.
 */
package app.shop;

import java.util.ArrayList;

import app.catalog.AppInfo;
import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.PromoAction;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.economy.EventHub;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Key;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.InfoDialog;
import app.screen.MainMenuScreen;
import app.screen.OrientedScreen;
import app.screen.ParentScreen;
import app.screen.TitledInputScreen;
import app.settings.ChoiceSetting;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.settings.SettingsValue;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ChoiceDialog;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.CornerStyle;
import ui.widgets.InfoLabel;
import ui.widgets.ItemData;
import ui.widgets.SelectionListener;
import ui.widgets.StyledLabel;
import game.offer.ItemSource;
import game.offer.ListItem;
import puzzle.GridGameSettings;

/** Game start screen. */
public class StartScreen extends OrientedScreen {
   /**
    * Size dialog, built on first open in openSizeList. It holds one entry per size plus a trailing
    * advanced-settings entry.
    */
   private ChoiceDialog sizeList;
   /**
    * Value of GameCatalog.defaultLocale when levelList was last built; a different value makes
    * openLevelList rebuild the dialog.
    */
   private String lastLevelKey;
   /**
    * Parallel to sizeRows: entry i offers a field of sizeCols[i] x sizeRows[i].
    */
   private int[] sizeCols;
   private int[] sizeRows;
   /**
    * Current field size, read from preferences in onResumed and written by SizeSelectListener.
    */
   private int numCols;
   private int numRows;
   private ChoiceSetting levels;
   /**
    * Key passed to levels.getSelectedIndex and setSelectedIndex to read and store the chosen
    * level.
    */
   private String levelKey;
   /**
    * When non-null, the last entry of the level list stands for advanced mode instead of a real
    * level.
    */
   private AdEvent levelInfo;
   private int levelIndex;
   /**
    * Index into sizeCols, or sizeCols.length when the current size matches no listed entry.
    */
   private int sizeIndex;
   private MenuLayout layout;
   private MainMenuScreen parentScreen;
   private PreferenceStore preferences;
   private AppInfo settings;
   private AboutScreen aboutMenu;
   private String portraitBanner;
   private String landscapeBanner;
   /**
    * Upper bound, in pixels, for the side of the square play button.
    */
   private int artSize;
   private int buttonWidth;
   private int buttonHeight;
   private StyledLabel titleLabel;
   private ThemeConfig menuData;
   private Image topImage;
   private Image bottomImage;
   private int topImageX;
   private int bottomImageX;
   /**
    * Shared vertical position of both side images; when both exist, the bottom image's computation
    * in setLocation sets the final value.
    */
   private int imageY;
   private LayoutPanel mainLayout;
   private LayoutPanel twoRowLayout;
   private LayoutPanel threeRowLayout;
   /**
    * The button layout now attached to both panes; setSize compares against it before replacing
    * children.
    */
   private LayoutPanel currentLayout;
   private ListItem leftOptions;
   /**
    * Can be replaced at run time by a sub-option or a footer item, so it does not always hold the
    * config's secondary style.
    */
   private ListItem rightOptions;
   private Button playButton;
   private Button sizeButton;
   private Button levelButton;
   private ChoiceDialog levelList;
   private InfoLabel levelLabel;
   /**
    * Fixed slots used by every layout builder: 0 tutorial, 1 settings, 2 high scores, 3
    * leaderboards, 4 share, 5 about. Slots 0 and 3 may be relabelled in buildLayout.
    */
   private ItemData[] menuButtons = new ItemData[6];

   public StartScreen () {
      // Only the menu entries are prepared here; all widgets are built later by load, which needs
      // the theme config.
      super("Start");

      // menu buttons
      menuButtons[0] = new ItemData(StringIds.TUTORIAL, "base/tutorial.png",
         new TutorialClick());
      menuButtons[1] = new ItemData(StringIds.SETTINGS, "base/settings.png",
         new SettingsClick());
      menuButtons[2] = new ItemData(StringIds.HIGH_SCORES, "game/high_scores.png",
         new HighScoresClick());
      menuButtons[3] = new ItemData(StringIds.LEADERBOARDS, "game/trophy.png",
         new TrophyClick());
      menuButtons[4] = new ItemData("Share", "base/share.png", new ShareClick());
      menuButtons[5] = new ItemData("Nordvale", "base/havos.png", new AboutClick());
   }

   /** Build the layout. */
   private void buildLayout (final MainMenuScreen screen) {
      // Creates portraitPane and landscapePane, which every later addChild in this method relies
      // on.
      super.createPanes();
      parentScreen = screen;

      // title
      titleLabel = new StyledLabel(this, StringIds.APP_NAME);
      titleLabel.setBackgroundColor(null);

      // A theme with a title draws the label on a glossy button background sized to its text;
      // otherwise the label uses its alternative drawing.
      if (menuData.getTitle() != null) {
         titleLabel.setBackgroundName("base/black_glossy_button.png");
         titleLabel.setSizeToText(true);
         titleLabel.setAltDraw(false);
      }
      else {
         titleLabel.setAltDraw(true);
      }

      titleLabel.setColor(ColorPalette.colorWhite);
      titleLabel.setAutoFit(true);

      // load game settings
      settings = GameCatalog.getSelectedApp();
      preferences = PreferenceManager.getInstance().getDefaultPrefs();

      // Paid apps show a buy label on the same button; the click handler below is the same in both
      // cases.
      playButton = new Button(this, settings.isPaid ? StringIds.BUY_GAME : StringIds.START_GAME);
      playButton.setCornerStyle(CornerStyle.ROUND);
      playButton.setFillColor(ColorPalette.colorGreen);
      playButton.setRaised(true);

      // common button and image sizes
      computeSizes();

      // MenuLayout's constructor adds playButton and titleLabel to its children, so both must
      // exist before this line. The one instance is added to both panes.
      layout = new MenuLayout(portraitPane);
      portraitPane.addChild(layout, 100, 1);

      layout.setSizeMode(menuData.getColumns());
      landscapePane.addChild(layout, 100, 1);

      playButton.setListener(new ClickListener() {
         @Override public void onClick (AbstractButton b) {
            // When canGoBack returns false the click does nothing.
            if (screen.canGoBack()) {
               AdRequestHelper.instance.switchScreen(screen);
            }
         }
      });

      // without an info button, show the shop or help instead of the tutorial
      if (!screen.showsInfoButton()) {
         menuButtons[0].label = settings.hasLevels ? StringIds.SHOP : StringIds.HELP;
         menuButtons[0].iconPath = settings.hasLevels ? "shop/shopping_trolley.png" : "base/help.png";
      }

      // web Trophy = Help
      if (GlobalContext.platform.getPlatform() == Platform.WEB) {
         menuButtons[3].label = StringIds.HELP;
         menuButtons[3].iconPath = "base/help.png";
      }

      // The grid and two-row layouts are always built; the three-row layout exists only with a
      // leaderboard, which is also the only case where chooseLayout is asked for six buttons and
      // can pick it.
      buildGridLayout(settings.hasLeaderboard);
      buildTwoRowLayout(settings.hasLeaderboard);

      if (settings.hasLeaderboard) {
         buildThreeRowLayout();
      }

      // The grid starts attached; setSize later swaps in a better layout once sizes are known.
      portraitPane.addChild(mainLayout, -3, 2);
      landscapePane.addChild(mainLayout, -3, 2);
      currentLayout = mainLayout;
   }

   /** Build level button. */
   private void buildLevelButton (ChoiceSetting levels, String key) {
      levelButton = new Button(this);
      layout.addChild(levelButton, true);
      levelButton.setCornerStyle(CornerStyle.EDGED);
      levelButton.setOutlined(true);
      levelButton.setRaised(true);
      levelButton.setFillColor(GlobalContext.platform.createColor(255, 242, 255, 122));

      levelButton.setListener(new ClickListener() {
         @Override public void onClick (AbstractButton b) {
            openLevelList();
         }
      });

      // Stored after the button is built; the listener only reads them on click, so the order is
      // harmless.
      this.levels = levels;
      this.levelKey = key;
   }

   /** Build the level info label. */
   private void buildTitleLabel () {
      levelLabel = new InfoLabel(this);
      layout.addChild(levelLabel, false);
      levelLabel.setBackgroundColor(null);
      levelLabel.setWordWrap(true);
      levelLabel.setTextColor(ColorPalette.colorWhite);
      levelLabel.setStrokeColor(ColorPalette.colorBlack);
      levelLabel.setWordWrap(true);
      levelLabel.setAlignment(Alignment.CENTER);
   }

   /** Build size button. */
   private void buildSizeButton (final int[] cols, final int[] rows) {
      sizeCols = cols;
      sizeRows = rows;

      sizeButton = new Button(this);
      layout.addChild(sizeButton, true);
      sizeButton.setCornerStyle(CornerStyle.EDGED);
      sizeButton.setOutlined(true);
      sizeButton.setRaised(true);
      sizeButton.setFillColor(GlobalContext.platform.createColor(255, 242, 255, 122));

      sizeButton.setListener(new ClickListener() {
         @Override public void onClick (AbstractButton b) {
            openSizeList();
         }
      });

      // shrink buttons on large phones
      if (AppState.isLoggingEnabled && GlobalContext.platform.getScreenMetrics().screenType
         == ScreenMetrics.ScreenType.LARGE_PHONE) {
         buttonWidth *= 0.75;
      }
   }

   /** Build option button. */
   private void buildOptionButton (ListItem option) {
      Button b = new Button(this);
      layout.addChild(b, true);
      b.setCornerStyle(CornerStyle.EDGED);
      b.setListener(new OptionClick(option));
      option.setView(b);
      b.setOutlined(true);
      b.setRaised(true);
      b.setFillColor(GlobalContext.platform.createColor(255, 242, 255, 122));
   }

   /** Update level choice selection text. */
   private boolean updateLevelText (boolean a) {
      String levelName = levels.getItemLabel(levelIndex);
      String s = GlobalContext.platform.getString(StringIds.LEVEL) + ": " + levelName;
      return setButtonText(levelButton, s, levelName);
   }

   /** Update selection text for levels. */
   private void refreshLevel (boolean clear) {
      // A screen transition starts only when the visible text actually changed.
      if (updateLevelText(clear)) {
         AdRequestHelper.instance.beginTransition();
      }
   }

   /** Update selection text for size. */
   private boolean updateSizeText (boolean clear) {
      // For 10 columns and 12 rows the short form is "10 x 12", shown alone when the full caption
      // is too wide.
      String sizeName = numCols + " x " + numRows;
      String s = GlobalContext.platform.getString(StringIds.FIELD_SIZE) + ":" + sizeName;
      return setButtonText(sizeButton, s, sizeName);
   }

   /** Update selection text for size. */
   private void refreshSize (boolean clear) {
      if (updateSizeText(clear)) {
         AdRequestHelper.instance.beginTransition();
      }
   }

   /** Update selection text for option. */
   private boolean updateOptionText (ListItem option, boolean clear) {
      // The option's current index picks one id from its levels array. The label comes from the
      // item source when there is one, otherwise from string resources.
      int level = option.getIndex();
      int descId = option.getLevels()[level];
      String description;

      if (option.getSource() != null) {
         description = option.getSource().labelAt(descId);
      }
      else {
         description = GlobalContext.platform.getString(descId);
      }

      String s = GlobalContext.platform.getString(option.getItemKey()) + ": " + description;
      return setButtonText(option.getView(), s, description);
   }

   /** Update selection text for options. */
   private void refreshOption (ListItem option, boolean redraw) {
      if (updateOptionText(option, redraw)) {
         AdRequestHelper.instance.beginTransition();
      }
   }

   /** Restore option selection from preferences. */
   private void restoreOption (ListItem option) {
      int index;

      if (option.isEnabled()) {
         String desc = preferences.getString(option.getLabel(), null);

         if (desc != null) {
            index = -1;
            int[] levelIds = option.getLevels();

            for (int i = 0; i < levelIds.length; i++) {
               // Matching uses descriptionAt, the same text OptionSelectListener saves, not the
               // labelAt text shown on the button.
               String s = option.getSource() != null ? option.getSource().descriptionAt(levelIds[i])
                                                     : GlobalContext.platform.getString(levelIds[i]);

               if (s.equals(desc)) {
                  index = i;
                  break;
               }
            }

            if (index == -1) {
               index = 0;
            }
         }
         else {
            index = 0;
         }
      }
      else {
         int weight = option.getWeight();
         index = Integer.parseInt(preferences.getString(option.getLabel(), "1")) - weight;
      }

      option.setIndex(index);
      refreshOption(option, false);
   }

   /** Set button text. */
   private boolean setButtonText (Button button, String s, String fallback) {
      if (!fitsText(button, s)) {
         s = fallback;
      }

      if (!s.equals(button.getText())) {
         button.setText(s);
         return true;
      }
      else {
         return false;
      }
   }

   /** Level Select list. */
   private class LevelSelectListener implements SelectionListener {
      @Override public void onSelect (int index) {
         if (index != levelIndex) {
            if (levelInfo != null) {
               if (index == (levels.getItemCount() - 1)) {
                  saveAdvancedMode("2");
                  openMainMenu();
               }
               else {
                  if (levelIndex == (levels.getItemCount() - 1)) {
                     saveAdvancedMode("1");
                  }

                  levels.setSelectedIndex(levelKey, index);
               }
            }
            else {
               levels.setSelectedIndex(levelKey, index);
            }

            levelIndex = index;
            refreshLevel(true);
            levelList.setSelectedIndex(levelIndex);
            // Flags the game context so the change to the level is picked up.
            AdRequestHelper.instance.getGameContext().setChanged(true);

            if (levelInfo != null) {
               levelLabel.setText(levelInfo.getText());
            }
         }
         else if (levelInfo != null) {
            if (index == (levels.getItemCount() - 1)) {
               openMainMenu();
            }
         }

         AdRequestHelper.instance.setOverlay(null);
      }
   }

   /** Size select list. */
   private class SizeSelectListener implements SelectionListener {
      @Override public void onSelect (int index) {
         if (index == sizeCols.length) {
            openMainMenu();
         }
         else if ((sizeCols[index] != numCols) || (sizeRows[index] != numRows)) {
            numCols = sizeCols[index];
            numRows = sizeRows[index];
            sizeIndex = index;
            preferences.setString("preferences.numOfCols", Integer.toString(numCols));
            preferences.setString("preferences.numOfRows", Integer.toString(numRows));
            refreshSize(true);
            sizeList.setSelectedIndex(index);
            AdRequestHelper.instance.getGameContext().setChanged(true);
         }

         AdRequestHelper.instance.setOverlay(null);
      }
   }

   /** Option select list. */
   private class OptionSelectListener implements SelectionListener {
      /** Option. */
      private ListItem option;

      public OptionSelectListener (ListItem option) {
         this.option = option;
      }

      @Override
      public void onSelect (int index) {
         ItemSource source = option.getSource();
         int descId = option.getLevels()[index];

         if ((option.getIndex() != index) || ((source != null) && source.isItemEnabled(descId))) {
            option.setIndex(index);
            String s;
            ListItem subOption = source != null ? source.itemAt(descId) : null;
            SettingsValue setting = source != null ? source.iconAt(descId) : null;

            // check if any option selected has related sub-options
            if (subOption != null) {
               // The replaced right option is disabled; because MenuLayout draws and dispatches
               // only to touchable children, it disappears.
               rightOptions.getView().setTouchable(false);
               rightOptions = subOption;

               // A sub-option gets its button on first use only; later swaps just re-enable the
               // existing view.
               if (rightOptions.getView() == null) {
                  buildOptionButton(rightOptions);
               }
               else {
                  rightOptions.getView().setTouchable(true);
               }

               restoreOption(rightOptions);
               int weight = option.getWeight();
               // The parent option's choice is stored as its description when enabled, otherwise
               // as weight + index.
               preferences.setString(option.getLabel(), option.isEnabled() ? source.descriptionAt(descId)
                                                                           : Integer.toString(weight + index));
               AdRequestHelper.instance.beginTransition();
            }
            else if (setting != null) {
               AdRequestHelper.instance.setOverlay(null);
               // The early return skips the preference write, the text refresh and the changed
               // flag for this branch.
               SettingsListView.openSettingsList(setting, StartScreen.this);
               return;
            }
            else {
               if (option.isEnabled()) {
                  if (source != null) {
                     s = source.descriptionAt(descId);
                  }
                  else {
                     s = GlobalContext.platform.getString(descId);
                  }

                  preferences.setString(option.getLabel(), s);
               }
               else {
                  int weight = option.getWeight();
                  preferences.setString(option.getLabel(), Integer.toString(weight + index));
               }
            }

            refreshOption(option, true);
            // The anchor is the dialog that OptionClick created and stored on the option.
            option.getAnchor().setSelectedIndex(index);
            AdRequestHelper.instance.getGameContext().setChanged(true);
         }

         AdRequestHelper.instance.setOverlay(null);
      }
   }


   /** Option button click. */
   private class OptionClick implements ClickListener {
      private ListItem option;

      public OptionClick (ListItem option) {
         this.option = option;
      }

      /**
       * Builds the option's dialog once and stores it on the option through setAnchor. Item texts
       * are refreshed from the source on every open, and null labels keep their previous text. The
       * dialog is capped to the button's width, anchored to it and shown as the overlay.
       */
      @Override public void onClick (AbstractButton b) {
         ChoiceDialog optionList = option.getAnchor();
         String level;

         if (optionList == null) {
            int[] labelIds = option.getLevels();
            optionList = new ChoiceDialog(StartScreen.this, labelIds,
               new OptionSelectListener(option));
            option.setAnchor(optionList);
            optionList.setCompact(true);
            optionList.setSelectedIndex(option.getIndex());
         }

         ItemSource source = option.getSource();

         if (source != null) {
            int[] labelIds = option.getLevels();

            for (int i = 0; i < labelIds.length; i++) {
               level = source.labelAt(labelIds[i]);

               if (level != null) {
                  option.getAnchor().setItemText(i, level);
               }
            }
         }

         optionList.setSelectedIndex(option.getIndex());
         optionList.setMaxWidth(option.getView().getWidth());
         optionList.setAnchor(option.getView());
         AdRequestHelper.instance.setOverlay(optionList);
      }
   }

   /** Tutorial button click. */
   private class TutorialClick implements ClickListener {
      /**
       * With an info button the parent takes this screen's size and position and starts the game,
       * returning here. Without one it opens the shop menu when the app has levels, or the info
       * dialog otherwise, matching the label chosen in buildLayout.
       */
      @Override public void onClick (AbstractButton b) {
         if (parentScreen.showsInfoButton()) {
            parentScreen.setSize(width, height);
            parentScreen.setLocation(posX, posY);
            parentScreen.startGame(StartScreen.this);
         }
         else {
            if (settings.hasLevels) {
               ((BaseGameView) parentScreen).showMenu(StartScreen.this);
            }
            else {
               InfoDialog infoDialog = parentScreen.getInfoDialog(StartScreen.this);
               AdRequestHelper.instance.switchScreen(infoDialog);
            }
         }
      }
   }

   /** Settings button click. */
   private class SettingsClick implements ClickListener {
      @Override public void onClick (AbstractButton b) {
         openMainMenu();
      }
   }

   /** High Scores button click. */
   private class HighScoresClick implements ClickListener {
      @Override public void onClick (AbstractButton b) {
         // Score table index 0 is requested; the cast needs parentScreen to be a BaseGameView.
         TitledInputScreen scores = ((BaseGameView) parentScreen).getHighScores(
               StartScreen.this, 0);
         AdRequestHelper.instance.switchScreen(scores);
      }
   }

   /** Leaderboards button click. */
   private class TrophyClick implements ClickListener {
      @Override public void onClick (AbstractButton b) {
         // On web this slot was relabelled to help in buildLayout, so it opens the info dialog
         // there.
         if (GlobalContext.platform.getPlatform() == Platform.WEB) {
            InfoDialog infoDialog = parentScreen.getInfoDialog(StartScreen.this);
            AdRequestHelper.instance.switchScreen(infoDialog);
         }
         else {
            // Other platforms raise a notice and record a screen view named after the current
            // app's category id.
            EventHub.getListener().onNotice(null);
            GlobalContext.platform.getPreferences()
                   .trackScreen(GameCatalog.getCurrentApp().categoryId + "_SocialAchievements");
         }
      }
   }

   /** Share button click. */
   private class ShareClick implements ClickListener {
      @Override public void onClick (AbstractButton b) {
         // Records the share intent in the preferences before the share message is sent with the
         // helper's payload.
         GlobalContext.platform.getPreferences().setUserId("intent", "share");
         GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.SHARE_SCREEN, null);
      }
   }

   /** About button click. */
   private class AboutClick implements ClickListener {
      @Override public void onClick (AbstractButton b) {
         // The about screen is created and given panes once, then reused on later clicks.
         if (aboutMenu == null) {
            aboutMenu = new AboutScreen("NordvaleMenu", StartScreen.this);
            aboutMenu.createPanes();
         }

         AdRequestHelper.instance.switchScreen(aboutMenu);
      }
   }

   /** Build standard 2-row layout for all buttons. */
   private void buildTwoRowLayout (boolean classicMode) {
      twoRowLayout = new LayoutPanel(portraitPane, true);

      // first row
      ArrayList<ItemData> row1 = new ArrayList<ItemData>();
      row1.add(menuButtons[0]);
      row1.add(menuButtons[1]);

      if (classicMode) {
         row1.add(menuButtons[2]);
      }

      // second row
      ArrayList<ItemData> row2 = new ArrayList<ItemData>();
      row2.add(menuButtons[4]);
      row2.add(menuButtons[5]);

      if (classicMode) {
         row2.add(menuButtons[3]);
      }

      addMenuButtons(twoRowLayout, row1);
      addMenuButtons(twoRowLayout, row2);
   }

   /** Build standard 3-row layout for all buttons. */
   private void buildThreeRowLayout () {
      threeRowLayout = new LayoutPanel(portraitPane, true);

      // first row
      ArrayList<ItemData> row1 = new ArrayList<ItemData>();
      row1.add(menuButtons[0]);
      row1.add(menuButtons[1]);

      // second row
      ArrayList<ItemData> row2 = new ArrayList<ItemData>();
      row2.add(menuButtons[2]);
      row2.add(menuButtons[3]);

      // third row
      ArrayList<ItemData> row3 = new ArrayList<ItemData>();
      row3.add(menuButtons[4]);
      row3.add(menuButtons[5]);

      addMenuButtons(threeRowLayout, row1);
      addMenuButtons(threeRowLayout, row2);
      addMenuButtons(threeRowLayout, row3);
   }

   /** Build grid layout for all buttons. */
   private void buildGridLayout (boolean clasicGrid) {
      mainLayout = new LayoutPanel(portraitPane, true);

      ArrayList<ItemData> items = new ArrayList<ItemData>();
      items.add(menuButtons[0]);
      items.add(menuButtons[1]);

      if (clasicGrid) {
         items.add(menuButtons[2]);
         items.add(menuButtons[3]);
      }

      items.add(menuButtons[4]);
      items.add(menuButtons[5]);

      addMenuButtons(mainLayout, items);
   }

   /** Add a divider and a row of menu buttons. */
   private void addMenuButtons (LayoutPanel parent, ArrayList<ItemData> items) {
      int itemWidth = buttonsPerRow(GlobalContext.platform.getScreenMetrics());
      FlexLayout flexLayout = new FlexLayout(parent, items);
      flexLayout.setStyle(CornerStyle.MODERN);
      flexLayout.setCrossDividers(true);
      flexLayout.setDividerEnabled(true);
      flexLayout.setPaddingOverride(0);
      flexLayout.setItemsEnabled(true);
      flexLayout.setItemWidthHint(GlobalContext.platform.getScreenMetrics()
         .toPixelsX(itemWidth / 2));

      if (GlobalContext.platform.getPlatform() == Platform.WEB) {
         flexLayout.setBackgroundColor(GlobalContext.platform.createColor(255, 222, 242, 196));
      }
      else {
         flexLayout.setBackgroundColor(ColorPalette.colorWhite);
      }

      parent.addChild(new BasicPanel(parent, ColorPalette.colorBlack), 1, 2);
      parent.addChild(flexLayout, itemWidth, 2);
   }

   /** Base item width for the screen type. */
   private int buttonsPerRow (ScreenMetrics metrics) {
      ScreenMetrics.ScreenType screenType = metrics.screenType;
      return (screenType == ScreenMetrics.ScreenType.LARGE_TABLET) ? 110
         : (screenType == ScreenMetrics.ScreenType.SMALL_TABLET) ? 80 : 66;
   }

   /** Compute ideal button width. */
   private int computeButtonWidth (int rows) {
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      int itemWidth = buttonsPerRow(metrics);
      // This local width hides the screen width field; height on the next line is still the field.
      int width = metrics.toPixelsX((itemWidth + 1) * rows);
      int basis = Math.min((height * 4) / 10, 2 * metrics.getDensityX());

      if (width > basis) {
         return (int) (itemWidth * (1 - ((double) (width - basis) / width)));
      }
      else {
         return itemWidth;
      }
   }

   /** Compute common button and image sizes. */
   private void computeSizes () {
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      ScreenMetrics.ScreenType screenType = metrics.screenType;

      buttonWidth = metrics.toPixelsX(screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 80
         : screenType == ScreenMetrics.ScreenType.SMALL_PHONE ? 45 : 50);
      artSize = metrics.toPixelsX(screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 200
         : screenType == ScreenMetrics.ScreenType.SMALL_TABLET ? 150 : 120);
      buttonHeight = metrics.toPixelsX(screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 80 : 40);
   }

   /** Set the advanced mode value. */
   private void saveAdvancedMode (String adv) {
      // After saving, the game settings view is refreshed so it reflects the new mode. This needs
      // the parent to be a BaseGameView whose settings are GridGameSettings.
      preferences.setString("preferences.advancedMode", adv);
      ((GridGameSettings) ((BaseGameView) parentScreen).getSettings()).refreshPreferenceView();
   }

   /** Open main Settings menu. */
   private void openMainMenu () {
      ParentScreen mainSettings = parentScreen.getOrCreateSettings(this);
      // Setting this screen as parent makes the settings screen return here.
      mainSettings.setParentScreen(this);
      AdRequestHelper.instance.switchScreen(mainSettings);
   }

   /** Open size list. */
   private void openSizeList () {
      // Built once; later opens reuse it and only refresh width and anchor. For columns {8,10} and
      // rows {8,12} the items are "8 x 8", "10 x 12", then the advanced-settings entry.
      if (sizeList == null) {
         String[] itemLabels = new String[sizeCols.length + 1];

         for (int i = 0; i < sizeCols.length; i++) {
            itemLabels[i] = sizeCols[i] + " x " + sizeRows[i];
         }

         // The last slot is left null and filled from the ADVANCED_SETTINGS resource through
         // setItemResId.
         itemLabels[sizeCols.length] = null;
         sizeList = new ChoiceDialog(this, itemLabels, new SizeSelectListener());
         sizeList.setCompact(true);
         sizeList.setSelectedIndex(sizeIndex);
         sizeList.setItemResId(sizeCols.length, StringIds.ADVANCED_SETTINGS);
      }

      sizeList.setMaxWidth(sizeButton.getWidth());
      sizeList.setAnchor(sizeButton);
      AdRequestHelper.instance.setOverlay(sizeList);
   }

   /** Open level list. */
   private void openLevelList () {
      // A null levelList short-circuits the test, so lastLevelKey is only read after a first
      // build. The dialog is rebuilt when the catalog locale changes so the labels follow it.
      if ((levelList == null) || !lastLevelKey.equals(GameCatalog.defaultLocale)) {
         lastLevelKey = GameCatalog.defaultLocale;

         // create new title list
         if (levels.usesIntValues()) {
            int[] levelValues = new int[levels.getItemCount()];

            for (int i = 0; i < levels.getItemCount(); i++) {
               levelValues[i] = levels.getValueAt(i);
            }

            levelList = new ChoiceDialog(this, levelValues, new LevelSelectListener());
         }
         else {
            String[] levelLabels = new String[levels.getItemCount()];

            for (int i = 0; i < levels.getItemCount(); i++) {
               levelLabels[i] = levels.getItemLabel(i);
            }

            levelList = new ChoiceDialog(this, levelLabels, new LevelSelectListener());
         }

         levelList.setCompact(true);
         levelList.setSelectedIndex(levelIndex);
      }

      levelList.setMaxWidth(levelButton.getWidth());
      levelList.setAnchor(levelButton);
      AdRequestHelper.instance.setOverlay(levelList);
   }

   /** Initialize data. */
   public void load (MainMenuScreen screen, ThemeConfig config) {
      menuData = config;
      portraitBanner = menuData.getBackground();
      landscapeBanner = menuData.getBackgroundOverride();
      leftOptions = menuData.getPrimaryStyle();
      rightOptions = menuData.getSecondaryStyle();
      buildLayout(screen);

      if (menuData.getSettings() != null) {
         buildLevelButton(menuData.getSettings(), menuData.getName());
      }

      if (menuData.getWidths() != null) {
         buildSizeButton(menuData.getWidths(), menuData.getHeights());
      }

      // levelInfo is assigned here, and its presence switches on the advanced-mode handling in the
      // level list and in onResumed.
      if ((levelInfo = menuData.getLayout()) != null) {
         buildTitleLabel();
      }

      if (leftOptions != null) {
         buildOptionButton(leftOptions);
      }

      if (rightOptions != null) {
         buildOptionButton(rightOptions);
      }
   }

   /** Find the size list index of the current numCols and numRows. */
   private int findSizeIndex () {
      // Starts at sizeCols.length so an unlisted size selects the advanced entry. With columns
      // {8,10} and rows {8,12}, 10 x 12 gives 1 and 9 x 9 gives 2.
      int index = sizeCols.length;

      for (int i = 0; i < sizeCols.length; i++) {
         if ((sizeCols[i] == numCols) && (sizeRows[i] == numRows)) {
            index = i;
            break;
         }
      }

      return index;
   }

   /** Update level, size and options. */
   @Override public void onResumed () {
      super.onResumed();

      // set new level, and update level list, if it exists
      if (levelButton != null) {
         // In advanced mode ("2") with levelInfo the last, advanced entry is shown. Otherwise the
         // stored index is used, and a negative one falls back to 0.
         if ((levelInfo != null) && preferences.getString("preferences.advancedMode", "1").equals("2")) {
            levelIndex = levels.getItemCount() - 1;
         }
         else {
            int selectedIndex = levels.getSelectedIndex(levelKey);
            levelIndex = selectedIndex;
            levelIndex = (selectedIndex < 0) ? 0 : selectedIndex;
         }

         if (levelList != null) {
            levelList.setSelectedIndex(levelIndex);
         }

         refreshLevel(false);

         if (levelInfo != null) {
            levelLabel.setText(levelInfo.getText());
         }
      }

      // set new size, and update size list, if it exists
      if (sizeButton != null) {
         // Without saved values the size defaults to 10 x 10; a stored value that is not a number
         // makes parseInt throw.
         numCols = Integer.parseInt(preferences.getString("preferences.numOfCols", "10"));
         numRows = Integer.parseInt(preferences.getString("preferences.numOfRows", "10"));
         sizeIndex = findSizeIndex();

         if (sizeIndex >= 0) {
            if (sizeList != null) {
               sizeList.setSelectedIndex(sizeIndex);
            }
         }

         refreshSize(false);
      }

      // The left option is restored first because its source may supply a footer item. When that
      // differs from rightOptions, the old right view is disabled and the footer takes its place,
      // built on first use. It stays touchable only when the primary style is empty.
      if (leftOptions != null) {
         restoreOption(leftOptions);
         ItemSource source = leftOptions.getSource();

         if (source != null) {
            ListItem footer = source.footerItem();

            if (footer != rightOptions) {
               if (rightOptions.getView() != null) {
                  rightOptions.getView().setTouchable(false);
               }

               rightOptions = footer;

               if (rightOptions.getView() == null) {
                  buildOptionButton(rightOptions);
               }

               rightOptions.getView().setTouchable(menuData.isPrimaryStyleEmpty());
            }
         }
      }

      // Restored after any footer swap, so it reads the saved choice of whichever option is now on
      // the right.
      if (rightOptions != null) {
         restoreOption(rightOptions);
      }
   }

   /** Set menu location. */
   @Override public void setLocation (int x, int y) {
      super.setLocation(x, y);
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();

      if (menuData.getFooter() != null) {
         boolean landscape = !isFinished();
         int maxHeight = layout.getCurrentHeight();
         int nextHeight = (int) (landscape ? maxHeight * menuData.getRatio() * (metrics.isPhone() ? 0.87 : 1.0) : maxHeight * 0.9);

         if ((topImage == null) || (topImage.getHeight() != nextHeight)) {
            topImage = GlobalContext.platform.loadImage(menuData.getFooter(), -1, nextHeight);
         }

         // The top image is inset from the left edge by width * scale, halved on phones; the
         // bottom image gets the same inset from the right edge.
         topImageX = (int) (width * menuData.getScale() * (metrics.isPhone() ? 0.5 : 1));
         imageY = (int) ((maxHeight - topImage.getHeight()) * (landscape ? 0.67 : 0.5));
      }

      if (menuData.getSummary() != null) {
         boolean landscape = !isFinished();
         int maxHeight = layout.getCurrentHeight();
         int nextHeight = (int) (landscape ? maxHeight * menuData.getRatio() * (metrics.isPhone() ? 0.87 : 1.0) : maxHeight * 0.9);

         if ((bottomImage == null) || (bottomImage.getHeight() != nextHeight)) {
            bottomImage = GlobalContext.platform.loadImage(menuData.getSummary(), -1, nextHeight);
         }

         bottomImageX = width - bottomImage.getWidth() - (int) (width * menuData.getScale() * (metrics.isPhone() ? 0.5 : 1));
         imageY = (int) ((maxHeight - bottomImage.getHeight()) * (landscape ? 0.67 : 0.5));
      }
   }

   /** Handle menu and back keys. */
   @Override public boolean handleKey (Key key) {
      if (key == Key.MENU) {
         openMainMenu();
         return true;
      }
      else if (key == Key.BACK) {
         // Back goes to the platform's back handler, and its result decides whether the key counts
         // as handled.
         return GlobalContext.platform.getBackHandler().consumeBack();
      }
      else {
         return false;
      }
   }

   /** Override for redrawing UI. */
   @Override
   public void setSize (int w, int h) {
      if (AppState.isLoggingEnabled) {
         computeSizes();
      }

      width = w;
      height = h;

      if ((w != 0) && (h != 0)) {
         // level, size and options changed?
         if (levelButton != null) {
            updateLevelText(false);
         }

         if (levelInfo != null) {
            levelLabel.setText(levelInfo.getText());
         }

         if (sizeButton != null) {
            updateSizeText(false);
         }

         if (leftOptions != null) {
            updateOptionText(leftOptions, false);
         }

         if (rightOptions != null) {
            updateOptionText(rightOptions, false);
         }

         // layouts either have 4 or 6 buttons
         LayoutPanel bestLayout = chooseLayout(settings.hasLeaderboard ? 6 : 4);

         if (currentLayout != bestLayout) {
            portraitPane.replaceChild(currentLayout, bestLayout);
            landscapePane.replaceChild(currentLayout, bestLayout);
            currentLayout = bestLayout;
         }

         super.setSize(w, h);

         if ((portraitBanner != null) && menuData.getColumns() == 4) {
            layout.applyScreenDefaults();
            layout.applyScreenDefaults();
         }
      }
   }

   /** Pick the one, two or three row button layout that fits the width. */
   private LayoutPanel chooseLayout (int buttons) {
      LayoutPanel bestLayout;
      int buttonWidth;
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();

      if (metrics.pixelsToInchesY(width / buttons) >= 1.3) {
         buttonWidth = computeButtonWidth(1);
         // Child 1 is the grid's flex row; its weight becomes the computed width.
         mainLayout.setChildValue(1, buttonWidth, 2);
         bestLayout = mainLayout;
      }
      else if ((buttons > 4) && !(metrics.pixelsToInchesY((2 * width) / buttons) >= 1.3)) {
         buttonWidth = computeButtonWidth(3);

         threeRowLayout.setChildValue(1, buttonWidth, 2);
         threeRowLayout.setChildValue(3, buttonWidth, 2);
         threeRowLayout.setChildValue(5, buttonWidth, 2);

         bestLayout = threeRowLayout;
      }
      else {
         buttonWidth = computeButtonWidth(2);

         twoRowLayout.setChildValue(1, buttonWidth, 2);
         twoRowLayout.setChildValue(3, buttonWidth, 2);

         bestLayout = twoRowLayout;
      }

      return bestLayout;
   }

   /** Whether the text fits on the button without the fallback. */
   private boolean fitsText (Button button, String s) {
      int textWidth = button.measureText(s);

      if (!isFinished() || (leftOptions != null)) {
         if ((button == levelButton) || (button == sizeButton)) {
            return (textWidth < (0.95 * width)) ? true : false;
         }
      }

      return (textWidth < (0.7 * width)) ? true : false;
   }

   // start game menu layout
   private class MenuLayout extends Component {
      private ArrayList<Component> children = new ArrayList<Component>();
      private ArrayList<Component> centeredChildren = new ArrayList<Component>();
      /**
       * Space left on each side of the play square, horizontally and vertically; setSize computes
       * them and setLocation reads them.
       */
      private int marginX;
      private int marginY;
      private Component bottomButton;
      private Component leftButton;
      private Component rightButton;
      private Component extraButton;

      public MenuLayout (Component parent) {
         super(parent);
         children.add(playButton);
         centeredChildren.add(playButton);
         children.add(titleLabel);
      }

      /** Place centered child within parent. */
      private void placeCentered (Component c, int x, int y) {
         c.setLocation(x - (c.getWidth() / 2), y - (c.height / 2));
      }

      @Override public void draw (Canvas2 c) {
         super.draw(c);

         // The images are drawn before the children so buttons appear on top of them.
         if (topImage != null) {
            c.drawImage(topImage, topImageX, imageY);
         }

         if (bottomImage != null) {
            c.drawImage(bottomImage, bottomImageX, imageY);
         }

         for (Component child : children) {
            if (child.isTouchable()) {
               child.draw(c);
            }
         }
      }

      @Override public void onEvent (Event e) {
         // Every touchable child receives each event; nothing here stops the event after one child
         // uses it.
         for (Component child : children) {
            if (child.isTouchable()) {
               child.onEvent(e);
            }
         }
      }

      @Override public void setLocation (int x, int y) {
         super.setLocation(x, y);

         // play button setLocation is centered
         placeCentered(playButton, x + (width / 2), y + (height / 2));

         // caption setLocation is centered
         int space = (extraButton != null) ? ((marginY - titleLabel.getCurrentHeight()
         - extraButton.getCurrentHeight()) / 3) : ((marginY - titleLabel.getCurrentHeight()) / 2);
         placeCentered(titleLabel, x + (width / 2), y + space + (titleLabel.getCurrentHeight() / 2));

         if (extraButton != null) {
            placeCentered(extraButton, x + (width / 2), y + (space * 2) + titleLabel.getCurrentHeight()
               + (extraButton.getCurrentHeight() / 2));
         }

         // left button is centered in the left margin
         if (leftButton != null) {
            placeCentered(leftButton, x + (marginX / 2), y + (height / 2));
         }

         // right button is centered in the right margin
         if (rightButton != null) {
            placeCentered(rightButton, x + width - (marginX / 2), y + (height / 2));
         }

         // bottom button is centered in the bottom margin
         if (bottomButton != null) {
            placeCentered(bottomButton, x + (width / 2), y + height - (marginY / 2));
         }
      }

      @Override public void setSize (int w, int h) {
         // When isFinished() is false the portrait banner is the background, otherwise the
         // landscape one.
         if (!StartScreen.this.isFinished()) {
            setBackgroundName(portraitBanner);
         }
         else {
            setBackgroundName(landscapeBanner);
         }

         super.setSize(w, h);

         int marginSize;
         // The title slot holds the level info label when present, else the size button, which can
         // be null.
         Component title = (levelLabel != null) ? levelLabel : sizeButton;
         Component level = (leftOptions != null) ? leftOptions.getView() : null;

         // With theme rows 1 the left option is shown only in advanced mode ("2"); otherwise it is
         // made untouchable and dropped from placement.
         if ((level != null) && (menuData.getRows() == 1)) {
            boolean editable = preferences.getString("preferences.advancedMode", "1").equals("2");
            level.setTouchable(editable);

            if (!editable) {
               level = null;
            }
         }

         Component size = (rightOptions != null) ? rightOptions.getView() : null;

         if (size != null) {
            // With theme rows 2 the right option also needs advanced mode; otherwise it is shown
            // only when the primary style is empty.
            boolean editable = (menuData.getRows() == 2) ? preferences.getString("preferences.advancedMode", "1").equals("2")
                                                         : menuData.isPrimaryStyleEmpty();
            size.setTouchable(editable);

            if (!editable) {
               size = null;
            }
         }

         // Single mode means a title widget with no level button and no left option. Then the
         // right slot stays empty and the size widget goes to the bottom.
         boolean singleMode = (title != null) && (levelButton == null) && (leftOptions == null);
         boolean wide = !StartScreen.this.isFinished() || (rightOptions != null);

         // The wide arrangement puts the title above and the left option at the left, the right
         // option at the right and the level button at the bottom. Otherwise the title moves to
         // the left margin, the level button to the right and the left option to the bottom.
         if (wide) {
            extraButton = title;
            leftButton = level;
         }
         else {
            extraButton = null;
            leftButton = title;
         }

         rightButton = singleMode ? null : wide ? size : levelButton;
         bottomButton = singleMode ? size
                                   : wide ? levelButton : level;

         // centered menu
         int halfWidth = w / 2;
         int halfHeight = h / 2;
         int baseSize = Math.min(halfWidth, halfHeight);
         marginSize = Math.min(artSize, baseSize);
         marginX = (w - marginSize) / 2;
         marginY = (h - marginSize) / 2;
         int space = marginY * 9 / 10;

         playButton.setSize(marginSize, marginSize); // play button is centered
         // The title is capped at buttonHeight. It gets a third of the vertical space when an
         // extra widget shares it, otherwise all of it.
         titleLabel.setSize(w, Math.min(buttonHeight, (extraButton != null) ? space / 3 : space));

         int sideWidth = marginX * 9 / 10;
         baseSize = Math.min(marginSize, buttonWidth);

         // extra button below the title
         if (extraButton != null) {
            // The extra widget's height is capped by buttonWidth and by two thirds of the space
            // above the play square.
            extraButton.setSize(w * 9 / 10, Math.min(buttonWidth, (space * 2) / 3));
         }

         if (leftButton != null) {
            // The level info label may grow to 2.5 times the base size or three quarters of the
            // height; other side widgets stay within the base size and half the height.
            leftButton.setSize(sideWidth, (leftButton == levelLabel) ? Math.min(baseSize * 5 / 2,
                  (h * 3) / 4) : Math.min(baseSize, halfHeight));
         }

         // right button
         if (rightButton != null) {
            rightButton.setSize(sideWidth, Math.min(baseSize, halfHeight));
         }

         if (bottomButton != null) {
            // The bottom widget spans 90% of the width and is at most a fifth of the height.
            bottomButton.setSize(w * 9 / 10, Math.min(baseSize, h / 5));
         }
      }

      /**
       * Every child joins the draw and event list; centered children are also recorded in
       * centeredChildren.
       */
      public void addChild (Component child, boolean centered) {
         children.add(child);

         if (centered) {
            centeredChildren.add(child);
         }
      }
   }
}
