/*
 * Runs the shared screen logic for grid word puzzles. It keeps three ring buffers of recent grid
 * layouts, decoded from persisted checksum strings in initFromGame. refreshState hands the most
 * recent entries to the pending config before a new grid is requested, and onPuzzleChanged pushes
 * the new grid's layouts back into the buffers. It also builds a toolbar with an 11-entry
 * difficulty menu (ten levels plus a custom entry) and an optional secondary menu, routes toolbar
 * commands through handleMenuClick, and applies the chosen background as either a solid colour or
 * an image. Call order matters: initFromGame must run before layouts are read or written,
 * createToolbar before fillMenuLabels, setSize or refreshMenuItems, and onGenerationStarted before
 * progress arrives in onSizeChanged.
 */
package app.lists;

import app.bytes.ShortArrays;
import app.bytes.ShortCodec;
import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.catalog.StyleDefaults;
import app.core.ColorPalette;
import app.core.ColorScheme;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.dictionary.Dictionary;
import app.economy.Attempt;
import app.economy.CatalogSource;
import app.economy.SampleStats;
import app.economy.SaveFileInfo;
import app.economy.StatusRecord;
import app.generator.GridBridge;
import app.generator.GridGenerator;
import app.graphics.Alignment;
import app.graphics.Color;
import app.graphics.FontCache;
import app.iap.message.MessageType;
import app.iap.message.ProductBase;
import app.iap.message.ProductDescriptor;
import dimension.DimensionIds;
import app.keyboard.SlideAnimation;
import app.keyboard2.AppContext;
import app.layout.DismissibleLabel;
import app.loader.PuzzleLoader;
import app.screen.AdRequestHelper;
import app.screen.MainMenuScreen;
import app.screen.TitledInputScreen;
import app.settings.DataBuffer;
import app.settings.SettingsValue;
import app.shop.PackInfoButton;
import app.shop.SettingsListView;
import game.offer.ChoiceListener;
import game.offer.PromoChoice;
import puzzle.DebugPrinter;
import puzzle.Grid;
import puzzle.GameSettings;
import puzzle.GridGameSettings;
import puzzle.PuzzleConfig;
import puzzle.PuzzleFactory;
import puzzle.PuzzleScreen;
import puzzle.PuzzleType;
import puzzle.ShortArrayTriple;
import ui.widgets.AbstractButton;
import ui.widgets.ChoiceDialog;
import ui.widgets.ClickListener;
import ui.widgets.Button;
import ui.widgets.Component;
import ui.widgets.MessageDialog;
import ui.widgets.SelectionListener;

import java.util.ArrayList;

public abstract class BaseGameView extends BasePuzzleScreen
   implements PuzzleUpdateListener, PositionListener, SelectionListener {

   /**
    * Ring buffer of up to 5 column layouts (see the modulo in onPuzzleChanged). It is null unless
    * initFromGame loaded crossword history.
    */
   private ArrayList<short[]> historyShort;
   /**
    * Ring buffer of up to 20 block layouts. loadHistory always allocates it, even when the
    * persisted list is empty.
    */
   private ArrayList<short[]> historyLong;
   /**
    * Ring buffer of up to 50 row layouts, loaded only for crosswords. When its index is -1, the
    * buffer counts as empty.
    */
   private ArrayList<short[]> historyExtra;
   /**
    * The index of the newest entry in each buffer. Each one wraps at its buffer's capacity, and
    * the value is restored from preferences in initFromGame.
    */
   private int historyLongIndex;
   private int historyShortIndex;
   private int historyExtraIndex;
   /**
    * Set by the first onRefresh. Until then canGoBack refuses, and onResumed does not start a
    * refresh on its own.
    */
   private boolean refreshed;
   /**
    * Mirrors the persisted hide-difficulty-switcher flag. startNewGame sets it to true and
    * onAdShown clears it.
    */
   protected boolean hasLoadedGame;
   protected Button[] toolbarButtons;
   /**
    * Created by onGenerationStarted. onSizeChanged and onPuzzleChanged close it only while it is
    * still the current overlay.
    */
   private MessageDialog progressDialog;
   /**
    * Holds the selected font value last seen by onResumed, so that a font change can be detected
    * and the font cache cleared.
    */
   private String lastBackgroundName;
   protected int rootMenuId;
   /**
    * Parallel arrays of 11 entries built by fillMenuLabels. Indices 0 to 9 are difficulty levels
    * and index 10 is the custom entry. The labels feed the primary menu, and the values are the
    * shorter toolbar text.
    */
   private String[] itemLabels;
   private String[] itemValues;
   private String[] optionValues;
   protected ChoiceDialog primaryMenu;
   protected ChoiceDialog secondaryMenu;
   protected DismissibleLabel toolbar;
   protected PuzzleLayout statusPanel;
   private boolean firstFrame = true;
   /**
    * Snapshot of the first three toolbar button commands, taken by saveToolbarStates and compared
    * by refreshIfChanged.
    */
   protected int[] lastToolbarStates = new int[3];
   protected GridGameSettings gameContext;

   /**
    * Registers the puzzle factory for untyped messages. A premium build that is still locked has
    * its game preferences reset to defaults.
    */
   public BaseGameView(String name, GridGameSettings gameSettings, boolean enabled) {
      super(name, gameSettings, enabled);
      this.gameContext = gameSettings;
      ProductDescriptor.register(MessageType.NONE, new PuzzleFactory());
      if(GameCatalog.isPremium && !GameCatalog.isUnlocked()) {
         gameSettings.resetPreferences();
      }
   }

   /**
    * Returns up to count recent entries from one buffer, merged by ShortArrays.concatSorted.
    * Source 1 reads the short buffer, 2 the long buffer and 3 the extra buffer. An index of -1
    * yields an empty array, and that check runs before the null check. Any other source therefore
    * gets null, because its start index is 0 and it has no list. The walk goes backwards from the
    * newest entry and wraps around. Example: size 5, start 1, count 3 collects indices 1, 0 and 4.
    */
   private short[] getRecentHistory(int count, int source) {
      int found = 0;
      ArrayList<short[]> history;
      int startIndex;
      if(source != 1) {
         if(source != 2) {
            if(source != 3) {
               history = null;
               startIndex = 0;
            } else {
               history = this.historyExtra;
               startIndex = this.historyExtraIndex;
            }
         } else {
            history = this.historyLong;
            startIndex = this.historyLongIndex;
         }
      } else {
         history = this.historyShort;
         startIndex = this.historyShortIndex;
      }

      // The empty-buffer test is made on the index alone. A -1 index returns an empty array even
      // when the list itself is null.
      if(startIndex == -1) {
         return new short[0];
      } else if(history == null) {
         return null;
      } else {
         // Caps the walk at the stored entries. A count of 0 or an empty list skips the loop and
         // concatenates nothing.
         int limit = Math.min(count, history.size());
         ArrayList<short[]> recent = new ArrayList<>(limit);
         int index = startIndex;

         // walk backwards from the newest entry, wrapping around the ring buffer
         while(limit > 0) {
            // Skips indices past the end of the list, which occurs when the persisted index is
            // larger than the number of decoded entries.
            if(index < history.size()) {
               recent.add(history.get(index));
               ++found;
            }

            if(found == limit) {
               break;
            }

            if(--index == -1) {
               index = history.size() - 1;
            }

            // Stops after one full lap, so a start index that never lands on a stored entry cannot
            // loop forever.
            if(index == startIndex) {
               break;
            }
         }

         return ShortArrays.concatSorted(recent);
      }
   }

   /**
    * Copies the rating and score values from each stat onto the catalog item whose key is the
    * stat's count. Stats without a matching item are skipped, and the catalog is marked loaded
    * even when the array is empty.
    */
   public static void applyItemSettings(String appName, SampleStats[] stats, CatalogSource catalog) {
      for(int index = 0; index < stats.length; ++index) {
         GameSettings game = (GameSettings)catalog.getItem(stats[index].getCount());
         if(game != null) {
            game.setRating(stats[index].getTotal());
            game.setScores(stats[index].getValues());
         }
      }

      catalog.setLoaded(true);
   }

   /**
    * Sends one tracker event that carries both the old and the new background base names under a
    * fixed screen name.
    */
   private void saveBackgroundChange(String oldBg, String newBg) {
      Object stats = GlobalContext.platform.getPreferences().createTracker();
      GlobalContext.platform.getPreferences().logEvent(stats, "initial_background", oldBg);
      GlobalContext.platform.getPreferences().logEvent(stats, "new_background", newBg);
      GlobalContext.platform.getPreferences().logScreen(stats, "initial_background_changed");
   }

   /**
    * Decodes each persisted string into a short array, keeping list order so that the restored
    * indices still point at the right slots. A null short or extra list leaves that buffer null.
    */
   private void loadHistory(ArrayList<String> shortList, ArrayList<String> longList, ArrayList<String> extraList) {
      this.historyShort = null;
      this.historyLong = new ArrayList<>();
      this.historyExtra = null;
      if(shortList != null) {
         this.historyShort = new ArrayList<>();

         for(String encoded : shortList) {
            this.historyShort.add(ShortCodec.decode(encoded));
         }
      }

      if(extraList != null) {
         this.historyExtra = new ArrayList<>();

         for(String encoded : extraList) {
            this.historyExtra.add(ShortCodec.decode(encoded));
         }
      }

      for(String encoded : longList) {
         this.historyLong.add(ShortCodec.decode(encoded));
      }

   }

   /**
    * Builds the analytics payload for a new game. Grid size is the mean of width and height using
    * integer division, so a 9 by 12 grid reports 10. The custom value is 0 for a valid word set
    * and 100 otherwise. This method requires a PuzzleScreen with a board.
    */
   protected Object buildGameStats() {
      Object stats = GlobalContext.platform.getPreferences().createTracker();
      PuzzleScreen screen = (PuzzleScreen)this.currentGame;
      Grid grid = screen.getBoard();
      int sizeSum = (grid.getWidth() + grid.getHeight()) / 2;
      GlobalContext.platform.getPreferences().logEvent(stats, "grid_size", Integer.toString(sizeSum));
      GlobalContext.platform.getPreferences().logEvent(stats, "diff", Integer.toString(this.currentGame.getLevelId()));
      GridGameSettings settings = (GridGameSettings)screen.getStore();
      String bgName = settings.getFileBaseName(settings.getGridBackgroundColor());
      GlobalContext.platform.getPreferences().logEvent(stats, "background", bgName);
      GlobalContext.platform.getPreferences().logEventValue(stats, "custom", screen.getWordSet().isValid()?0:100);
      return stats;
   }

   /**
    * Dispatches a toolbar or menu command id. The checks run in order and the first match wins, so
    * an id shared by two commands always takes the earlier branch. Paid actions are first checked
    * with canAfford or canAffordLimit. In read-only mode without an active game, the end dialog is
    * shown with the cost details instead of performing the action.
    */
   protected void handleMenuClick(int id) {
      PuzzleScreen screen = (PuzzleScreen)this.currentGame;
      if(id == this.getNewGameLabelId()) {
         this.confirmQuit();
      } else if(this.isSpecialButton(id)) {
         this.replayLevel(true);
      } else if(this.isHelpId(id)) {
         AdRequestHelper.instance.switchScreen(this.getInfoDialog(this));
      } else if(id == StringIds.customGame) {
         AdRequestHelper.instance.switchScreen(getOrCreateSettings(this));
      } else if(id == StringIds.gameOptions) {
         AdRequestHelper.instance.switchScreen(getOrCreateSettings(this));
      } else if(id == this.rootMenuId) {
         // The hint is ignored while the game is pending, so a grid that is still being generated
         // cannot be charged.
         if(!screen.isPending() && this.canAfford(screen.getHintCost(), true)) {
            if(this.readOnly && this.getActiveGame() == null) {
               if(this.appInfo.coinMode) {
                  this.showEndDialog(0, 0, screen.getHintCost(), 0, DimensionIds.hintAction, 0, 0);
               } else {
                  this.showEndDialog(0, 0, screen.getHintCost(), 0, DimensionIds.hintAction, 0, 0);
               }
            } else {
               screen.revealHint();
            }
         }
      } else if(id == DimensionIds.checkAction) {
         // A move penalty applies only in coin mode. Otherwise the limit check runs with zero
         // moves.
         int movesCount = 0;
         if(this.appInfo.coinMode) {
            movesCount = screen.getPenaltyUnit();
         }

         if(this.canAffordLimit(DimensionIds.checkCost, movesCount, screen.getLevelCount(), screen.getBonusHints(), screen.getMinScore())) {
            if(this.readOnly && this.getActiveGame() == null) {
               if(this.appInfo.coinMode) {
                  this.showEndDialog(0, DimensionIds.checkCost, screen.getPenaltyUnit(), screen.getLevelCount(), DimensionIds.checkAction, screen.getBonusHints(), screen.getMinScore());
               } else {
                  this.showEndDialog(0, DimensionIds.checkPrice, screen.getErrorPenalty(), 0, DimensionIds.checkAction, screen.getBonusHints(), 0);
               }
            } else {
               screen.validate();
            }
         }
      } else if(id == DimensionIds.dimensionIdm) {
         screen.clearBoard();
      } else if(id == StringIds.stringIdc0) {
         this.showMainMenu();
      } else if(id == StringIds.solve) {
         if(!screen.isPending() && this.canAffordLimit(DimensionIds.solveCost, screen.getPenaltyUnit(), screen.getLevelCount(), screen.getBonusHints(), 0)) {
            if(this.readOnly && this.getActiveGame() == null) {
               if(this.appInfo.coinMode) {
                  this.showEndDialog(0, DimensionIds.solveCost, screen.getPenaltyUnit(), screen.getLevelCount(), StringIds.solve, screen.getBonusHints(), 0);
               } else {
                  this.showEndDialog(0, DimensionIds.solvePrice, screen.getErrorPenalty(), 0, StringIds.solve, screen.getBonusHints(), 0);
               }
            } else {
               screen.showWrong();
            }
         }
      } else if(id == StringIds.clear) {
         screen.validateWord();
      } else if(id == DimensionIds.resetAction) {
         this.confirmReset();
      } else if(id == DimensionIds.dimensionIdh0) {
         this.showSettingsMenu();
      } else if(id == DimensionIds.revealAction && !screen.isPending() && this.canAfford(screen.getWordScore(), true)) {
         if(this.readOnly && this.getActiveGame() == null) {
            if(this.appInfo.coinMode) {
               this.showEndDialog(0, 0, screen.getWordScore(), 0, DimensionIds.revealAction, 0, 0);
            } else {
               this.showEndDialog(0, 0, screen.getWordScore(), 0, DimensionIds.revealAction, 0, 0);
            }
         } else {
            screen.revealWord();
         }
      }

   }

   /** The help command, which the toolbar and the menu show as Help. */
   protected boolean isHelpId(int id) {
      return id == StringIds.stringIdh1;
   }

   @Override
   public SettingsValue createOptions() {
      return this.gameContext.getBackgroundOption();
   }

   /**
    * Persists the current word set as the configuration only when a game exists and its loadLevel
    * reports null.
    */
   public void saveSettings() {
      if(this.currentGame != null && this.currentGame.loadLevel() == null) {
         this.gameContext.saveConfigPreferences((PuzzleConfig)this.currentGame.getWordSet());
      }
   }

   public abstract String buildGameTitle(PuzzleScreen puzzleScreen);

   public abstract PuzzleType getGameType();

   protected abstract int getRowCount(PuzzleConfig puzzleConfig);

   protected abstract int getColumnCount(PuzzleConfig puzzleConfig);

   protected abstract int getMarkCount(PuzzleConfig puzzleConfig);

   protected abstract void showMainMenu();

   protected abstract void showSettingsMenu();

   @Override
   protected void restoreView(boolean force) {
      GridBridge bridge = (GridBridge) this.puzzleView;
      if(bridge.getPuzzle() == null && Connectivity.isOnline()) {
         ((PuzzleLoader)this.wordStore).load(this, bridge);
         if(this.currentGame == null) {
            this.state = 1;
         }
         return;
      }

      super.restoreView(force);
   }

   /**
    * Sets up the session, registers this screen for grid updates and reads the persisted layout
    * history. Each list stops at the first missing slot, with up to 5 short and 50 extra entries
    * for crosswords and up to 20 long entries for every type. The newest-entry indices and the
    * clue-hiding flag are restored from preferences before the buffers are built.
    */
   public void initFromGame(PuzzleSession session, WordStore wordStore, int id) {
      super.setupPuzzle(session, wordStore, id, true);
      session.setUpdateListener(this);
      ArrayList<String> extraList = null;
      ArrayList<String> shortList = null;
      if(this.getGameType() == PuzzleType.CROSSWORD) {
         shortList = new ArrayList<>();

         int i;
         String word;
         for(i = 0; i < 5; ++i) {
            word = this.gameContext.getShortTermChecksum(i);
            if(word == null) {
               break;
            }

            shortList.add(word);
         }

         extraList = new ArrayList<>();

         for(i = 0; i < 50; ++i) {
            word = this.gameContext.getGkChecksum(i);
            if(word == null) {
               break;
            }

            extraList.add(word);
         }
      }

      ArrayList<String> longList = new ArrayList<>();
      for(int i = 0; i < 20; ++i) {
         String word = this.gameContext.getChecksum(i);
         if(word == null) {
            break;
         }

         longList.add(word);
      }

      this.historyLongIndex = this.gameContext.getLastIndexPersisted();
      this.historyShortIndex = this.gameContext.getLastShortTermIndexPersisted();
      this.historyExtraIndex = this.gameContext.getLastGkChecksumIndex();
      this.hasLoadedGame = this.gameContext.isHideDifficultySwitcher();
      this.loadHistory(shortList, longList, extraList);
   }

   @Override
   public ArrayList<String> buildMenuLabels(boolean hasMain, boolean hasSub, ArrayList<Alignment> aligns) {
      ArrayList<String> labels = super.buildMenuLabels(hasMain, hasSub, aligns);
      if(!hasMain && !hasSub) {
         labels.add(GlobalContext.platform.getString(StringIds.time));
         aligns.add(Alignment.RIGHT);
      }

      return labels;
   }

   /**
    * Relayouts the toolbar when any of the first three button commands differs from the snapshot
    * in lastToolbarStates. This requires setupMenu to have filled toolbarButtons with at least
    * three buttons.
    */
   public void refreshIfChanged() {
      boolean changed = false;

      for(int i = 0; i < 3; ++i) {
         if(this.lastToolbarStates[i] != this.toolbarButtons[i].getCommand()) {
            changed = true;
            break;
         }
      }

      if(changed) {
         // A toolbar that already has a width is resized and repositioned in place and the screen
         // repainted. Otherwise a full transition lays it out.
         if(this.menuButtons.getWidth() > 0) {
            this.menuButtons.setSize(this.menuButtons.getWidth(), this.menuButtons.getCurrentHeight());
            this.menuButtons.setLocation(this.menuButtons.getPosX(), this.menuButtons.getPosY());
            AdRequestHelper.instance.invalidateScreen();
         } else {
            AdRequestHelper.instance.beginTransition();
         }
      }

   }

   /**
    * A Color value selects the solid scheme, expands the game view and tints the clue panel. A
    * String is taken as an image name, which picks its colour scheme and hides the plain
    * background. Image names containing "full" use size mode 5, and all others use mode 4. The
    * scheme is then applied globally, and the toolbar items take the theme fonts when the catalog
    * is locked or plain black otherwise.
    */
   public void applyBackgroundChange() {
      Component titleLabel = this.statusPanel.getCluesPanel();
      Object bgInfo = this.gameContext.getBackgroundColorValue();
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      if(bgInfo instanceof Color) {
         GameCatalog.colorScheme = ColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
         Color defaultFont = ScreenMetrics.defaultFont;
         this.setBackgroundColor(defaultFont);
         this.gameView.setExpanded(true);
         this.setBackgroundHidden(false);
         this.setBackgroundName(null);
         titleLabel.setBackgroundName(null);
         titleLabel.setBackgroundColor((Color)bgInfo);
         metrics.setFont(defaultFont);
         this.menuButtons.setBackgroundColor(defaultFont);
      } else {
         String bgName = (String)bgInfo;
         GameCatalog.colorScheme = this.gameContext.getColorScheme(bgName);
         this.setBackgroundColor(null);
         this.gameView.setExpanded(false);
         this.setBackgroundHidden(true);
         titleLabel.setBackgroundColor(null);
         metrics.setFont(null);
         if(bgName.contains("full")) {
            this.setSizeMode(5);
            this.setBackgroundName(bgName);
         } else {
            this.setSizeMode(4);
            this.setBackgroundName(bgName);
         }

         this.menuButtons.setBackgroundColor(null);
      }

      GameCatalog.applyColorScheme();
      StyleDefaults defaults = GameCatalog.getThemeConfig();
      if(GameCatalog.locked) {
         this.menuButtons.setItemStyle(defaults.primaryFont, defaults.secondaryFont, defaults.fontStyle);
      } else {
         this.menuButtons.setItemColor(ColorPalette.colorBlack);
      }

   }

   @Override
   public String resolveImageName(String imageName) {
      this.gameContext.chooseDefaultBackground();
      String fallback = this.gameContext.getGridBackgroundColor();
      System.out.println("Missing background image: " + imageName + " switching to default image: " + fallback);
      this.applyBackgroundChange();
      return fallback;
   }

   /**
    * Pushes the current itemLabels into the primary menu, so it must follow fillMenuLabels.
    */
   protected void refreshMenuItems() {
      String[] texts = this.itemLabels;

      for(int i = 0; i < texts.length; ++i) {
         this.primaryMenu.setItemText(i, texts[i]);
      }

   }

   /**
    * Reflects a secondary choice in the menu selection and the toolbar subtitle, then reopens the
    * menu overlay.
    */
   public void handleSecondaryClick(int index) {
      this.secondaryMenu.setSelectedIndex(index);
      this.toolbar.setSubtitle(this.optionValues[index]);
      AdRequestHelper.instance.setOverlay(this.secondaryMenu);
      AdRequestHelper.instance.beginTransition();
   }

   @Override
   public void onRefresh(boolean force, boolean preserveState) {
      super.onRefresh(force, preserveState);
      this.refreshed = true;
      if(!AppState.isLoggingEnabled) {
         if(this.state == 2) {
            this.showMainMenu();
         }

         if(preserveState) {
            boolean isNewGame = this.state == 1 || force || this.getActiveGame() != null;
            if(AdRequestHelper.instance.getCurrentScreen() == this) {
               this.refreshState(isNewGame, false);
            } else if(force && (this.currentGame == null || !this.currentGame.getWordSet().getTitle().equals(AppContext.getLanguage()))) {
               this.refreshState(isNewGame, false);
            }
         }

         this.state = 0;
      }
   }

   @Override
   protected boolean canStart(Attempt current, int levelId, DataBuffer buffer, DataBuffer data, StatusRecord record, app.keyboard2.Dictionary dictionary, boolean hasSave) {
      PuzzleConfig config = (PuzzleConfig)record;
      Grid grid = new Grid(this.gameContext, dictionary, config.getColumns(), config.getRows(), config.getMode(), true, true);
      grid.setAnswerCount(levelId);
      grid.readRecord(buffer);
      PuzzleScreen screen = (PuzzleScreen) current;
      screen.setBoard(grid);
      if(data == null || current.readExtra(data) || !hasSave) {
         screen.setBoard(grid);
         screen.setComplete(false);
         if (!suppressAutoLoad && current.loadLevel() == null) {
           this.gameContext.saveConfigPreferences(config);
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Shows the chosen level's label and value on the toolbar, then reopens the primary menu
    * overlay.
    */
   public void handlePrimaryClick(int index) {
      this.primaryMenu.setSelectedIndex(index);
      this.toolbar.setTexts(this.getItemLabel(index), this.itemValues[index]);
      AdRequestHelper.instance.setOverlay(this.primaryMenu);
      AdRequestHelper.instance.beginTransition();
   }

   @Override
   public void onPaused() {
      super.onPaused();
      this.gameView.setExpanded(true);
   }

   @Override
   public boolean canGoBack() {
      return this.refreshed;
   }

   /**
    * Fills entries 0 to 9 from the level prefix and the index. With prefix P, index 3 and
    * gridSizes[3] of 9, the label is "P:3  9x9" and the value "P:3". Option names are appended
    * only when they are not shown in their own secondary menu. Entry 10 is the custom game. This
    * requires itemLabels from createToolbar and at least 10 grid sizes and options.
    */
   protected void fillMenuLabels(String[] optionValues, boolean showGridSize, boolean showCurrentOption) {
      int[] gridSizes = this.gameContext.getColorIndexes();
      String prefix = GlobalContext.platform.getString(StringIds.level);

      for(int i = 0; i < 10; ++i) {
         String value = prefix + ":" + i;
         String label = value + (showGridSize?"  " + gridSizes[i] + "x" + gridSizes[i]:"");
         if(optionValues != null && !showCurrentOption) {
            label = label + "  " + optionValues[i];
         }

         this.itemLabels[i] = label;
         this.itemValues[i] = value;
      }

      this.itemLabels[10] = GlobalContext.platform.getString(StringIds.custom);
      this.itemValues[10] = GlobalContext.platform.getString(StringIds.custom);
   }

   public void saveToolbarStates() {
      for(int i = 0; i < 3; ++i) {
         this.lastToolbarStates[i] = this.toolbarButtons[i].getCommand();
      }

   }

   @Override
   public void onResumed() {
      GridBridge bridge = (GridBridge) this.puzzleView;
      Dictionary puzzle = bridge.getPuzzle();
      int appType = GameCatalog.getCurrentApp().categoryId;
      if(puzzle == null && Connectivity.isOnline() && (this.currentGame == null || appType == 3 || appType == 21)) {
         ((PuzzleLoader)this.wordStore).load(this, bridge);
         if(this.currentGame == null) {
            this.state = 1;
         }
      } else if(this.currentGame == null && this.refreshed && this.getActiveGame() == null) {
         this.refreshState(false, false);
      }

      super.onResumed();
      if(this.currentGame != null && this.getActiveGame() == null && this.gameContext.hasChanged()) {
         System.out.println("BaseGameView: Settings Changed");
         this.pendingState = this.gameContext.createStatusRecord(false);
         PuzzleConfig config = (PuzzleConfig)((PuzzleScreen)this.currentGame).getWordSet();
         boolean isInPack = this.currentGame.hasLesson();
         boolean gameParamsEqual = this.currentGame.getWordSet().equals(this.pendingState);
         boolean isLoaded = this.currentGame.getWordSet().isRunning();
         boolean wantGameFromPack = this.gameContext.isOldGameSource();
         System.out.println("BaseGameView: isInPack: " + isInPack + "; gameParamsEqual: " + gameParamsEqual + "; isLoaded: " + isLoaded + "; wantGameFromPack: " + wantGameFromPack);
         if(this.needsRefresh(config)) {
            this.refreshState(true, false);
         }

         this.fillMenuLabels(this.gameContext.getBackgroundNames(), GameCatalog.getCurrentApp().categoryId != 3, false);
         this.refreshMenuItems();
      }

      // Expands the game view only for the solid-colour scheme. An unlocked catalog reapplies the
      // background on every resume, while a locked one does so only after a settings change.
      this.gameView.setExpanded(GameCatalog.colorScheme == ColorScheme.COLOR_SCHEME_SOLID_BACKGROUND);
      if(GameCatalog.isUnlocked()) {
         this.applyBackgroundChange();
      }

      // The first resume just records the font and styles the toolbar. Later resumes compare the
      // font against the recorded value.
      if(this.firstFrame) {
         if(this.menuButtons != null) {
            this.lastBackgroundName = this.gameContext.getSelectedFont();
            this.menuButtons.setFontName(this.gameContext.getSelectedFont());
            this.menuButtons.setItemBackground(this.gameContext.getButtonColor());
         }

         this.firstFrame = false;
      } else if(this.gameContext.hasChanged()) {
         // A null-aware inequality test: a font that appears, disappears or changes clears the
         // font cache and forces a relayout.
         if(this.gameContext.getSelectedFont() == null && this.lastBackgroundName != null || this.gameContext.getSelectedFont() != null && this.lastBackgroundName == null || this.gameContext.getSelectedFont() != null && this.lastBackgroundName != null && !this.gameContext.getSelectedFont().equals(this.lastBackgroundName)) {
            this.lastBackgroundName = this.gameContext.getSelectedFont();
            FontCache.clear();
            AdRequestHelper.instance.beginTransition();
         }

         // Logs a background change only when an initial background was stored and differs from
         // the current one.
         String initialBackground = this.gameContext.getInitialBackground();
         if(initialBackground != null) {
            String background = this.gameContext.getGridBackgroundColor();
            if(!initialBackground.equals(background)) {
               this.saveBackgroundChange(this.gameContext.getFileBaseName(initialBackground), this.gameContext.getFileBaseName(background));
            }
         }

         if(this.menuButtons != null) {
            this.menuButtons.setFontName(this.gameContext.getSelectedFont());
            this.menuButtons.setItemBackground(this.gameContext.getButtonColor());
         }

         if(!GameCatalog.isUnlocked()) {
            this.applyBackgroundChange();
         }

         this.hasLoadedGame = this.gameContext.isHideDifficultySwitcher();
         if(this.statusPanel != null) {
            this.statusPanel.setHideClues(this.hasLoadedGame);
         }
      }

   }

   @Override
   public void addGameRow(ProductBase product, ArrayList<String> values, ArrayList<Object> extras) {
      super.addGameRow(product, values, extras);
      String time = product.getSubtitle();
      values.add(time);
      extras.add(time);
   }

   @Override
   public ArrayList<String> buildHeaders(ArrayList<Alignment> aligns) {
      ArrayList<String> headers = super.buildHeaders(aligns);
      headers.add(GlobalContext.platform.getString(StringIds.time));
      aligns.add(Alignment.RIGHT);
      return headers;
   }

   @Override
   public void addSummaryRow(SaveFileInfo[] saves, ArrayList<String> labels, ArrayList<Object> entries, boolean requireSecond) {
      // Adds empty cells so the summary row has as many columns as the rows that carry a time.
      super.addSummaryRow(saves, labels, entries, requireSecond);
      labels.add("");
      entries.add("");
   }

   @Override
   public void onAdShown() {
      this.hasLoadedGame = false;
      this.statusPanel.setHideClues(false);
      this.gameContext.setHideDifficultySwitcher(false);
      if(this.statusPanel.isCluesVisible()) {
         this.statusPanel.scheduleHint();
      }

      AdRequestHelper.instance.beginTransition();
   }

   @Override
   public void setSize(int screenWidth, int screenHeight) {
      super.setSize(screenWidth, screenHeight);
      Object question = this.gameContext.getBackgroundColorValue();
      if(!(question instanceof Color)) {
         String portraitMode = (String)question;
         if(portraitMode.contains("landscape")) {
            if(this.isFinished() && !this.getBackgroundName().contains("portrait")) {
               this.setBackgroundName(portraitMode.replace("landscape", "portrait"));
            } else if(!this.isFinished() && !this.getBackgroundName().contains("landscape")) {
               this.setBackgroundName(portraitMode);
            }
         }
      }

      if(this.currentGame != null && this.toolbar != null) {
         PuzzleConfig config = (PuzzleConfig)this.currentGame.getWordSet();
         if(config.isValid()) {
            int mode = config.getScore();
            this.toolbar.setTexts(this.itemLabels[mode], this.itemValues[mode]);
            this.primaryMenu.setSelectedIndex(mode);
            mode = config.getTimeLimitDefault();
            if(mode != -1) {
               this.toolbar.setSubtitle(this.optionValues[mode]);
               this.secondaryMenu.setSelectedIndex(mode);
            }
         } else {
            String title = this.buildGameTitle((PuzzleScreen)this.currentGame);
            this.toolbar.setTexts(title, GlobalContext.platform.getString(StringIds.custom));
            this.primaryMenu.setSelectedIndex(10);
         }
      }

   }

   /**
    * Relies on progressDialog from onGenerationStarted. Progress at or above 100 closes it, and
    * only it (a popup shown over it, such as the day bonus, stays open).
    */
   @Override
   public void onSizeChanged(int progress) {
      this.progressDialog.setProgress(progress);
      if(progress >= 100 && AdRequestHelper.instance.getOverlay() == this.progressDialog) {
         AdRequestHelper.instance.closeOverlay();
      }

   }

   @Override
   public void onPositionSelected(int menuIndex, int position) {
      if(menuIndex == 0) {
         if(position == 10) {
            this.gameContext.setAdvancedMode(2);
            this.gameContext.refreshPreferenceView();
            TitledInputScreen next = getOrCreateSettings(this);
            this.handlePrimaryClick(position);
            this.gameContext.setChanged(true);
            AdRequestHelper.instance.switchScreen(next);
            return;
         }

         this.gameContext.setAdvancedMode(1);
         this.gameContext.setTargetDifficulty(position);
         this.gameContext.refreshPreferenceView();
         this.handlePrimaryClick(position);
      } else {
         this.handleSecondaryClick(position);
      }

      if(!Connectivity.isOnline()) {
         // The rating and promo prompt fires only for local games solved within the last 60000 ms,
         // which is one minute.
         if(this.currentGame != null && this.currentGame.isPending() && System.currentTimeMillis() - this.currentGame.getLastPlayed() < 60000L) {
            AdRequestHelper.instance.getTracker().tryShowPromo(false);
         }
      }

      this.refreshState(false, false);
   }

   @Override
   public void refreshState(boolean isNewGame, boolean preserveLevel) {
      if (((GridGenerator) this.puzzleView).isBusy()) {
         return;
      }
      if (this.currentGame != null && !AppContext.getInstance().getDictionary().acceptsCategory(GameCatalog.getCurrentApp().categoryId)) {
         return;
      }

      Attempt previous = this.currentGame;
      int finishType;
      if (previous != null) {
         if (previous.isActive() && this.currentGame.isPending()) {
            this.puzzleView.saveGame(this.appInfo.code, this.currentGame.getWordSet().getKind(), null, this.currentGame.getMaxValue(), this.currentGame.createSnapshots());
            this.currentGame.setPending(false);
         }
         finishType = this.currentGame.getMaxValue();
      } else {
         finishType = 0;
      }

      boolean restart;
      if (previous != null && !previous.isActive() && finishType != 0 && this.currentGame.loadLevel() == null) {
         restart = false;
      } else {
         restart = true;
      }
      if (restart) {
         finishType = 0;
      }
      if (AppContext.getInstance().getDictionary() != null) {
         this.loadState(isNewGame, preserveLevel);
      }
      // When loadState replaced a pending game outside a lesson with one whose max value differs,
      // the old save is discarded on the bridge and removed locally.
      if (previous != null && !previous.hasLesson() && this.currentGame != previous && previous.isPending() && this.currentGame.getMaxValue() != previous.getMaxValue()) {
         ((GridBridge) this.puzzleView).discardSave(this.appInfo.code, GameCatalog.getCurrentApp().gameName, null, previous.getMaxValue());
         this.removeSavedGame(previous.getMaxValue());
      }

      if (this.currentGame != null) {
         PuzzleScreen puzzleScreen = (PuzzleScreen) this.currentGame;
         if (puzzleScreen.getBoard() == null) {
            // no board yet: hand the recent layouts to the config before generating one
            if (!((PuzzleConfig) this.pendingState).isValid()) {
               ShortArrayTriple layouts = new ShortArrayTriple(new short[0], new short[0], new short[0]);
               ((PuzzleConfig) this.pendingState).setStats(layouts);
            } else if (AppState.isLoggingEnabled) {
               ShortArrayTriple layouts = new ShortArrayTriple(new short[0], new short[0], new short[0]);
               ((PuzzleConfig) this.pendingState).setStats(layouts);
            } else {
               // The subclass decides how many recent entries to avoid in each dimension. Column
               // counts read buffer 1, row counts buffer 2 and mark counts buffer 3.
               int rowCount = this.getRowCount((PuzzleConfig) this.pendingState);
               int columnCount = this.getColumnCount((PuzzleConfig) this.pendingState);
               int markCount = this.getMarkCount((PuzzleConfig) this.pendingState);
               short[] recentColumn = this.getRecentHistory(columnCount, 1);
               short[] recentRow = this.getRecentHistory(rowCount, 2);
               short[] recentMark = this.getRecentHistory(markCount, 3);
               ShortArrayTriple layouts = new ShortArrayTriple(recentColumn, recentRow, recentMark);
               ((PuzzleConfig) this.pendingState).setStats(layouts);
            }

            GridGenerator generator = (GridGenerator) this.puzzleView;
            // Without puzzle data online, the loader fetches it and state 1 marks the screen as
            // waiting. The grid request waits until that data exists.
            if (generator.getPuzzle() == null && Connectivity.isOnline()) {
               ((PuzzleLoader) this.wordStore).load(this, generator);
               this.state = 1;
            } else {
               // Marked pending so the next refresh submits its result first; before the request,
               // as a small grid comes back (onPuzzleChanged) within it.
               this.currentGame.setPending(true);
               generator.requestGrid(this.appInfo.code, ((PuzzleScreen) this.currentGame).getPuzzleConfig(), restart, finishType);
            }
         } else {
            // An existing board is only printed for debugging, and the timer is restarted.
            DebugPrinter.printGrid(puzzleScreen.getBoard());
            this.updateTimer(true);
         }
      }
   }

   @Override
   public void onSelect(int index) {
      if(index == 0) {
         AdRequestHelper.instance.setOverlay(this.primaryMenu);
      } else {
         AdRequestHelper.instance.setOverlay(this.secondaryMenu);
      }

   }

   @Override
   public void onPurchase(String appName, SampleStats[] stats) {
      applyItemSettings(appName, stats, this.gameSet);
      if (this.getInfoView() != null && AdRequestHelper.instance.getCurrentScreen() == this.getInfoView()) {
         AdRequestHelper.instance.handleScreenChange(this.getInfoView());
      }
   }

   @Override
   public void onGenerationStarted() {
      this.progressDialog = new MessageDialog(this);
      this.progressDialog.setProgress(0);
      this.progressDialog.setMessage(DimensionIds.loadingMessage);
      AdRequestHelper.instance.showOverlayMode(this.progressDialog, 1);
   }

   @Override
   public void onPuzzleChanged(Grid puzzle) {
      if(AdRequestHelper.instance.isModalOpen() && AdRequestHelper.instance.getOverlay() == this.progressDialog) {
         AdRequestHelper.instance.closeOverlay();
      }

      if(puzzle != null) {
         puzzle.setGame(this.gameContext);
         ((PuzzleScreen)this.currentGame).loadBoard(puzzle);
         // refreshState marked the game pending while its grid was made; with the grid it is
         // played, and finishes, as an active game.
         this.currentGame.setPending(false);
         short[] blockLayout = puzzle.getBlockLayout();
         if(blockLayout != null) {
            // Advances the index before writing, so that the index always names the newest entry,
            // which is where getRecentHistory starts.
            this.historyLongIndex = (this.historyLongIndex + 1) % 20;
            if(this.historyLongIndex < this.historyLong.size()) {
               this.historyLong.set(this.historyLongIndex, blockLayout);
            } else {
               this.historyLong.add(blockLayout);
            }
         }

         short[] columnLayout = puzzle.getColumnLayout();
         if(columnLayout != null) {
            this.historyShortIndex = (this.historyShortIndex + 1) % 5;
            if(this.historyShortIndex < this.historyShort.size()) {
               this.historyShort.set(this.historyShortIndex, columnLayout);
            } else {
               this.historyShort.add(columnLayout);
            }
         }

         short[] rowLayout = puzzle.getRowLayout();
         if(rowLayout != null) {
            // An empty extra buffer (index -1) takes the first entry at slot 0 instead of
            // wrapping.
            if(this.historyExtraIndex == -1) {
               this.historyExtra.add(rowLayout);
               this.historyExtraIndex = 0;
            } else {
               this.historyExtraIndex = (this.historyExtraIndex + 1) % 50;
               if(this.historyExtraIndex < this.historyExtra.size()) {
                  this.historyExtra.set(this.historyExtraIndex, rowLayout);
               } else {
                  this.historyExtra.add(rowLayout);
               }
            }
         }

         if(blockLayout != null || columnLayout != null || rowLayout != null) {
            ((PuzzleScreen)this.currentGame).saveState(20, 5, 50);
         }
         this.onAdShown();
         this.updateTimer(true);
         if(this.getActiveGame() != null) {
            this.getActiveGame().advance();
         } else {
            Object stats = this.buildGameStats();
            if(stats != null) {
               GlobalContext.platform.getPreferences().logScreen(stats, "game_new_" + GameCatalog.getCurrentApp().gameName.toLowerCase());
            }
         }
      }

   }

   @Override
   protected StringBuilder buildGameInfo(ProductBase product) {
      StringBuilder gameInfo = super.buildGameInfo(product);
      Attempt.appendLabelString(gameInfo, StringIds.time, product.getSubtitle(), true);
      return gameInfo;
   }

   @Override
   protected boolean isAllowed(StatusRecord first, StatusRecord second) {
      if(first instanceof PuzzleConfig && second instanceof PuzzleConfig) {
         PuzzleConfig source = (PuzzleConfig)first;
         PuzzleConfig target = (PuzzleConfig)second;
         return source.getMode() == target.getMode();
      } else {
         return false;
      }
   }

   /**
    * A game that is not pending but is marked asks for confirmation before its board is cleared.
    * Any other existing game is simply reloaded.
    */
   protected void confirmReset() {
      if (this.currentGame != null && !this.currentGame.isPending() && this.currentGame.isMarked()) {
         AdRequestHelper.instance.showConfirmDialog(GlobalContext.platform.getString(DimensionIds.resetConfirm), new ChoiceListener(){

            @Override
            public void onChoice(PromoChoice promoChoice) {
               if (promoChoice == PromoChoice.YES) {
                  ((PuzzleScreen)BaseGameView.this.currentGame).clearBoard();
               }
            }
         });
      } else if (this.currentGame != null) {
         this.currentGame.onLoad();
      }
   }

   @Override
   public void addMenuItems(ArrayList<Integer> ids, ArrayList<String> icons, ArrayList<ClickListener> listeners) {
      super.addMenuItems(ids, icons, listeners);
      ids.add(Integer.valueOf(StringIds.background));
      icons.add("base/background.png");
      listeners.add(new ReturnToScreenListener());
   }

   /**
    * Allocates the 11-entry label arrays, which is why it must run before anything that reads
    * them. The toolbar is linked to the nav bar when one exists, and its popup starts a new game.
    * The secondary menu is built only when options are given and shown separately, matched to the
    * toolbar's width and anchored to it.
    */
   public DismissibleLabel createToolbar(String[] options, boolean showGridSize, boolean showCurrentMode) {
      this.itemLabels = new String[11];
      this.itemValues = new String[11];
      this.toolbar = new DismissibleLabel(this, this);
      PackInfoButton shopButton = this.gameView.getNavBar();
      if(shopButton != null) {
         shopButton.setLinkedComponent(this.toolbar);
      }

      this.toolbar.setPopup(new ClickListener() {
         @Override
         public void onClick(AbstractButton button) {
            BaseGameView.this.startNewGame();
         }
      });
      this.fillMenuLabels(options, showGridSize, showCurrentMode);
      this.primaryMenu = this.createMenuList(0, this, this.itemLabels, this);
      this.primaryMenu.setPositioner(this.toolbar);
      if(options != null && showCurrentMode) {
         this.optionValues = options;
         this.secondaryMenu = this.createMenuList(1, this, options, this);
         this.secondaryMenu.setMaxWidth(this.toolbar.getWidth());
         this.secondaryMenu.setAnchor(this.toolbar);
      }

      return this.toolbar;
   }

   /**
    * Slides the toolbar away, then hides the clues and persists that choice so that later resumes
    * keep the switcher hidden.
    */
   public void startNewGame() {
      this.toolbar.dismiss(100);
      (new SlideAnimation(this.toolbar, this.gameView.getNavBar(), 50, 10)).start();
      this.hasLoadedGame = true;
      this.statusPanel.setHideClues(true);
      this.gameContext.setHideDifficultySwitcher(true);
      AdRequestHelper.instance.beginTransition();
   }

   /**
    * Builds the three toolbar buttons (the given root command, custom game and game options), all
    * routed through one MenuClickListener. The resulting buttons are captured for
    * refreshIfChanged.
    */
   protected void setupMenu(int rootMenuId) {
      this.rootMenuId = rootMenuId;
      MenuClickListener listener = new MenuClickListener();
      this.buildLayout(new int[]{rootMenuId, StringIds.customGame, StringIds.gameOptions}, new ClickListener[]{listener, listener, listener});
      this.toolbarButtons = this.menuButtons.getAllItems();
   }

   public String getItemLabel(int index) {
      return this.itemLabels[index];
   }

   /**
    * Wraps the listener so that a selection reports which menu it came from. The menu starts
    * compact with entry 0 selected.
    */
   public ChoiceDialog createMenuList(int index, Component parent, String[] texts, PositionListener positionListener) {
      ui.widgets.SelectionListener selectionListener = new ui.widgets.SelectionListener() {
         @Override
         public void onSelect(int selected) {
            positionListener.onPositionSelected(index, selected);
         }
      };
      ChoiceDialog menu = new ChoiceDialog(parent, texts, selectionListener);
      menu.setCompact(true);
      menu.setSelectedIndex(0);
      return menu;
   }

   public class MenuCloseListener implements ClickListener {
      @Override
      public void onClick(AbstractButton src) {
         // Closes any overlay before showing the main menu, so that the menu is not drawn beneath
         // it.
         AdRequestHelper.instance.setOverlay(null);
         BaseGameView.this.showMainMenu();
      }
   }

   public class RestartListener implements ClickListener {
      @Override
      public void onClick(AbstractButton src) {
         // Does nothing without a game. Otherwise it clears the board and then closes the overlay.
         if(BaseGameView.this.currentGame != null) {
            ((PuzzleScreen)BaseGameView.this.currentGame).clearBoard();
            AdRequestHelper.instance.setOverlay(null);
         }

      }
   }

   public class ReturnToScreenListener implements ClickListener {
      @Override
      public void onClick(AbstractButton src) {
         // Uses the current screen when it is a main menu and the tutorial layer otherwise.
         // Settings open only when that screen supplies options.
         AdRequestHelper.instance.setOverlay(null);
         MainMenuScreen mainMenu;
         if (AdRequestHelper.instance.getCurrentScreen() instanceof MainMenuScreen) {
            mainMenu = (MainMenuScreen) AdRequestHelper.instance.getCurrentScreen();
         } else {
            mainMenu = AdRequestHelper.instance.getTutorialLayer();
         }
         SettingsValue menu = mainMenu.createOptions();
         if (menu != null) {
            SettingsListView.openSettingsList(menu, mainMenu);
         }

      }
   }

   public class MenuClickListener implements ClickListener {
      @Override
      public void onClick(AbstractButton src) {
         // Commands are ignored until a game with a board exists, because every branch of
         // handleMenuClick casts to PuzzleScreen and many read its board.
         if(BaseGameView.this.currentGame != null && ((PuzzleScreen)BaseGameView.this.currentGame).getBoard() != null) {
            BaseGameView.this.handleMenuClick(((Button)src).getCommand());
         }

      }
   }
}
