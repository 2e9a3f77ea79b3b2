/*
 * Stores and restores a grid puzzle's settings in prefs under keys built from prefix.
 * currentGame.* keys hold the game in progress as ints, preferences.* keys hold the user's choices
 * as strings, and historical.* keys keep indexed checksum lists. It also builds settings items
 * into a SettingsGroup: bindPreferences saves that group, and refreshPreferenceView later clears
 * and rebuilds it when the advanced mode changes, calling two empty bind hooks for the
 * mode-specific items. When the current app's categoryId is 29, the advanced mode is fixed at 2. A
 * background is either a color name, matched by index between colorNames and colors, or an image
 * path.
 */
package puzzle;

import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.ColorScheme;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.economy.Attempt;
import app.economy.StatusRecord;
import app.settings.ChangeListener;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;
import app.settings.MenuProvider;
import app.settings.PackSettingsList;
import app.settings.PreferenceBase;
import app.settings.SettingsFactory;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.settings.SummaryType;
import app.graphics.Color;
import dimension.DimensionIds;
import app.settings.GameSettings;

import java.util.HashMap;
import java.util.Random;

public abstract class GridGameSettings extends GameSettings {
   /**
    * Parallel to colorNames: colors[i] is the color for colorNames[i], and getBackgroundColorValue
    * and bindBackgroundOptions rely on that pairing.
    */
   public Color[] colors;
   public String[] colorNames;
   protected ChoiceSetting difficultyChoices;
   protected ChoiceList advancedModeOption;
   /**
    * Set by bindPreferences and reused by refreshPreferenceView, which stays null-dependent until
    * bindPreferences has run.
    */
   private SettingsGroup settingsHost;
   protected int[] colorIndexes;
   /**
    * The background item built by bindBackgroundOptions; it is null until that method runs.
    */
   private SettingsValue backgroundOption;

   public GridGameSettings(String prefix) {
      super(prefix);
      Color[] palette = new Color[10];
      palette[0] = ColorPalette.colorBlack;
      palette[1] = ColorPalette.colorWhite;
      palette[2] = ColorPalette.colorPaleBlue;
      palette[3] = ColorPalette.colorLightBlue;
      palette[6] = ColorPalette.colorWhiteSmoke;
      palette[7] = ColorPalette.colorCream;
      palette[8] = ColorPalette.colorYellow;
      palette[9] = ColorPalette.colorLightGreen;
      this.colors = palette;
      this.colorNames = new String[]{"black", "white", "ice", "blue", "chestnut", "gold", "grey", "cream", "yellow", "green"};
      // Entries 4 and 5 ("chestnut" and "gold") are created through the platform instead of coming
      // from ColorPalette, so the palette is complete only after these two lines.
      this.colors[4] = GlobalContext.platform.createColor(255, 176, 126, 89);
      this.colors[5] = GlobalContext.platform.createColor(255, 212, 175, 55);
      this.advancedModeOption = SettingsFactory.createDefaultSettings();
   }

   @Override
   public void saveGame(StatusRecord record, Attempt attempt) {
      super.saveGame(record, attempt);
      // Writes the game in progress as ints. restoreCurrentGame reads the same keys back, so the
      // two methods must change together.
      PuzzleConfig config = (PuzzleConfig)record;
      // The isValid flag is stored under isBaseGame and restored with setSolved, and
      // targetDifficulty holds the score.
      prefs.putBoolean(prefix + "currentGame.isBaseGame", config.isValid());
      prefs.putInt(prefix + "currentGame.targetDifficulty", config.getScore());
      prefs.putInt(prefix + "currentGame.numOfCols", config.getColumns());
      prefs.putInt(prefix + "currentGame.numOfRows", config.getRows());
      prefs.putInt(prefix + "currentGame.wordDifficulty", config.getLevel());
      prefs.putInt(prefix + "currentGame.minWordLength", config.getMinWordLength());
      prefs.putInt(prefix + "currentGame.maxWordLength", config.getMaxWordLength());
      // Stored as the enum ordinal.
      prefs.putInt(prefix + "currentGame.gridGenerationType", config.getLanguage().ordinal());
      prefs.commit();
   }

   @Override
   public abstract StatusRecord createStatusRecord(boolean generate);

   /**
    * Defaults apply when nothing was saved: 12 columns, 11 rows, level 2, word lengths 3 to 13,
    * score 0, not solved, and ordinal 0, which is ENGLISH.
    */
   public void restoreCurrentGame(PuzzleConfig config) {
      super.loadLanguage(config);
      config.setColumns(prefs.getInt(prefix + "currentGame.numOfCols", 12));
      config.setRows(prefs.getInt(prefix + "currentGame.numOfRows", 11));
      config.setLevel(prefs.getInt(prefix + "currentGame.wordDifficulty", 2));
      config.setMinWordLength(prefs.getInt(prefix + "currentGame.minWordLength", 3));
      config.setMaxWordLength(prefs.getInt(prefix + "currentGame.maxWordLength", 13));
      config.setScore(prefs.getInt(prefix + "currentGame.targetDifficulty", 0));
      config.setSolved(prefs.getBoolean(prefix + "currentGame.isBaseGame", false));
      // A stored ordinal outside GridGenerationType.values() throws
      // ArrayIndexOutOfBoundsException.
      config.setLanguage(GridGenerationType.values()[prefs.getInt(prefix + "currentGame.gridGenerationType", 0)]);
   }

   /**
    * Only the size can come from previous, so a follow-up game keeps the earlier grid dimensions
    * while level, generation type and score are read again from preferences.
    */
   public PuzzleConfig applyGamePreferences(PuzzleConfig config, PuzzleConfig previous) {
      super.applyDefaultLanguage(config);
      if(previous != null) {
         config.setColumns(previous.getColumns());
         config.setRows(previous.getRows());
      } else {
         // preferences.* values are stored as strings, so they are parsed here, and a non-numeric
         // value throws NumberFormatException.
         config.setColumns(Integer.valueOf(prefs.getString(prefix + "preferences.numOfCols", "12")));
         config.setRows(Integer.valueOf(prefs.getString(prefix + "preferences.numOfRows", "11")));
      }

      config.setLevel(Integer.valueOf(prefs.getString(prefix + "preferences.wordDifficulty", "4")));
      config.setLanguage(this.getGridGenerationType());
      config.setScore(Integer.valueOf(prefs.getString(prefix + "preferences.targetDifficulty", "1")));
      // The solved flag is true only in advanced mode 1, so categoryId 29, which always gets mode
      // 2, yields false.
      int advancedMode = this.getAdvancedMode();
      boolean baseGame;
      if(advancedMode == 1) {
         baseGame = true;
      } else {
         baseGame = false;
      }

      config.setSolved(baseGame);
      return config;
   }

   public void bindPreferences(SettingsGroup settingsGroup) {
      this.settingsHost = settingsGroup;
      // Ten target difficulty choices, 0 through 9.
      this.difficultyChoices = new ChoiceSetting(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
      int forcedAdvanced;
      if(GameCatalog.getCurrentApp().categoryId == 29) {
         forcedAdvanced = 1;
      } else {
         forcedAdvanced = 0;
      }

      if(forcedAdvanced != 0) {
         // With the mode fixed, no advanced-mode item is added and the hook receives mode 2
         // directly.
         this.bindModeSpecificOptions(settingsGroup, 2);
      } else {
         SettingsValue item = new SettingsValue(StringIds.advancedModeLabel, this.prefix + "preferences.advancedMode", this.advancedModeOption);
         settingsGroup.addItem(item);
         // Changing the advanced mode rebuilds the whole group so that the items for the new mode
         // appear.
         this.advancedModeOption.setListener(new ChangeListener() {
            @Override
            public void onChanged(MenuProvider provider) {
               GridGameSettings.this.refreshPreferenceView();
            }
         });
         // Mode 1 shows the target difficulty choice, and any other mode is passed to
         // bindModeSpecificOptions.
         int mode = prefs.getIntOrDefault(this.prefix + "preferences.advancedMode", 1);
         if(mode == 1) {
            item = new SettingsValue(StringIds.targetDifficultyLabel, this.prefix + "preferences.targetDifficulty", this.difficultyChoices);
            settingsGroup.addItem(item);
            this.bindTargetDifficulty(settingsGroup, mode);
         } else {
            this.bindModeSpecificOptions(settingsGroup, mode);
         }
      }

   }

   /**
    * Does nothing for categoryId 29, because that group never changes.
    */
   public void refreshPreferenceView() {
      int forcedAdvanced;
      if(GameCatalog.getCurrentApp().categoryId == 29) {
         forcedAdvanced = 1;
      } else {
         forcedAdvanced = 0;
      }

      if(forcedAdvanced == 0) {
         int mode = prefs.getIntOrDefault(this.prefix + "preferences.advancedMode", 1);
         // Clearing first drops every item in the group, including items added by other bind
         // methods, so only the advanced-mode item and the items for the current mode remain.
         this.settingsHost.getItems().clear();
         SettingsValue item = new SettingsValue(StringIds.advancedModeLabel, this.prefix + "preferences.advancedMode", this.advancedModeOption);
         this.settingsHost.addItem(item);
         if(mode == 1) {
            item = new SettingsValue(StringIds.targetDifficultyLabel, this.prefix + "preferences.targetDifficulty", this.difficultyChoices);
            this.settingsHost.addItem(item);
            this.bindTargetDifficulty(this.settingsHost, mode);
         } else {
            this.bindModeSpecificOptions(this.settingsHost, mode);
         }
      }

   }

   /**
    * Tells the advanced-mode option's menu that the option changed, passing the option itself.
    */
   public void notifySettingsChanged() {
      this.advancedModeOption.getMenu().onChanged(this.advancedModeOption);
   }

   /**
    * Empty hook; bindPreferences and refreshPreferenceView call it, or bindTargetDifficulty, with
    * the current mode.
    */
   public void bindModeSpecificOptions(SettingsGroup settingsGroup, int mode) {
   }

   public void bindTargetDifficulty(SettingsGroup settingsGroup, int mode) {
   }

   /**
    * Choice values 0 to 3 match the ordinals of ENGLISH, COMPACT, ARROW and US, which
    * getGridGenerationType turns back into the enum.
    */
   public void bindGenerationType(SettingsGroup settingsGroup) {
      ChoiceSetting choices = new ChoiceSetting();
      choices.addIntChoice(DimensionIds.englishLabel, 0);
      choices.addIntChoice(DimensionIds.compactLabel, 1);
      choices.addIntChoice(DimensionIds.arrowLabel, 2);
      // This check uses the selected app, while the advanced-mode checks use the current app.
      if(GameCatalog.getSelectedApp().categoryId == 29) {
         choices.addIntChoice(DimensionIds.usLabel, 3);
      }

      settingsGroup.addItem(new SettingsValue(DimensionIds.gridGenerationTypeLabel, this.prefix + "preferences.gridGenerationType", choices));
   }

   public void bindColumnsAndRows(SettingsGroup settingsGroup) {
      // One ChoiceSetting with sizes 3 to 20 backs both the column item and the row item.
      ChoiceSetting sizes = new ChoiceSetting(new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20});
      SettingsValue item = new SettingsValue(DimensionIds.numOfColsLabel, this.prefix + "preferences.numOfCols", sizes);
      settingsGroup.addItem(item);
      item = new SettingsValue(DimensionIds.numOfRowsLabel, this.prefix + "preferences.numOfRows", sizes);
      settingsGroup.addItem(item);
   }

   public void bindBackgroundOptions(SettingsGroup settingsGroup) {
      PackSettingsList options = new PackSettingsList();
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      int count;
      // The picker shows 2 columns in portrait and 5 in landscape on phones, 3 and 4 otherwise.
      if(metrics.isPhone()) {
         count = 2;
      } else {
         count = 3;
      }

      options.setPrimaryCount(count);
      if(metrics.isPhone()) {
         count = 5;
      } else {
         count = 4;
      }

      options.setSecondaryCount(count);
      // Paths containing "full", "calacatta", "leather", "angels", "flowers", "gravel" or "stone"
      // select a different ColorScheme in getColorScheme.
      options.add("grid_backgrounds/beach_full.png", SummaryType.BITMAP_NAME, "grid_backgrounds/beach_full.png");
      options.add("grid_backgrounds/leopard_full.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/leopard_full.jpg");
      options.add("grid_backgrounds/bubbles_full.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/bubbles_full.jpg");
      options.add("grid_backgrounds/clouds_full.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/clouds_full.jpg");
      options.add("grid_backgrounds/wood_planks.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/wood_planks.jpg");
      options.add("grid_backgrounds/water.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/water.jpg");
      options.add("grid_backgrounds/calacatta.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/calacatta.jpg");
      options.add("grid_backgrounds/wood.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/wood.jpg");
      options.add("grid_backgrounds/blue_marble.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/blue_marble.jpg");
      options.add("grid_backgrounds/leather.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/leather.jpg");
      options.add("grid_backgrounds/brown_marble.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/brown_marble.jpg");
      options.add("grid_backgrounds/brown_tile.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/brown_tile.jpg");
      options.add("grid_backgrounds/brick.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/brick.jpg");
      options.add("grid_backgrounds/flowers.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/flowers.jpg");
      options.add("grid_backgrounds/angels.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/angels.jpg");
      options.add("grid_backgrounds/stone.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/stone.jpg");
      options.add("grid_backgrounds/gravel.jpg", SummaryType.BITMAP_NAME, "grid_backgrounds/gravel.jpg");
      int appId = GameCatalog.getCurrentApp().categoryId;

      // app 9 offers "white" instead of "ice"
      for(int index = 0; index < this.colorNames.length; ++index) {
         // For example, with appId 9 every name except "ice" is added, nine colors in all.
         // Otherwise every name except "white" is added.
         if((!this.colorNames[index].equals("white") || appId == 9) && (!this.colorNames[index].equals("ice") || appId != 9)) {
            options.add(this.colorNames[index], SummaryType.GENERIC_COLOR, this.colors[index]);
         }
      }

      SettingsValue backgroundItem = new SettingsValue(StringIds.gridBackgroundLabel, this.prefix + "preferences.gridBackgroundColor", options);
      this.backgroundOption = backgroundItem;
      settingsGroup.addItem(backgroundItem);
   }

   // app 29 always runs in advanced mode 2
   public int getAdvancedMode() {
      int forcedAdvanced;
      if(GameCatalog.getCurrentApp().categoryId == 29) {
         forcedAdvanced = 1;
      } else {
         forcedAdvanced = 0;
      }

      int mode;
      if(forcedAdvanced != 0) {
         mode = 2;
      } else {
         // Every other app reads the stored mode, which defaults to 1.
         mode = prefs.getIntOrDefault(this.prefix + "preferences.advancedMode", 1);
      }

      return mode;
   }

   /**
    * Order matters because "full" is tested first, so "beach_full.png" gets
    * COLOR_SCHEME_BITMAP_FULL. "leather" gives LIGHT and "stone" gives DARK. Anything else,
    * including color names such as "grey", gives COLOR_SCHEME_BITMAP.
    */
   public ColorScheme getColorScheme(String background) {
      ColorScheme scheme;
      if(background.contains("full")) {
         scheme = ColorScheme.COLOR_SCHEME_BITMAP_FULL;
      } else if(!background.contains("calacatta") && !background.contains("leather")) {
         if(!background.contains("angels") && !background.contains("flowers") && !background.contains("gravel") && !background.contains("stone")) {
            scheme = ColorScheme.COLOR_SCHEME_BITMAP;
         } else {
            scheme = ColorScheme.COLOR_SCHEME_BITMAP_DARK;
         }
      } else {
         scheme = ColorScheme.COLOR_SCHEME_BITMAP_LIGHT;
      }

      return scheme;
   }

   /**
    * Returns the Color for a stored color name, using the first match. When no name matches, it
    * returns the stored string itself, such as an image path.
    */
   public Object getBackgroundColorValue() {
      String background = this.getGridBackgroundColor();
      Object value = background;

      for(int index = 0; index < this.colorNames.length; ++index) {
         if(this.colorNames[index].equals(background)) {
            value = this.colors[index];
            break;
         }
      }

      return value;
   }

   /**
    * Tutorial prefixes read the main game's key. Every "tutorial_" is removed, so a prefix
    * "tutorial_x_" reads "x_preferences.gridBackgroundColor". The default is "black".
    */
   public String getGridBackgroundColor() {
      String prefix = this.prefix;
      String basePrefix = prefix;
      if(prefix.contains("tutorial_")) {
         basePrefix = prefix.replace("tutorial_", "");
      }

      return this.prefs.getString(basePrefix + "preferences.gridBackgroundColor", "black");
   }

   /**
    * With no stored value the type is ENGLISH. Otherwise the string is parsed as an ordinal, so a
    * non-numeric value throws NumberFormatException and an out-of-range one throws
    * ArrayIndexOutOfBoundsException.
    */
   public GridGenerationType getGridGenerationType() {
      String stored = this.prefs.getString(this.prefix + "preferences.gridGenerationType", (String)null);
      GridGenerationType type;
      if(stored == null) {
         type = GridGenerationType.ENGLISH;
      } else {
         type = GridGenerationType.values()[Integer.parseInt(stored)];
      }

      return type;
   }

   public int[] getColorIndexes() {
      return this.colorIndexes;
   }

   /**
    * An empty stored value is returned as null, so callers see null both when the key is unset and
    * when it is empty.
    */
   public String getInitialBackground() {
      String stored = this.prefs.getString(this.prefix + "preferences.initialBackground", "");
      String background;
      if(stored != null && stored.length() > 0) {
         background = stored;
      } else {
         background = null;
      }

      return background;
   }

   public int getLastIndexPersisted() {
      // History keys use PreferenceBase.defaultText rather than prefix. A result of -1 means
      // nothing has been persisted.
      return this.prefs.getInt(PreferenceBase.defaultText + "historical.lastIndexPersisted", -1);
   }

   /**
    * Returns null when no checksum is stored at index.
    */
   public String getChecksum(int index) {
      String key = PreferenceBase.defaultText + "historical.checksums." + index;
      return this.prefs.getString(key, (String)null);
   }

   /**
    * Saving also sets the last-persisted index to this index, even when it is lower than the one
    * stored before.
    */
   public void saveChecksum(String checksum, int index) {
      prefs.setString(PreferenceBase.defaultText + "historical.checksums." + index, checksum);
      prefs.setInt(PreferenceBase.defaultText + "historical.lastIndexPersisted", index);
   }

   /**
    * Without a dot the input is returned unchanged. With a dot, it returns the text between the
    * first "/" (or, if there is none, the first "\") and the first dot.
    * "grid_backgrounds/wood.jpg" gives "wood", while "wood.jpg" and "a.b/c.jpg" give null because
    * no separator comes before the dot.
    */
   public String getFileBaseName(String pathOrName) {
      String baseName;
      if(pathOrName.contains(".")) {
         int slashIndex = pathOrName.indexOf("/");
         if(slashIndex == -1) {
            slashIndex = pathOrName.indexOf("\\");
         }

         int dotIndex = pathOrName.indexOf(".");
         if(slashIndex != -1 && slashIndex < dotIndex) {
            baseName = pathOrName.substring(slashIndex + 1, dotIndex);
         } else {
            baseName = null;
         }
      } else {
         baseName = pathOrName;
      }

      return baseName;
   }

   public PuzzleConfig saveConfigPreferences(PuzzleConfig config) {
      // The mode is read before writing, so the view is rebuilt only when the stored mode actually
      // changes.
      int previousMode = this.getAdvancedMode();
      // A valid config saves only its score. Otherwise the size and level are saved and the score
      // key is left as it was.
      if(config.isValid()) {
         prefs.putString(prefix + "preferences.targetDifficulty", Integer.toString(config.getScore()));
      } else {
         prefs.putString(prefix + "preferences.numOfCols", Integer.toString(config.getColumns()));
         prefs.putString(prefix + "preferences.numOfRows", Integer.toString(config.getRows()));
         prefs.putString(prefix + "preferences.wordDifficulty", Integer.toString(config.getLevel()));
      }

      int forcedAdvanced = GameCatalog.getCurrentApp().categoryId == 29 ? 1 : 0;
      // The mode becomes "1" only for a valid config outside categoryId 29. For example, an
      // invalid config in mode 1 writes "2", which changes the mode and triggers
      // refreshPreferenceView.
      prefs.putString(prefix + "preferences.advancedMode", forcedAdvanced == 0 && config.isValid() ? "1" : "2");
      prefs.commit();
      if(previousMode != this.getAdvancedMode()) {
         this.refreshPreferenceView();
      }

      return config;
   }

   /**
    * Prepares preferences for a fresh start. It keeps the config's size and generation type, sets
    * the default mode and target difficulty 1, picks a new default background and sets the game
    * source.
    */
   public void saveGameSettings(StatusRecord record) {
      PuzzleConfig config = (PuzzleConfig)record;
      prefs.putString(prefix + "preferences.numOfCols", Integer.toString(config.getColumns()));
      prefs.putString(prefix + "preferences.numOfRows", Integer.toString(config.getRows()));
      prefs.putString(prefix + "preferences.gridGenerationType", Integer.toString(config.getLanguage().ordinal()));
      int appId = GameCatalog.getCurrentApp().categoryId;
      String mode;
      int forcedAdvanced;
      if(appId == 29) {
         forcedAdvanced = 1;
      } else {
         forcedAdvanced = 0;
      }

      StringBuilder modeKey = new StringBuilder();
      modeKey.append(prefix);
      modeKey.append("preferences.advancedMode");
      String modeKeyText = modeKey.toString();
      if(forcedAdvanced != 0) {
         mode = "2";
      } else {
         mode = "1";
      }

      // There is no commit before chooseDefaultBackground, and its commit comes after these
      // writes.
      prefs.putString(modeKeyText, mode);
      StringBuilder difficultyKey = new StringBuilder();
      difficultyKey.append(prefix);
      difficultyKey.append("preferences.targetDifficulty");
      String difficultyKeyText = difficultyKey.toString();
      String difficulty = Integer.toString(1);
      prefs.putString(difficultyKeyText, difficulty);
      if(!GameCatalog.getSelectedApp().isSpecialEdition()) {
         prefs.setString(prefix + "preferences.categoryName", "All");
      }

      this.chooseDefaultBackground();
      boolean advanced;
      if(GameCatalog.getCurrentApp().categoryId == 29) {
         advanced = true;
      } else {
         advanced = false;
      }

      // true only for categoryId 29.
      this.setGameSource(advanced);
   }

   /**
    * The GK and short-term checksum lists follow the same scheme as the main list, each with its
    * own keys and its own last index, which is -1 when nothing is stored.
    */
   public int getLastGkChecksumIndex() {
      return prefs.getInt(PreferenceBase.defaultText + "historical.lastGKChecksumIndexPersisted", -1);
   }

   public String getGkChecksum(int index) {
      String key = PreferenceBase.defaultText + "historical.gkChecksums." + index;
      return prefs.getString(key, (String)null);
   }

   public void saveGkChecksum(String checksum, int index) {
      prefs.setString(PreferenceBase.defaultText + "historical.gkChecksums." + index, checksum);
      prefs.setInt(PreferenceBase.defaultText + "historical.lastGKChecksumIndexPersisted", index);
   }

   public int getLastShortTermIndexPersisted() {
      return prefs.getInt(PreferenceBase.defaultText + "historical.lastShortTermIndexPersisted", -1);
   }

   public String getShortTermChecksum(int index) {
      String key = PreferenceBase.defaultText + "historical.shortTermChecksums." + index;
      return prefs.getString(key, (String)null);
   }

   public void saveShortTermChecksum(String checksum, int index) {
      prefs.setString(PreferenceBase.defaultText + "historical.shortTermChecksums." + index, checksum);
      prefs.setInt(PreferenceBase.defaultText + "historical.lastShortTermIndexPersisted", index);
   }

   /**
    * Ignored for categoryId 29, whose mode getAdvancedMode fixes at 2.
    */
   public void setAdvancedMode(int mode) {
      int forcedAdvanced;
      if(GameCatalog.getCurrentApp().categoryId == 29) {
         forcedAdvanced = 1;
      } else {
         forcedAdvanced = 0;
      }

      if(forcedAdvanced == 0) {
         String key = this.prefix + "preferences.advancedMode";
         this.prefs.setString(key, Integer.toString(mode));
      }

   }

   public void setTargetDifficulty(int difficulty) {
      String key = this.prefix + "preferences.targetDifficulty";
      this.prefs.setString(key, Integer.toString(difficulty));
   }

   /**
    * Writes mode "2" and difficulty "1" without calling commit, then rebuilds the group for the
    * new mode.
    */
   public void resetPreferences() {
      String key = this.prefix + "preferences.advancedMode";
      this.prefs.setString(key, "2");
      key = this.prefix + "preferences.targetDifficulty";
      this.prefs.setString(key, "1");
      this.refreshPreferenceView();
   }

   /**
    * Maps the stored background through createBackgroundNameMap. A path is first reduced to its
    * base name, so "x/background-03.jpg" becomes "grid_backgrounds/brown_marble.jpg", and the
    * color "brown" becomes "chestnut". Any name not in the map, such as "wood" or "white", becomes
    * "black".
    */
   public void refreshBackground() {
      HashMap<String, String> backgroundMap = this.createBackgroundNameMap();
      String background = this.getGridBackgroundColor();
      String mapped;
      if(background.contains(".")) {
         background = this.getFileBaseName(background);
         if(background != null) {
            mapped = backgroundMap.get(background);
         } else {
            mapped = null;
         }

         background = mapped;
         if(mapped != null) {
            background = "grid_backgrounds/" + mapped + ".jpg";
         }
      } else {
         background = backgroundMap.get(background);
      }

      String result = background;
      if(background == null) {
         result = "black";
      }

      this.setGridBackgroundColor(result);
      this.prefs.commit();
   }

   /**
    * Only non-premium categories get a chosen background; premium ones keep "black".
    */
   public void chooseDefaultBackground() {
      ScreenMetrics.ScreenType screenType = GlobalContext.platform.getScreenMetrics().screenType;
      int appId = GameCatalog.getCurrentApp().categoryId;
      boolean premium = CategoryChecks.isPremiumCategory(appId);
      Random random = new Random();
      // pick is 0 to 5, so on small tablets beach_full (picks 0 to 2) and blue_marble each have a
      // 3-in-6 chance.
      int pick = random.nextInt(6);
      String background = "black";
      if(!premium) {
         if(appId == 31) {
            background = "grey";
         } else {
            switch(screenType) {
            case SMALL_PHONE:
               background = "grid_backgrounds/leather.jpg";
               break;
            case LARGE_PHONE:
               if(pick == 0) {
                  background = "grid_backgrounds/beach_full.png";
               } else if(pick == 1) {
                  background = "grid_backgrounds/water.jpg";
               } else if(pick == 2) {
                  background = "grid_backgrounds/wood_planks.jpg";
               } else if(pick == 3) {
                  background = "grid_backgrounds/bubbles_full.jpg";
               } else if(pick == 4) {
                  background = "grid_backgrounds/brown_tile.jpg";
               } else if(appId == 9) {
                  background = "white";
               }
               break;
            case SMALL_TABLET:
               if(pick <= 2) {
                  background = "grid_backgrounds/beach_full.png";
               } else {
                  background = "grid_backgrounds/blue_marble.jpg";
               }
               break;
            case LARGE_TABLET:
               if(pick <= 2) {
                  background = "grid_backgrounds/beach_full.png";
               } else {
                  background = "grid_backgrounds/bubbles_full.jpg";
               }
               break;
            // Any other screen type gets "grey".
            default:
               background = "grey";
            }
         }
      }

      this.prefs.putString(this.prefix + "preferences.gridBackgroundColor", background);
      // The same choice is saved as initialBackground, which getInitialBackground returns.
      this.prefs.putString(this.prefix + "preferences.initialBackground", background);
      // listbackground is set to "white" unless the selected app's categoryId is 3.
      if(GameCatalog.getSelectedApp().categoryId != 3) {
         this.prefs.putString(this.prefix + "preferences.listbackground", "white");
      }

      this.prefs.commit();
   }

   public void setHideDifficultySwitcher(boolean hide) {
      String key = this.prefix + "preferences.hide_difficulty_switcher";
      this.prefs.setBoolean(key, hide);
   }

   /**
    * Writes without calling commit; refreshBackground commits after calling it.
    */
   public void setGridBackgroundColor(String background) {
      String key = this.prefix + "preferences.gridBackgroundColor";
      this.prefs.putString(key, background);
      // This tutorial key is fixed and independent of prefix.
      key = "tutorial_preferences.gridBackgroundColor";
      this.prefs.putString(key, background);
   }

   public void copyPreferencesToTutorial() {
      String background = this.prefs.getString(this.prefix + "preferences.gridBackgroundColor", "black");
      // The tutorial keys are fixed and independent of prefix.
      this.prefs.setString("tutorial_preferences.gridBackgroundColor", background);
      String listBackground = this.prefs.getString(this.prefix + "preferences.listbackground", "white");
      this.prefs.setString("tutorial_preferences.listbackground", listBackground);
   }

   public boolean isHideDifficultySwitcher() {
      return this.prefs.getBoolean(this.prefix + "preferences.hide_difficulty_switcher", false);
   }

   public abstract String[] getBackgroundNames();

   /**
    * Builds a new map on each call. Keys are the stored names that refreshBackground accepts, and
    * values are the names it writes; background-03 and background-04 both map to brown_marble.
    */
   public HashMap<String, String> createBackgroundNameMap() {
      HashMap<String, String> backgroundMap = new HashMap<>();
      backgroundMap.put("background-01", "angels");
      backgroundMap.put("background-02", "brown_tile");
      backgroundMap.put("background-03", "brown_marble");
      backgroundMap.put("background-04", "brown_marble");
      backgroundMap.put("background-05", "stone");
      backgroundMap.put("background-06", "gravel");
      backgroundMap.put("black", "black");
      backgroundMap.put("dark_blue", "blue");
      backgroundMap.put("brown", "chestnut");
      backgroundMap.put("orange", "gold");
      backgroundMap.put("grey", "grey");
      return backgroundMap;
   }

   public SettingsValue getBackgroundOption() {
      return this.backgroundOption;
   }
}
