/*
 * Stores crossword settings and the puzzle in progress as entries in the key/value store prefs,
 * under keys that begin with prefix or with PreferenceBase's default text. Setup runs through
 * initDefaults, which seeds defaults by screen size and marks the one-time migrations as done, and
 * through runMigrations, which upgrades older keys. createStatusRecord turns the stored choices,
 * or the per-category defaults from createDefaultGame, into a CrosswordPuzzle with hint limits and
 * kinds applied. saveGame writes the currentGame keys and getCurrentGame reads them back.
 * CrosswordSettingsPage builds the settings screen while the object is constructed, and that step
 * also creates the kind and colour choices that later methods read.
 */
package app.crossword;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.catalog.StoreType;
import app.catalog.TextUtils2;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import config.ConfigIds;
import app.dictionary.Dictionary;
import app.economy.Attempt;
import app.economy.ItemFactory;
import app.economy.StatusRecord;
import dimension.DimensionIds;
import app.graphics.Color;
import app.keyboard2.Alphabet;
import app.keyboard2.AppContext;
import app.layout.KeyboardPositionChoices;
import app.settings.ChoiceSetting;
import app.settings.ColorChoices;
import app.settings.FontChoices;
import app.settings.GameSettings;
import app.settings.MultiSelectSetting;
import app.settings.PreferenceBase;
import app.settings.ScaleOption;
import app.settings.SettingsGroup;
import app.settings.SettingsPage;
import app.settings.SettingsPresets;
import app.settings.SettingsValue;
import app.settings.ToggleSetting;
import app.shop.PreferencesProvider;
import puzzle.Grid;
import puzzle.GridGameSettings;
import puzzle.GridGenerationType;
import puzzle.Cell;
import puzzle.PuzzleConfig;

import java.util.HashMap;

/**
 * Contains the crossword configuration and users preferences. Also performs save/load operations.
 */
public class GamePreferences extends GridGameSettings implements PreferencesProvider
{
	/**
	 * Square grid sizes for each advanced-mode target, indexed like difficultyLevels; the
	 * constructor copies one table into colorIndexes, and createStatusRecord uses that entry for
	 * both columns and rows.
	 */
	private static final int[] gridSizesWide = new int[] { 8, 11, 13, 13, 13, 13, 13, 15, 13, 15 };
	private static final int[] gridSizesNarrow = new int[] { 7, 11, 13, 13, 13, 13, 15, 15, 16, 18 };
	/**
	 * Created by initKinds, which the settings page constructor calls, so loadKindNames needs the
	 * page to have been built first.
	 */
	private MultiSelectSetting kindChoices;
	/**
	 * Setting that binds kindChoices to the selectedKinds key; bindModeSpecificOptions adds it
	 * only once the catalog is initialized.
	 */
	private SettingsValue kindsPreference;

	@Override
	public String[] getBackgroundNames()
	{
		// Builds ten labels, one per target, matching the length of difficultyLevels; for example,
		// entry 0 maps to level -1 and takes that preset's resource string, wrapped as "(name) ".
		String[] bgs = new String[10];
		for (int i = 0; i < bgs.length; i++)
		{
			int index = GamePreferences.difficultyLevels[i];
			int resourceId = SettingsPresets.getResourceIdForIndex(index);
			String name = "(" + GlobalContext.platform.getString(resourceId) + ") ";
			bgs[i] = name;
		}
		return bgs;
	}

	/**
	 * Twenty-three true flags; getCurrentGame passes its length minus one, 22, as the flag limit
	 * to parseBooleanFlags.
	 */
	public static final boolean[] enabledGenres = new boolean[] { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true };

	/**
	 * Maps difficulty choices to an actual value;
	 */
	public static final int[] difficultyLevels = new int[] { -1, 0, 1, 2, 3, 4, 5, 5, 6, 6 };

	/**
	 * Assigned in the settings page constructor; getListBackgroundColor reads it, so it stays null
	 * until that page exists.
	 */
	private ColorChoices colorPalette;
	/**
	 * Built as a field initializer, so the page constructor runs after super(storeType) and before
	 * the constructor body assigns colorIndexes.
	 */
	private SettingsPage screen = new CrosswordSettingsPage();

	public class CrosswordSettingsPage extends SettingsPage
	{
		public CrosswordSettingsPage()
		{
			final AppInfo app = GameCatalog.getCurrentApp();
			// Category 29 is the game-source variant; it hides some main options, changes the
			// group title and keeps the clock hidden by default.
			boolean isGameSource = app.categoryId == 29;
			bindMainOptions(this, !isGameSource);

			int groupTitle = GameCatalog.getSelectedApp().categoryId == 29 ? ConfigIds.gameGroupId : StringIds.generalGroupTitleId;
			SettingsGroup group = new SettingsGroup(groupTitle);

			initKinds();
			bindPreferences(group);
			addGroup(group);

			SettingsGroup resizeGroup = new SettingsGroup(StringIds.displayGroupTitleId);
			this.addGroup(resizeGroup);

			int[] wordFontSizes = GameSettings.FONT_SIZES;
			ChoiceSetting fontOptions = new ChoiceSetting(wordFontSizes);

			int[] keyboardSizes = new int[] { 10, 12, 14, 16, 18, 20, 22, 24, 28, 30, 32, 36, 40, 45, 50, 60 };
			ChoiceSetting keyOptions = new ChoiceSetting(keyboardSizes);

			// Evaluated as (special edition and category not 27) or game source; either case
			// defaults to defaultHints, all others to extendedHints.
			if (GameCatalog.getSelectedApp().isSpecialEdition() && app.categoryId != 27 || isGameSource)
			{
				resizeGroup.addItem(new SettingsValue(ConfigIds.clueDisplayModeId, prefix + "preferences.clueDisplayMode", ClueDisplayMode.defaultHints));
			}
			else
			{
				resizeGroup.addItem(new SettingsValue(ConfigIds.clueDisplayModeId, prefix + "preferences.clueDisplayMode", ClueDisplayMode.extendedHints));
			}

			resizeGroup.addItem(new SettingsValue(ConfigIds.gridZoomModeId, prefix + "preferences.gridZoomMode", ZoomMode.zoomModeIds));

			addDebugItem(resizeGroup);

			resizeGroup.addItem(new SettingsValue(StringIds.fontLabelId, PreferenceBase.defaultText + "preferences.selectedFont", new FontChoices()));

			resizeGroup.addItem(new SettingsValue(DimensionIds.wordFontSizeLabelId, PreferenceBase.getDefaultText() + "preferences.wordFontSize", fontOptions));
			resizeGroup.addItem(new SettingsValue(DimensionIds.gridNumbersLabelId, prefix + "preferences.gridNumbersSize", ScaleOption.choices));

			resizeGroup.addItem(new SettingsValue(DimensionIds.landscapeKeyboardLabelId, prefix + "preferences.landscapeKeyboardPosition", KeyboardPositionChoices.positions));
			resizeGroup.addItem(new SettingsValue(StringIds.keyboardSizeLabelId, prefix + "preferences.keyboardSize", keyOptions));
			resizeGroup.addItem(new SettingsValue(StringIds.keyboardUppercaseLabelId, PreferenceBase.defaultText + "preferences.keyboardUppercase", new ToggleSetting()));
			resizeGroup.addItem(new SettingsValue(ConfigIds.useQwertyId, PreferenceBase.defaultText + "preferences.useQwertyIfPossible", new ToggleSetting()));
			resizeGroup.addItem(new SettingsValue(ConfigIds.jumpFilledSquaresId, prefix + "preferences.jumpFilledSquares", new ToggleSetting()));

			bindBackgroundOptions(resizeGroup);

			colorPalette = ColorChoices.createDefaultChoices();
			resizeGroup.addItem(new SettingsValue(StringIds.listBackgroundColorLabelId, prefix + "preferences.listBackgroundColor", colorPalette));

			resizeGroup.addItem(new SettingsValue(StringIds.hideClockLabelId, PreferenceBase.defaultText + "preferences.hideClock", new ToggleSetting()));

			// The auto-login toggle appears only when the catalog was loaded from the Google store
			// and the app is not the game-source variant.
			boolean allowPlusLogin = GameCatalog.loadState == StoreType.GOOGLE && !isGameSource;
			if (allowPlusLogin)
			{
				resizeGroup.addItem(new SettingsValue(StringIds.googlePlusAutoLoginLabelId, PreferenceBase.getDefaultText() + "preferences.googlePlusAutoLogin", new ToggleSetting()));
			}
			addFeedbackItem(resizeGroup);


			addPrivacySettings(this);
		}
	}

	/**
	 * Chooses the wide size table for special editions and the narrow one otherwise.
	 */
	public GamePreferences(String storeType)
	{
		super(storeType);
		AppInfo app = GameCatalog.getSelectedApp();
		colorIndexes = app.isSpecialEdition() ? gridSizesWide : gridSizesNarrow;
	}

	@Override
	public void runMigrations()
	{
		// A missing advancedMode key is taken as a store that was never set up, so it is reset
		// before the migrations run.
		if (prefs.getString(prefix + "preferences.advancedMode", null) == null)
		{
			resetPreferences();
			refreshBackground();
		}
		// This sets numberOfMatchesToFetch to "500" on every call, replacing the "50" that
		// initDefaults writes.
		ensureGridGenerationType();
		// Each migration below checks its own flag or a missing key, so running them on every
		// start changes only stores that still lack the newer values.
		addDefaultGenres();
		migrateGridZoomMode();
		migrateClueDisplayMode();
		migrateAnagramSetting();
		migrateKeyboardType();
	}

	@Override
	public void initDefaults()
	{
		// Saves the category- and screen-specific default game first, so the entries written below
		// take effect on top of it.
		CrosswordPuzzle crosswordPuzzle = (CrosswordPuzzle)createDefaultGame();
		super.saveGameSettings(crosswordPuzzle);

		LanguageManager.getInstance().initDefaults();
		final ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();

		switch (screenMetrics.screenType)
		{
			case LARGE_TABLET:
				prefs.putString(prefix + "preferences.gridNumbersSize", "1");
				prefs.putString(PreferenceBase.getDefaultText() + "preferences.wordFontSize", "28");
				prefs.putString(prefix + "preferences.keyboardSize", "32");
				break;

			case SMALL_TABLET:
				prefs.putString(prefix + "preferences.gridNumbersSize", "1");
				prefs.putString(PreferenceBase.getDefaultText() + "preferences.wordFontSize", "20");
				prefs.putString(prefix + "preferences.keyboardSize", "28");
				break;

			case LARGE_PHONE:
				prefs.putString(prefix + "preferences.gridNumbersSize", "2");
				prefs.putString(PreferenceBase.getDefaultText() + "preferences.wordFontSize", "18");
				prefs.putString(prefix + "preferences.keyboardSize", "24");
				break;

			case SMALL_PHONE:
				prefs.putString(prefix +"preferences.gridNumbersSize", "2");
				prefs.putString(PreferenceBase.getDefaultText() + "preferences.wordFontSize", "18");
				prefs.putString(prefix + "preferences.keyboardSize", "18");
				// Only small phones get a stored target of 0, which picks level -1 and the first
				// size in the advanced-mode tables.
				prefs.putString(prefix +"preferences.targetDifficulty", "0");
				break;

			default:
				break;
		}

		// Clue type is stored one-based here; getCrosswordClueType subtracts one when it reads it
		// back.
		prefs.putString(prefix + "preferences.crosswordClueType", Integer.toString(crosswordPuzzle.getClueType().ordinal() + 1));
		prefs.putString(prefix + "preferences.difficulty", Integer.toString(crosswordPuzzle.getLevel()));

		// Setting these flags stops addDefaultGenres, migrateAnagramSetting and
		// migrateKeyboardType from changing a store that initDefaults has just filled.
		prefs.setBoolean(prefix + "preferences.foreignGenreAdded", true);

		// This list leaves out genres 5 and 14; getSelectedGenres forces flag 14 on regardless.
		prefs.putString(prefix + "preferences.selectedGenres", "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");

		prefs.setBoolean(prefix + "preferences.foreignGenreAdded", true); // foreign
		prefs.setBoolean(prefix + "preferences.newGenresAdded", true); // new genres

		prefs.putString(prefix + "preferences.clueDisplayMode", "1");
		// Gets "2", which getGridZoomMode maps to DisplayAll, the second ZoomMode value.
		prefs.putString(prefix + "preferences.gridZoomMode", "2");

		prefs.setBoolean(prefix + "preferences.jumpFilledSquares", true);
		prefs.setBoolean(PreferenceBase.defaultText + "preferences.keyboardUppercase", true);
		prefs.setBoolean(PreferenceBase.defaultText + "preferences.anagramMigrationDone", true);
		prefs.putString(prefix + "preferences.numberOfMatchesToFetch", "50");
		prefs.putString(prefix + "preferences.numOfColumns", "3");
		prefs.putBoolean(PreferenceBase.getDefaultText() + "preferences.keyBoardMigrationDone", true);
		prefs.putString(prefix + "preferences.landscapeKeyboardPosition", "4");

		if (GameCatalog.getSelectedApp().categoryId == 29)
		{
			prefs.setBoolean(PreferenceBase.getDefaultText() + "preferences.hideClock", true);
		}

		prefs.commit();
	}

	public StatusRecord createDefaultGame()
	{
		CrosswordPuzzle game = new CrosswordPuzzle();
		// The grid size depends on the app category and the screen type; for any other screen type
		// the CrosswordPuzzle default size is kept.
		int appCategory =GameCatalog.getCurrentApp().categoryId;

		// setup size
		if (appCategory == 25)
		{
			switch(GlobalContext.platform.getScreenMetrics().screenType)
			{
				case LARGE_TABLET:
					game.setColumns(11);
					game.setRows(11);
					break;

				case SMALL_TABLET:
					game.setColumns(11);
					game.setRows(11);
					break;

				case LARGE_PHONE:
					game.setColumns(9);
					game.setRows(9);
					break;

				case SMALL_PHONE:
					game.setColumns(8);
					game.setRows(8);
					break;

				default:
					break;
			}
		}
		else if (appCategory == 27)
		{
			switch(GlobalContext.platform.getScreenMetrics().screenType)
			{
				case LARGE_TABLET:
					game.setColumns(11);
					game.setRows(10);
					break;

				case SMALL_TABLET:
					game.setColumns(11);
					game.setRows(11);
					break;

				case LARGE_PHONE:
					game.setColumns(9);
					game.setRows(9);
					break;

				case SMALL_PHONE:
					game.setColumns(7);
					// For example, category 27 on a small phone gets a 7-wide, 6-high grid, the
					// only non-square default.
					game.setRows(6);
					break;

				default:
					break;
			}

		}
		else if (appCategory == 29)
		{
			switch(GlobalContext.platform.getScreenMetrics().screenType)
			{
				case LARGE_TABLET:
					game.setColumns(8);
					game.setRows(8);
					break;

				case SMALL_TABLET:
					game.setColumns(8);
					game.setRows(8);
					break;

				case LARGE_PHONE:
					game.setColumns(8);
					game.setRows(8);
					break;

				case SMALL_PHONE:
					game.setColumns(8);
					game.setRows(8);
					break;

				default:
					break;
			}
		}
		else
		{
			switch(GlobalContext.platform.getScreenMetrics().screenType)
			{
				case LARGE_TABLET:
					game.setColumns(13);
					game.setRows(13);
					break;

				case SMALL_TABLET:
					game.setColumns(13);
					game.setRows(13);
					break;

				case LARGE_PHONE:
					game.setColumns(11);
					game.setRows(11);
					break;

				case SMALL_PHONE:
					game.setColumns(8);
					game.setRows(8);
					break;

				default:
					break;
			}
		}

		game.setClueType(PuzzleMode.Normal);
		game.setLevel(0);
		game.setAutoCheck(false);
		game.setSolvedCells(GamePreferences.enabledGenres);
		game.setNote("1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");

		// Only categories 25, 27 and 29 set a generation type here; the others keep the puzzle's
		// default.
		if (appCategory == 25)
		{
			game.setLanguage(GridGenerationType.COMPACT);
		}
		else if (appCategory == 27)
		{
			game.setLanguage(GridGenerationType.ARROW);
		}
		else if (appCategory == 29)
		{
			game.setLanguage(GridGenerationType.US);
		}
		return game;
	}

	public int getDifficulty()
	{
		// Level is stored as a string; a value that is not a number makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(prefs.getString(prefix + "preferences.difficulty", "0"));
	}

	public ClueDisplayMode getClueDisplayMode()
	{
		int index = Integer.parseInt(prefs.getString(prefix + "preferences.clueDisplayMode", "1"));
		// Stored values are one-based, so "1" gives the first ClueDisplayMode; a stored "0" would
		// index -1 and throw.
		return ClueDisplayMode.values()[index - 1];
	}
	
	public ScaleOption getGridNumbersSize() 
	{
		int index = Integer.parseInt(prefs.getString(prefix + "preferences.gridNumbersSize", "2"));
		return ScaleOption.values()[index - 1];
	}
	
	public ZoomMode getGridZoomMode()
	{
		int index = Integer.parseInt(prefs.getString(prefix + "preferences.gridZoomMode", "2"));
		return ZoomMode.values()[index - 1];
	}
	
	public int getKeyboardSize()
	{
		return Integer.parseInt(prefs.getString(prefix + "preferences.keyboardSize", "24"));
	}
	
	public int getWordFontSize()
	{
		return Integer.parseInt(prefs.getString(PreferenceBase.getDefaultText() + "preferences.wordFontSize", "18"));
	}
	
	public int getLandscapeKeyboardPosition()
	{
		return Integer.parseInt(prefs.getString(prefix + "preferences.landscapeKeyboardPosition", "3"));
	}

	@Override
	public CrosswordPuzzle getCurrentGame()
	{
		CrosswordPuzzle game = new CrosswordPuzzle();
		// The base class restores the shared fields before the crossword-specific currentGame keys
		// below are read.
		super.restoreCurrentGame(game);
		
		game.setLevel(Integer.parseInt(prefs.getString(prefix + "currentGame.difficulty", "1")));
		game.setAutoCheck(prefs.getBoolean(prefix + "currentGame.showAnswerAnagram", false));
		// Unlike the preferences key, the currentGame clue type is stored zero-based, as saveGame
		// writes it.
		game.setClueType(PuzzleMode.values()[Integer.parseInt(prefs.getString(prefix + "currentGame.crosswordClueType", "0"))]);

		String defaultNote = "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22";
		String note = prefs.getString(prefix + "currentGame.selectedGenres", defaultNote);

		game.setNote(note);
		game.setSolvedCells(parseBooleanFlags(note, GamePreferences.enabledGenres.length - 1));

		PuzzleMode mode = game.getClueType();
		GridGenerationType type = game.getLanguage();

		// Hint limits: 0 for US grids or StraightOnly, 0 for ARROW, 1 for COMPACT, 3 otherwise,
		// matching createStatusRecord.
		if (type == GridGenerationType.US || mode == PuzzleMode.StraightOnly)
		{
			game.setMaxHints(0);
		}
		else if (type == GridGenerationType.ARROW)
		{
			game.setMaxHints(0);
		}
		else if (type == GridGenerationType.COMPACT)
		{
			game.setMaxHints(1);
		}
		else
		{
			game.setMaxHints(3);
		}
		
		return game;
	}

	public Color getListBackgroundColor()
	{
		return colorPalette.getSelectedColor(prefix + "preferences.listBackgroundColor");
	}

	public boolean isShowAnswerAnagram()
	{
		return prefs.getBoolean(prefix + "preferences.showAnswerAnagram", false);
	}

	public boolean isUseQwerty()
	{
		return prefs.getBoolean(PreferenceBase.getDefaultText() + "preferences.useQwertyIfPossible", false);
	}


	public PuzzleMode getCrosswordClueType()
	{
		int index = Integer.parseInt(prefs.getString(prefix + "preferences.crosswordClueType", "1"));
		return PuzzleMode.values()[index - 1];
	}

	public boolean isKeyboardUppercase()
	{
		return prefs.getBoolean(PreferenceBase.defaultText + "preferences.keyboardUppercase", true);
	}

	public boolean isJumpFilledSquares()
	{
		return prefs.getBoolean(prefix + "preferences.jumpFilledSquares", true);
	}

	public int[] getSelectedKinds()
	{
		String key = PreferenceBase.getDefaultText() + "preferences.selectedKinds";
		// A missing key defaults to "0", the "ALL" entry, so callers get null.
		String selection = prefs.getString(key, "0");
		if (selection.startsWith("0"))
		{
			return null;
		}
		else
		{
			// For example, "5,12" gives {5, 12}; a part that is not a number throws
			// NumberFormatException.
			String[] items = selection.split(",");
			int[] numbers = new int[items.length];
			for (int i = 0; i < numbers.length; i++)
			{
				numbers[i] = Integer.parseInt(items[i]);
			}
			return numbers;
		}
	}

	@Override
	public void bindModeSpecificOptions(SettingsGroup group, int difficulty)
	{
		AppInfo currentApp = GameCatalog.getCurrentApp();
		AppInfo selectedApp = GameCatalog.getSelectedApp();

		// The game-source variant gets a source choice and a fixed 3-to-8 grid size; all other
		// apps bind free columns and rows.
		if (currentApp.categoryId == 29)
		{
			group.addItem(new SettingsValue(ConfigIds.gameSourceId, prefix + "preferences.gameSource", GridOrigin.originIds));
			bindGridSize(group);
		}
		else
		{
			bindColumnsAndRows(group);
		}

		if (currentApp.categoryId == 29)
		{
			group.addItem(new SettingsValue(StringIds.difficultyLabelId, prefix + "preferences.difficulty", SettingsPresets.createPreset(false)));
		}
		else
		{
			if (selectedApp.categoryId != 33)
			{
				bindGenerationType(group);
			}

			group.addItem(new SettingsValue(StringIds.difficultyLabelId, prefix + "preferences.difficulty", SettingsPresets.presetWithNone));
		}

		if (selectedApp.categoryId != 33)
		{
			group.addItem(new SettingsValue(ConfigIds.showAnswerAnagramId, prefix + "preferences.showAnswerAnagram", new ToggleSetting()));
			group.addItem(new SettingsValue(ConfigIds.crosswordClueTypeId, prefix + "preferences.crosswordClueType", PuzzleMode.hints));
		}

		if (currentApp.categoryId == 7 || currentApp.categoryId == 25 || selectedApp.categoryId == 27)
		{
			if (selectedApp.categoryId != 33)
			{
				int descriptionId = selectedApp.categoryId == 33 ? ConfigIds.primaryItemId : ConfigIds.secondaryItemId;
				SettingsValue secondItem = ItemFactory.createItem(true, descriptionId, this);
				group.addItem(secondItem);
				
				// The created item's type is a MultiSelectSetting, which is capped here at six
				// checked entries.
				MultiSelectSetting itemsList = (MultiSelectSetting)secondItem.getType();
				HashMap<Integer, AppInfo> apps = GameCatalog.appsById;
				itemsList.setMaxChecked(6);
			}
		}
		
		// Added only once the catalog is initialized; createStatusRecord applies selectedKinds under
		// the same condition.
		if (GameCatalog.isInitialized)
		{
			 group.addItem(kindsPreference);
		}
	}

	@Override
	public void bindTargetDifficulty(SettingsGroup group, int difficulty)
	{
		if (GameCatalog.getSelectedApp().categoryId != 33)
		{
			bindGenerationType(group);
		}
	}

	public void bindGridSize(SettingsGroup group)
	{
		// One ChoiceSetting serves both the numOfCols and the numOfRows keys, so both offer the
		// same sizes.
		int[] dimensions = new int[] { 3, 4, 5, 6, 7, 8 };
		ChoiceSetting dimensionChoices = new ChoiceSetting(dimensions);
		group.addItem(new SettingsValue(DimensionIds.columnsLabelId, prefix + "preferences.numOfCols", dimensionChoices));
		group.addItem(new SettingsValue(DimensionIds.rowsLabelId, prefix + "preferences.numOfRows", dimensionChoices));
	}

	public void clearUserLetters(Grid grid)
	{
		// Writes -1, the empty marker read by restoreUserLetter, for every cell, reaching each one
		// through its column, and commits once at the end.
		for (int j = 0; j < grid.getHeight(); j++)
		{
			for (int i = 0; i < grid.getWidth(); i++)
			{
				Cell c = grid.getColumns()[i].cells[j];
				prefs.setInt(prefix + "userLetterIndex." + c.x+ "." + c.y, -1);
			}
		}

		prefs.commit();
	}

	public void saveUserLetterIndex(Cell cell)
	{
		// Key format is "userLetterIndex.x.y", shared by every user-letter method in this class.
		prefs.setInt(prefix + "userLetterIndex." + cell.x+ "." + cell.y, cell.getUserLetterIndex());
	}

	public void restoreUserLetter(Cell cell, Alphabet letters)
	{
		int index = prefs.getInt(prefix + "userLetterIndex." + cell.x + "." + cell.y, -1);
		// A stored -1 or a missing key leaves the cell as it is.
		if (index != -1)
		{
			cell.setUserLetter(index, letters.getLetterAt(index));
		}
	}

	public void resetUserLetter(Cell cell)
	{
		prefs.putInt(prefix + "userLetterIndex." + cell.x + "." + cell.y, -1);
	}

	public void saveUserLetter(Cell cell)
	{
		prefs.putInt(prefix + "userLetterIndex." + cell.x + "." + cell.y, cell.getUserLetterIndex());
	}

	@Override
	public StatusRecord createStatusRecord(boolean generate)
	{
		CrosswordPuzzle generatorConfig = null;
		if (generate)
		{
			// When generating, the category defaults act both as the base config passed to
			// applyGamePreferences and as the source of the fields below.
			generatorConfig = (CrosswordPuzzle)createDefaultGame();
		}

		CrosswordPuzzle crossword = new CrosswordPuzzle();
		super.applyGamePreferences(crossword, generatorConfig);

		// Advanced mode takes level and size from the target index; for example, target 2 gives
		// level 1 and a 13 x 13 grid from either size table.
		if (getAdvancedMode() == 1)
		{
			// An index outside 0 to 9 makes the lookups below throw
			// ArrayIndexOutOfBoundsException.
			int target = Integer.valueOf(prefs.getString(prefix + "preferences.targetDifficulty", "1"));
			crossword.setLevel(difficultyLevels[target]);
			crossword.setColumns(colorIndexes[target]);
			crossword.setRows(colorIndexes[target]);
			crossword.setAutoCheck(false);
			crossword.setClueType(PuzzleMode.Normal);
			crossword.setSolvedCells(enabledGenres);
			crossword.setNote("1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22");
		}
		else
		{
			if (generate)
			{
				crossword.setLevel(generatorConfig.getLevel());
				crossword.setAutoCheck(generatorConfig.isAutoCheck2());
				crossword.setClueType(generatorConfig.getClueType());
				crossword.setSolvedCells(generatorConfig.getSolvedCells());
				crossword.setNote(generatorConfig.getNote());
			}
			else
			{
				crossword.setLevel(getDifficulty());
				crossword.setAutoCheck(isShowAnswerAnagram());
				crossword.setClueType(getCrosswordClueType());

				// This override forces flag 14 on, even though the default genre string leaves 14
				// out.
				crossword.setSolvedCells(getSelectedGenres());

				String defaultNote = "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22";
				String note = prefs.getString(prefix + "preferences.selectedGenres", defaultNote);
				crossword.setNote(note);
			}
		}

		PuzzleMode mode = crossword.getClueType();
		GridGenerationType type = crossword.getLanguage();

		if (type == GridGenerationType.US || mode == PuzzleMode.StraightOnly)
		{
			crossword.setMaxHints(0);
		}
		else if (type == GridGenerationType.ARROW)
		{
			crossword.setMaxHints(0);
		}
		else if (type == GridGenerationType.COMPACT)
		{
			crossword.setMaxHints(1);
		}
		else
		{
			crossword.setMaxHints(3);
		}

		// A null selection means all kinds.
		if (GameCatalog.isInitialized)
		{
			int[] items = this.getSelectedKinds();

			if (items != null)
			{
				crossword.setNumbers(items);
			}
		}

		return crossword;
	}

	@Override
	public boolean[] getSelectedGenres()
	{
		final boolean[] enabledGenres = super.getSelectedGenres();
		// Changes the array the base method returned before handing it back.
		enabledGenres[14] = true;
		return enabledGenres;
	}

	@Override
	public String getDescription()
	{
		// Reads only the stored preferences, so the text describes the next new game, for example
		// "<title>: 13 x 13 <level name>".
		PuzzleConfig game = (CrosswordPuzzle)createStatusRecord(false);

		String wordGameName = TextUtils2.capitalize(GlobalContext.platform.getString(DimensionIds.gridTitleId));
		int columns = game.getColumns();
		int rows = game.getRows();
		int difficultyname = SettingsPresets.getResourceIdForIndex(game.getLevel());
		return wordGameName + ": " + columns + " x " + rows + " " + GlobalContext.platform.getString(difficultyname);
	}

	//
	// This is for migrating old setting.
	//
	public void ensureGridGenerationType()
	{
		String gridTypeValue = prefs.getString(prefix + "preferences.gridGenerationType", null);

		if (gridTypeValue == null)
		{
			// Writes "0" only when the key is missing, so an existing choice is kept.
			prefs.setString(prefix + "preferences.gridGenerationType", "0");
		}

		prefs.setString(prefix + "preferences.numberOfMatchesToFetch", "500");
	}

	public void setGridSizeIndex(int size)
	{
		prefs.setString(prefix + "preferences.gridSizeIndex", Integer.toString(size));
	}

	public void initKinds()
	{
		this.kindChoices = new MultiSelectSetting();
		// Only one entry can be checked, so a selection is either "0" (all) or a single kind
		// number.
		kindChoices.setMaxChecked(1);
		// Item 0 stands for all kinds; getSelectedKinds turns a selection that starts with "0"
		// into null.
		kindChoices.addItemWithText(0, "0", "ALL");
		for (int i = 1; i <= 103; i++)
		{
			kindChoices.addItem(i, Integer.toString(i));
		}

		kindsPreference = new SettingsValue(ConfigIds.selectedKindsId, PreferenceBase.getDefaultText() + "preferences.selectedKinds", kindChoices);

		String selected = prefs.getString(PreferenceBase.getDefaultText() + "preferences.selectedKinds", null);
		if (selected == null)
		{
			// Seeds "0" so a new store starts with all kinds selected.
			prefs.setString(PreferenceBase.getDefaultText() + "preferences.selectedKinds", "0");
		}
	}

	public void loadKindNames(Dictionary dictionary)
	{
		// Overwrites the numeric labels 1 to 103 set by initKinds with the dictionary's names.
		for (int i = 1; i <= 103; i++)
		{
			String name = dictionary.getOptionalType(i);
			kindChoices.setItemText(i, name);
		}
	}

	//
	// This is for migrating old setting.
	//
	public void addDefaultGenres()
	{
		boolean foreignGenreAdded = prefs.getBoolean(prefix + "preferences.foreignGenreAdded", false);
		if (!foreignGenreAdded)
		{
			String defaultNote = "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22";

			String note = prefs.getString(prefix + "preferences.selectedGenres", defaultNote);
			// The first migration also resets the generation type to "0" and appends 13 to
			// whatever list is stored.
			prefs.setString(prefix + "preferences.gridGenerationType", "0");
			prefs.setString(prefix + "preferences.selectedGenres", note + ",13");
			prefs.putBoolean(prefix + "preferences.foreignGenreAdded", true);
		}

		boolean newGenreAdded = prefs.getBoolean(prefix + "preferences.newGenresAdded", false);
		if (!newGenreAdded)
		{
			String defaultNote = "1,2,3,4,6,7,8,9,10,11,12,13,15,16,17,18,19,20,21,22";
			String note = prefs.getString(prefix + "preferences.selectedGenres", defaultNote);
			// The second migration appends the newer genres once; its flag stops them being added
			// again.
			prefs.setString(prefix + "preferences.selectedGenres", note + ",15,16,17,19,20,21,22");
			prefs.putBoolean(prefix + "preferences.newGenresAdded", true);
		}
	}

	public boolean migrateGridZoomMode()
	{
		String gridZoomModeValue = prefs.getString(prefix + "preferences.gridZoomMode", null);

		if (gridZoomModeValue == null)
		{
			// The older boolean maps to "2" (DisplayAll) when true and to "3" (ExpandFullWidth)
			// when false.
			boolean zoomMode = prefs.getBoolean(prefix + "preferences.resizeGridOnKeyboardUp", false);
			prefs.setString(prefix + "preferences.gridZoomMode", zoomMode ? "2" : "3");
			// Returns true only when it wrote a value.
			return true;
		}
		else
		{
			return false;
		}
	}

	public void migrateClueDisplayMode()
	{
		String value = prefs.getString(prefix + "preferences.clueDisplayMode", null);

		if (value == null)
		{
			boolean displaySingleClue = prefs.getBoolean(prefix + "preferences.displaySingleClue", false);
			// Converts the older single-clue flag to the one-based mode value that
			// getClueDisplayMode reads.
			value = Integer.toString((displaySingleClue ? ClueDisplayMode.Smart : ClueDisplayMode.ClueList).ordinal() + 1);
			prefs.setString(prefix + "preferences.clueDisplayMode", value);
		}
	}

	public void migrateAnagramSetting()
	{
		boolean done = prefs.getBoolean(PreferenceBase.defaultText + "preferences.anagramMigrationDone", false);
		if (done)
		{
			return;
		}
		else
		{
			// The done flag is set before the difficulty is read, so this runs at most once even
			// if later steps fail.
			prefs.setBoolean(PreferenceBase.defaultText + "preferences.anagramMigrationDone", true);
		}

		int difficulty = getDifficulty();

		// Level -1 turns the answer anagram on in both the current game and the preferences.
		prefs.putBoolean(prefix + "currentGame.showAnswerAnagram", difficulty == -1);
		prefs.putBoolean(prefix + "preferences.showAnswerAnagram", difficulty == -1);
	}


	public void migrateKeyboardType()
	{
		boolean keyBoardMigrationDone = prefs.getBoolean(PreferenceBase.getDefaultText() + "preferences.keyBoardMigrationDone", false);
		if (keyBoardMigrationDone)
		{
			return;
		}
		else
		{
			// Marked done whether or not anything changes below.
			prefs.putBoolean(PreferenceBase.getDefaultText() + "preferences.keyBoardMigrationDone", true);
		}

		String keyboardType = prefs.getString(PreferenceBase.defaultText + "preferences.keyboardType", null);
		String locale = GameCatalog.defaultLocale;

		// Only an older "en" keyboard on a German or French default locale switches to QWERTY.
		if (keyboardType != null && locale != null && keyboardType.equals("en"))
		{
			if (locale.equals("de") || locale.equals("fr"))
			{
				prefs.putBoolean(PreferenceBase.defaultText + "preferences.useQwertyIfPossible", true);
			}
		}
	}

	@Override
	public void saveGame(StatusRecord crossword, Attempt attempt)
	{
		super.saveGame(crossword, attempt);
		CrosswordPuzzle game = (CrosswordPuzzle)crossword;

		prefs.putString(prefix + "currentGame.difficulty", Integer.toString(game.getLevel()));
		prefs.setBoolean(prefix + "currentGame.showAnswerAnagram", game.isAutoCheck2());
		// Stored zero-based to match getCurrentGame; the preferences key uses one-based values.
		prefs.putString(prefix + "currentGame.crosswordClueType", Integer.toString(game.getClueType().ordinal()));
		prefs.putString(prefix + "currentGame.selectedGenres", game.getNote());
		
		prefs.commit();
	}

	@Override
	public PuzzleConfig saveConfigPreferences(PuzzleConfig preferences)
	{
		super.saveConfigPreferences(preferences);
		// The generation type is always saved; the other fields are written only when
		// preferences.isValid() returns false, and the object is then cast to CrosswordPuzzle.
		prefs.putString(prefix + "preferences.gridGenerationType", Integer.toString(preferences.getLanguage().ordinal()));
		if (!preferences.isValid())
		{
			CrosswordPuzzle generatorConfig = (CrosswordPuzzle)preferences;

			prefs.putString(prefix + "preferences.difficulty", Integer.toString(preferences.getLevel()));
			prefs.putBoolean(prefix + "preferences.showAnswerAnagram", generatorConfig.isAutoCheck2());
			// Stored one-based, as getCrosswordClueType expects.
			prefs.putString(prefix + "preferences.crosswordClueType", Integer.toString(generatorConfig.getClueType().ordinal() + 1));
			prefs.setString(prefix + "preferences.selectedGenres", generatorConfig.getNote());		
		}
		prefs.commit();
		return preferences;
	}

	/**
	 * The crossword keeps its games in preferences, so there is no database to reset.
	 */
	@Override
	public void resetDatabases()
	{
	}

	@Override
	public SettingsPage getExtraView()
	{
		return screen;
	}
}
