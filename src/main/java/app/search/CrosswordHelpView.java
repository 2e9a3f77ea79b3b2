/*
 * Runs a word-puzzle search screen. The user types a letter pattern, and in some modes a clue or
 * letter set, on an on-screen keypad; the screen asks a SearchPresenter for matching words and
 * lists them with a status line of word lengths and match count. setupPuzzleView builds every
 * widget plus the portrait and landscape layouts, and must run before the screen is used;
 * onResumed re-reads changed settings. Each text change goes through refreshResults, which
 * normalises the input and either shows a hint or starts a search. The first page of results comes
 * back through onPuzzleLoaded and later pages through onPuzzleUpdated. The shared textLabel
 * measures and draws all text, so code that resizes it sets it back to textHeight afterwards.
 */
package app.search;

import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;

import dimension.DimensionIds;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.MatchDisplayMode;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.core.StringIds;

import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Key;
import app.graphics.Label;

import app.keyboard.TextFitter;

import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.keyboard2.KeyboardLayouts;

import app.layout.FlexLayout;
import app.layout.LayoutPanel;

import ui.list.ScrollList;

import app.lists.BasePuzzleScreen;
import app.lists.LanguageCodes;
import app.lists.PuzzleKind;
import app.lists.PuzzleList;
import app.lists.SavedPuzzle;
import app.lists.SavedPuzzleListener;
import app.lists.SolveResult;
import app.lists.SolverChange;
import app.lists.SolverMode;
import app.lists.WordStore;

import status.StatusCodes;


import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;

import app.settings.PreferenceBase;
import app.settings.PreferenceManager;

import app.shop.GameHud;
import app.shop.SettingsPage;

import keyboard.FocusCallback;
import keyboard.KeyboardRouter;
import keyboard.KeypadView;

import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ChoiceDialog;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.CornerStyle;
import ui.widgets.InfoLabel;
import ui.widgets.SelectionListener;
import ui.widgets.StyledLabel;
import ui.widgets.TextInputWidget;
import ui.widgets.TextListener;
import ui.widgets.ToggleButton;
import ui.widgets.ToggleChangedListener;
import ui.widgets.ToggleStateListener;
import ui.widgets.ToggleWidget;
import wiki.WikiPage;

import java.util.ArrayList;

/**
 * Toggle changes, keypad focus changes, presenter results and dictionary names all reach the
 * screen through the overridden callbacks below. Most of them end by calling AdRequestHelper to
 * invalidate the layout or begin a transition, so the view is redrawn.
 */
public class CrosswordHelpView extends BasePuzzleScreen implements ToggleChangedListener, FocusCallback, SavedPuzzleListener {
    private SearchPresenter presenter;
    private SearchPreferences searchPrefs;
    /**
     * Pixel height of one result row: the word-font setting times two, converted to pixels.
     * textHeight is half of it.
     */
    private int rowHeight;
    private int textHeight;
    /**
     * Width of the widest dictionary or language name at textHeight, counting from index 1 of each
     * array. It caps the subtitle column of the result list.
     */
    private int maxNameWidth;
    private PuzzleList puzzleList;
    /**
     * Length of each dash-separated word in the last normalised pattern, shown in the status row;
     * for example "ab-cde" gives {2, 3}.
     */
    private int[] wordLengths;
    private SettingsPage settingsPage;
    private TitledInputScreen extraFiltersScreen;
    /**
     * Keyboard-size setting as last applied, compared in onResumed so the keypad height is only
     * updated when it changes.
     */
    private int keypadColumns;
    /**
     * Keyboard type and uppercase setting as last applied to the keypad; onResumed resets the
     * layout when either one differs from the settings.
     */
    private String keyboardLayoutName;
    private boolean keyboardOption;
    private StatusRow statusRow;
    private int fontSize;
    private LayoutPanel landscapeContent;
    private FlexLayout optionsRow;
    private LayoutPanel inputRow;
    private FlexLayout sideOptions;
    private BaseScreen returnScreen;
    private ToggleButton wordTypesToggle;
    private ToggleButton phrasesToggle;
    private String[] dictionaryNames;
    private ToggleButton properNounsToggle;
    /**
     * Last result from the presenter, passed back to it by loadMore so the next page continues
     * that search.
     */
    private SolveResult lastResult;
    private ToggleButton abbreviationsToggle;
    /**
     * Pattern as it was last sent to the presenter, with spaces turned into '?' and the
     * dictionary's case applied; loadMore reuses it.
     */
    private String pattern;
    private ToggleButton fullDictionaryToggle;
    /**
     * Clue as last sent, trimmed and with runs of spaces collapsed to one; empty in modes that
     * take no clue.
     */
    private String clue;
    private ToggleButton extraFiltersToggle;
    LayoutPanel toolbarRow;
    private Button modeButton;
    LayoutPanel sidePanel;
    private ChoiceDialog modeChooser;
    private KeyboardRouter keyboardRouter;
    private KeypadView keypad;
    private String languageCode;
    /**
     * Keypad characters for the word modes (dictionary letters plus '-'); codewordKeys replaces
     * '-' with digits for codeword mode.
     */
    private ArrayList<Character> letterKeys;
    private ArrayList<Character> codewordKeys;
    private TextInputWidget patternInput;
    private TextInputWidget clueInput;
    private ToggleWidget orderToggle;
    private WordListView wordList;
    private StyledLabel filterSummary;
    /**
     * Matches shown in the list; cleared by each refreshResults, replaced by onPuzzleLoaded and
     * extended by onPuzzleUpdated.
     */
    private ArrayList<SavedPuzzle> results;
    private int resultCount;
    /**
     * When set, the list gets an extra last row holding the "more" button, and the status count is
     * followed by "+".
     */
    private boolean showMore;
    private MatchDisplayMode displayMode;
    /**
     * Raised while refreshResults writes a normalised pattern back into the input, so the
     * resulting text-change callback does not start another search.
     */
    private boolean updatingInput = false;
    /**
     * False until onRefresh runs; before that, refreshResults shows a loading message instead of
     * searching.
     */
    private boolean ready = false;
    private boolean twoColumns = false;
    /**
     * Match count shown in the status row; set to zero when the input is empty.
     */
    private int total = 0;
    private SearchSettingsScreen settingsScreen;
    private SavedPuzzleListener matchListener;
    private GameHud hud;
    private Label textLabel;
    private Button rowButton;
    private Button moreButton;
    private InfoLabel messageLabel;
    private FilterableThingList detailView;
    private PuzzleKind searchKind;
    /**
     * Eight screen units converted to pixels, used as the margin around row text and buttons.
     */
    private int padding;
    /**
     * Page size for each search, taken from the match-limit setting and refreshed in onResumed.
     */
    private int pageSize;
    private SolverMode columnMode;
    private StyledLabel hudLabel;

    /**
     * Creates only the widgets that need neither the presenter nor the preferences. The keypad,
     * inputs, list and layouts are created in setupPuzzleView, so that method must run before
     * anything touches them. Without a listener, the detail view reports selections back to this
     * screen.
     */
    public CrosswordHelpView(SearchSettingsScreen settingsScreen, GameHud hud, SavedPuzzleListener listener) {
        super("CrosswordHelp", settingsScreen, false);
        this.settingsScreen = settingsScreen;
        this.matchListener = listener;
        this.hud = hud;
        this.textLabel = GlobalContext.platform.createLabel();
        // Rows and the status line draw from the text's left edge at the row's vertical middle.
        this.textLabel.setAlignment(Alignment.LEFT);
        this.textLabel.setVerticalAlignment(Alignment.CENTER);
        this.textLabel.setColor(ColorPalette.colorBlack);
        this.rowButton = new Button(this);
        this.rowButton.setCornerStyle(CornerStyle.EDGED);
        this.rowButton.setTextColor(ColorPalette.colorWhite);
        // Compact "more" button, placed in the extra last row of the list when showMore is set.
        this.moreButton = new Button(this, DimensionIds.MORE);
        this.moreButton.setCompact(true);
        this.messageLabel = new InfoLabel(this);
        this.messageLabel.setWordWrap(false);
        this.messageLabel.setTextResId(StatusCodes.CROSSWORD_HINT);
        // Selections in the detail view go to the given listener, or to this screen when none is
        // given.
        this.detailView = new FilterableThingList(this, settingsScreen, listener == null ? this : listener);
        this.searchKind = PuzzleKind.CROSSWORD;
        this.padding = GlobalContext.platform.getScreenMetrics().toPixelsX(8);
        // Page size and column mode start from the settings and are read again in onResumed after
        // the settings change.
        this.pageSize = settingsScreen.getMatchLimit();
        this.columnMode = settingsScreen.getColumnMode();
        // The hud label is only created with a hud, matching setupPuzzleView, which only adds it
        // to the panes in that case.
        if (hud != null) {
            this.hudLabel = new StyledLabel(this);
            this.hudLabel.setAutoFit(true);
        }
        // Sets rowHeight and textHeight. measureNames returns at once here because dictionaryNames
        // is still null.
        updateTextSizes();
    }

    /**
     * Leaves maxNameWidth unchanged while no dictionary names are known. Otherwise it measures
     * every name from index 1 on in both arrays and keeps the largest width. For example, names
     * {n0, "Nouns", "Places"} measure only "Nouns" and "Places". It leaves textLabel at
     * textHeight, the size the list expects.
     */
    private void measureNames() {
        if (this.dictionaryNames == null) {
            return;
        }
        this.maxNameWidth = 0;
        this.textLabel.setTextSize(this.textHeight);
        for (int i = 1; i < this.dictionaryNames.length; i++) {
            this.maxNameWidth = Math.max(this.textLabel.measureWidth(this.dictionaryNames[i]), this.maxNameWidth);
        }
        String[] nameList = this.settingsScreen.getLanguageNames();
        if (nameList != null) {
            for (int i = 1; i < nameList.length; i++) {
                this.maxNameWidth = Math.max(this.textLabel.measureWidth(nameList[i]), this.maxNameWidth);
            }
        }
    }

    /**
     * Builds the two keypad character sets from the current dictionary; applyMode picks between
     * them. It runs at setup and again when onResumed sees a language change, so the keypad
     * follows the dictionary's alphabet.
     */
    private void loadKeySets() {
        this.letterKeys = AppContext.getInstance().getDictionary().getLetterList();
        this.letterKeys.add('-');
        this.codewordKeys = AppContext.getInstance().getDictionary().getLetterList();
        // codeword puzzles also accept the digits 1 to 9
        for (int i = 0; i < 9; i++) {
            this.codewordKeys.add(Character.valueOf((char) (i + 49)));
        }
    }

    /**
     * Uses the label's touchable flag as its visibility: the label is shown only for a non-empty
     * summary. The old text stays in the label while it is hidden. The layout is only invalidated
     * when visibility flips, because that changes row heights; a text change alone needs no
     * relayout.
     */
    private void updateFilterSummary() {
        this.searchPrefs.updateSummary();
        String summary = this.searchPrefs.getSummary();
        boolean wasVisible = this.filterSummary.isTouchable();
        if (summary != null && summary.length() > 0) {
            this.filterSummary.setTouchable(true);
            this.filterSummary.setText(summary);
        } else {
            this.filterSummary.setTouchable(false);
        }
        if (wasVisible != this.filterSummary.isTouchable()) {
            AdRequestHelper.instance.invalidateIfOwned(this);
        }
    }

    /**
     * Keypad size passed to the panels: four times the keyboard-size setting, so a setting of 10
     * gives 40.
     */
    private int keypadHeight() {
        return this.settingsScreen.getKeyboardSize() * 4;
    }

    /**
     * Localised name of the current search kind, shown on the mode button after the "Mode: "
     * prefix.
     */
    private String getModeLabel() {
        switch (this.searchKind) {
            case CROSSWORD:
                return GlobalContext.platform.getString(StatusCodes.CROSSWORD);
            case CLUE:
                return GlobalContext.platform.getString(StatusCodes.CLUE);
            case ANAGRAM:
                return GlobalContext.platform.getString(StatusCodes.ANAGRAM);
            case CODEWORD:
                return GlobalContext.platform.getString(StatusCodes.CODEWORD);
            case CRYPTIC:
                return GlobalContext.platform.getString(StatusCodes.CRYPTIC);
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Runs the same search again with lastResult attached so the presenter can continue it. The
     * new page comes back through onPuzzleUpdated, which appends it to the results rather than
     * replacing them.
     */
    private void loadMore() {
        this.presenter.onAdvancedSearch(this.appInfo.code, AppContext.getLanguage(), GameCatalog.sortOrder, this.pattern, this.clue, this.pageSize, this.searchPrefs.getWordRank(), this.searchPrefs.getSettings(), this.lastResult);
    }

    /**
     * Sets up the inputs and keypad for the current search kind. Each case decides whether the
     * clue input is enabled, its hint and the keypad characters. The index given to the mode
     * chooser matches the label order in createModeChooser, from crossword at 0 to cryptic at 4,
     * or -1 for any other kind. The order toggle is disabled first and enabled again only in
     * cryptic mode.
     */
    private void applyMode() {
        int index = 0;
        this.orderToggle.setTouchable(false);
        switch (this.searchKind) {
            case CROSSWORD:
                this.clueInput.setTouchable(false);
                this.keypad.setChars(this.letterKeys);
                break;
            case CLUE:
                this.clueInput.setTouchable(true);
                this.clueInput.setHint(GlobalContext.platform.getString(StatusCodes.CLUE_INPUT_HINT));
                this.keypad.setChars(this.letterKeys);
                index = 1;
                break;
            case ANAGRAM:
                this.clueInput.setTouchable(false);
                this.keypad.setChars(this.letterKeys);
                index = 2;
                break;
            case CODEWORD:
                this.clueInput.setTouchable(true);
                this.clueInput.setHint(GlobalContext.platform.getString(StatusCodes.CODEWORD_INPUT_HINT));
                this.keypad.setChars(this.codewordKeys);
                index = 3;
                break;
            case CRYPTIC:
                this.clueInput.setTouchable(true);
                // In cryptic mode the hint follows the order toggle, the same choice onToggle
                // makes when the toggle flips.
                this.clueInput.setHint(GlobalContext.platform.getString(this.orderToggle.isToggled() ? StatusCodes.ORDERED_INPUT_HINT : StatusCodes.UNORDERED_INPUT_HINT));
                this.orderToggle.setTouchable(true);
                this.keypad.setChars(this.letterKeys);
                index = 4;
                break;
            default:
                index = -1;
                break;
        }
        String modeLabel = GlobalContext.platform.getString(StringIds.MODE) + ": " + getModeLabel();
        this.modeButton.setText(modeLabel);
        this.modeChooser.setSelectedIndex(index);
        // move the keypad focus back to the pattern when the focused clue input was hidden
        if (this.keypad.isTouchable() && this.clueInput.isFocused() && !this.clueInput.isTouchable()) {
            this.keyboardRouter.attach(this.patternInput);
        }
        // In clue mode the special key types a space, which refreshResults keeps in the clue.
        // Other modes type '?', the same wildcard that spaces in the pattern are turned into.
        if (this.searchKind == PuzzleKind.CLUE) {
            this.keypad.setSpecialChar(' ');
        } else {
            this.keypad.setSpecialChar('?');
        }
        // The filter summary depends on the search kind, so it is refreshed after every mode
        // change.
        updateFilterSummary();
    }

    /**
     * Derives the text metrics from the word-font setting. The row is twice the setting in screen
     * units, converted to pixels, and the text is half the row. For example, a 30-pixel row gives
     * 15-pixel text. The names are measured again because their widths depend on the new text
     * size.
     */
    private void updateTextSizes() {
        int setting = this.settingsScreen.getWordFontSize();
        this.rowHeight = GlobalContext.platform.getScreenMetrics().toPixelsX(setting * 2);
        this.textHeight = (int) Math.ceil(this.rowHeight / 2);
        measureNames();
    }

    /**
     * Shows a one-off notice through AdRequestHelper; used for the codeword dash warning.
     */
    private void showMessage(int messageId) {
        AdRequestHelper.instance.showNoticeById(messageId);
    }

    /**
     * Marks the screen ready and asks the presenter for the current settings. With resetLanguage,
     * it first stores "99" under the selected-language preference and clears the inputs. Searches
     * that refreshResults skipped while the screen was not ready are run here, except in
     * SHOW_MATCHES mode.
     */
    @Override
    public void onRefresh(boolean resetLanguage, boolean changed) {
        if (resetLanguage) {
            PreferenceManager.getInstance().getDefaultPrefs().putString(PreferenceBase.getDefaultText() + "preferences.selectedLanguage", "99");
            resetInputs();
        }
        this.ready = true;
        this.presenter.onSettingsChanged(this.appInfo.code, AppContext.getLanguage());
        // The kind names that size the subtitle column are asked for in the "CH" app and for the
        // matches panel, whose crossword hands them on (CrosswordScreen.onWordsFound).
        if (GameCatalog.getCurrentApp().code.equals("CH") || this.displayMode == MatchDisplayMode.SHOW_MATCHES) {
            this.presenter.onWordAdded(GameCatalog.getCurrentApp().code, AppContext.getLanguage());
        }
        updateFilterSummary();
        // In SHOW_MATCHES mode the search is left to the code that opened the screen, so no search
        // runs here.
        if (this.displayMode != MatchDisplayMode.SHOW_MATCHES) {
            refreshResults(true, 0);
            AdRequestHelper.instance.beginTransition();
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
    }

    /**
     * Does its main work only when the settings screen reports a change. It rebuilds the
     * extra-filter screen when the language differs, updates the keypad size and layout, the input
     * row height, text sizes, page size and column mode, clears the changed flag and searches
     * again. The key sets are then reloaded if the dictionary language changed, before applyMode
     * installs the keys and hints; applyMode runs on every resume.
     */
    @Override
    public void onResumed() {
        super.onResumed();
        if (this.settingsScreen.hasChanged()) {
            System.out.println("Settings Changed");
            if (!LanguageManager.getInstance().getCurrentLanguage().equals(this.settingsScreen.getUserId())) {
                TitledInputScreen screen = this.extraFiltersScreen = new TitledInputScreen("ExtraFilters", this);
                this.settingsPage = new SettingsPage(screen, this.settingsScreen.createPage(this.puzzleList));
                this.extraFiltersScreen.setTitleSize(StatusCodes.EXTRA_FILTERS_TITLE);
                this.extraFiltersScreen.setContent(this.settingsPage);
                this.settingsPage.setScreen(this.extraFiltersScreen);
                measureNames();
            }
            // The keypad sits in both the portrait pane and the landscape content, so both panels
            // get the new height.
            if (this.keypadColumns != this.settingsScreen.getKeyboardSize()) {
                this.keypadColumns = this.settingsScreen.getKeyboardSize();
                int height = keypadHeight();
                this.portraitPane.updateChildValue(this.keypad, height, 1);
                this.landscapeContent.updateChildValue(this.keypad, height, 1);
                AdRequestHelper.instance.invalidateIfOwned(this);
            }
            String layoutName = this.settingsScreen.getKeyboardType();
            if (!this.keyboardLayoutName.equals(layoutName) || this.keyboardOption != this.settingsScreen.isUppercase()) {
                this.keyboardLayoutName = layoutName;
                this.keyboardOption = this.settingsScreen.isUppercase();
                // "AtoZ" clears the layout so the keypad uses its own order; any other name
                // selects a language layout.
                if (layoutName.equals("AtoZ")) {
                    this.keypad.setLayout(null);
                } else {
                    this.keypad.setLayout(KeyboardLayouts.forLanguage(layoutName));
                }
            }
            // The input row is twice the font setting tall in both panes, matching how
            // setupPuzzleView first added it.
            if (this.fontSize != this.settingsScreen.getWordFontSize()) {
                int size = this.fontSize = this.settingsScreen.getWordFontSize();
                this.portraitPane.updateChildValue(this.inputRow, size * 2, 2);
                this.landscapeContent.updateChildValue(this.inputRow, this.fontSize * 2, 2);
                AdRequestHelper.instance.invalidateIfOwned(this);
            }
            this.patternInput.setHint(GlobalContext.platform.getString(StatusCodes.PATTERN_INPUT_HINT));
            this.searchPrefs.refresh();
            this.extraFiltersToggle.setSelected(this.searchPrefs.getSettings().isFiltered());
            updateTextSizes();
            this.pageSize = this.settingsScreen.getMatchLimit();
            SolverMode mode;
            // With a hud the column mode is forced to Smart, ignoring the setting.
            if (this.hud != null) {
                mode = SolverMode.Smart;
            } else {
                mode = this.settingsScreen.getColumnMode();
            }
            this.columnMode = mode;
            setColumnMode(mode);
            // The column choice is recomputed before the new search clears and refills the
            // results.
            this.twoColumns = this.wordList.useTwoColumns();
            this.settingsScreen.setChanged(false);
            refreshResults(true, 0);
        }
        if (!this.languageCode.equals(AppContext.getLanguage())) {
            this.languageCode = AppContext.getLanguage();
            loadKeySets();
        }
        applyMode();
    }

    /**
     * Needs a network: without one it shows a notice and stops. Otherwise it opens the wiki page
     * in its loading state, sets the calling screen as its parent and passes the word with the
     * current language to savePuzzle.
     */
    @Override
    public void onItemSelected(BaseScreen screen, String word) {
        if (!GlobalContext.platform.isNetworkAvailable()) {
            AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.NO_NETWORK));
            return;
        }
        WikiPage saveManager = getSaveManager();
        saveManager.clearTitle();
        saveManager.showLoading();
        AdRequestHelper.instance.switchScreen(saveManager);
        saveManager.setParentScreen(screen);
        savePuzzle(word, false, AppContext.getLanguage(), null);
    }

    /**
     * Only clears the inputs and restores default settings in DIRECT mode; in SHOW_MATCHES mode
     * the inputs come from the opening screen.
     */
    public void resetInputs() {
        if (this.displayMode == MatchDisplayMode.DIRECT) {
            this.patternInput.setText("");
            this.clueInput.setText("");
            this.settingsScreen.resetDefaults();
        }
    }

    /**
     * Builds a new extra-filters screen and its settings page from the current puzzle list, and
     * attaches the preferences to that list. setFilter and setDictionaryNames only call it when
     * both the list and the names are present.
     */
    public void reloadExtraFilters() {
        this.extraFiltersScreen = new TitledInputScreen("ExtraFilters", this);
        this.extraFiltersScreen.setTitleSize(StatusCodes.EXTRA_FILTERS_TITLE);
        this.searchPrefs.attach(this.puzzleList);
        SettingsPage page = this.settingsPage = new SettingsPage(this.extraFiltersScreen, this.settingsScreen.createPage(this.puzzleList));
        this.extraFiltersScreen.setContent(page);
        this.settingsPage.setScreen(this.extraFiltersScreen);
        updateFilterSummary();
        measureNames();
    }

    /**
     * Only the order toggle is handled here. Its state becomes the settings' caseSensitive flag,
     * the clue hint switches between ordered and unordered, and the search runs again with the new
     * setting.
     */
    @Override
    public void onToggle(ToggleStateListener source, boolean selected) {
        if (source == this.orderToggle) {
            this.searchPrefs.getSettings().caseSensitive = this.orderToggle.isToggled();
            this.clueInput.setHint(GlobalContext.platform.getString(this.orderToggle.isToggled() ? StatusCodes.ORDERED_INPUT_HINT : StatusCodes.UNORDERED_INPUT_HINT));
            refreshResults(true, 0);
        }
    }

    /**
     * The word list the presenter delivers becomes the source for the extra filters.
     */
    @Override
    public void onWordListReady(PuzzleList list) {
        setFilter(list);
    }

    /**
     * The label order here fixes the indexes applyMode selects, from crossword at 0 to cryptic at
     * 4. On selection, the label's resource ID is mapped back to a kind; an unknown ID keeps the
     * current kind. The kind is then stored in the preferences, the inputs are set up again, the
     * overlay is closed, and the search and summary are refreshed.
     */
    public void createModeChooser() {
        int[] labels = {StatusCodes.CROSSWORD, StatusCodes.CLUE, StatusCodes.ANAGRAM, StatusCodes.CODEWORD, StatusCodes.CRYPTIC};
        this.modeChooser = new ChoiceDialog(this, labels, null);
        SelectionListener listener = new SelectionListener() {
            @Override
            public void onSelect(int index) {
                int typeId = CrosswordHelpView.this.modeChooser.getItemResId(index);
                if (typeId == StatusCodes.CROSSWORD) {
                    CrosswordHelpView.this.searchKind = PuzzleKind.CROSSWORD;
                } else if (typeId == StatusCodes.CLUE) {
                    CrosswordHelpView.this.searchKind = PuzzleKind.CLUE;
                } else if (typeId == StatusCodes.ANAGRAM) {
                    CrosswordHelpView.this.searchKind = PuzzleKind.ANAGRAM;
                } else if (typeId == StatusCodes.CODEWORD) {
                    CrosswordHelpView.this.searchKind = PuzzleKind.CODEWORD;
                } else if (typeId == StatusCodes.CRYPTIC) {
                    CrosswordHelpView.this.searchKind = PuzzleKind.CRYPTIC;
                }
                CrosswordHelpView.this.searchPrefs.setSearchMode(CrosswordHelpView.this.searchKind, true);
                CrosswordHelpView.this.applyMode();
                AdRequestHelper.instance.setOverlay(null);
                AdRequestHelper.instance.invalidateIfOwned(CrosswordHelpView.this);
                CrosswordHelpView.this.refreshResults(true, 0);
                CrosswordHelpView.this.updateFilterSummary();
            }
        };
        this.modeChooser.setListener(listener);
        // The chooser is anchored to the mode button, whose click listener opens it as an overlay.
        this.modeChooser.setAnchor(this.modeButton);
        this.modeChooser.setLayoutMode(2);
    }

    /**
     * When AppState.isDirty is set, text sizes and the heights of the status and input rows are
     * recomputed before the base class lays out the panes. On Swing, the toolbar buttons and the
     * toolbar row take the platform's top-panel height.
     */
    @Override
    public void setSize(int width, int height) {
        if (AppState.isDirty) {
            updateTextSizes();
            this.portraitPane.updateChildValue(this.statusRow, statusRowHeight(), 2);
            this.landscapeContent.updateChildValue(this.statusRow, statusRowHeight(), 2);
            int size = this.fontSize = this.settingsScreen.getWordFontSize();
            this.portraitPane.updateChildValue(this.inputRow, size * 2, 2);
            this.landscapeContent.updateChildValue(this.inputRow, this.fontSize * 2, 2);
        }
        if (GlobalContext.platform.getPlatform() == Platform.SWING) {
            int barHeight = GlobalContext.platform.getScreenMetrics().getTopPanelHeight();
            this.toolbarRow.updateChildValue(this.backButton, barHeight, 2);
            this.toolbarRow.updateChildValue(getMenuBackground(), barHeight, 2);
            this.sidePanel.updateChildValue(this.toolbarRow, barHeight, 2);
        }
        this.modeButton.setCompact(isCompact());
        super.setSize(width, height);
    }

    /**
     * Builds the top bar used in portrait when there is no hud: the back button, the mode button
     * filling the space between, then the menu. Items are 6 pixels shorter than the top panel, so
     * a 48-pixel panel gives 42-pixel items. The menu panel opens below it.
     */
    public LayoutPanel createTopLayout() {
        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
        LayoutPanel content = new LayoutPanel(this, false);
        content.setGap(metrics.toPixelsY(3));
        content.setPaddingStart(metrics.toPixelsY(2));
        content.setPaddingEnd(metrics.toPixelsY(2));
        content.setBackgroundColor(ColorPalette.colorWhite);
        int panelHeight = metrics.getTopPanelHeight();
        int itemHeight = panelHeight - 6;
        content.addChild(this.backButton, itemHeight, 2);
        content.addChild(this.modeButton, 100, 1);
        content.addChild(getMenuBackground(), itemHeight, 2);
        getMenuPanel().setAnchorPosition(Alignment.BOTTOM);
        return content;
    }

    /**
     * Replaces the results with the first page of a new search. showMore is set when the page is
     * full, except in clue mode; with a page size of 100 and 100 matches, the list gets a "more"
     * row and the count reads "100+". The list scrolls to the top, and the column choice is
     * recomputed from the new titles.
     */
    @Override
    public void onPuzzleLoaded(SolveResult result) {
        this.lastResult = result;
        this.total = (this.results = result.page).size();
        this.resultCount = this.results.size();
        this.showMore = this.results.size() >= this.pageSize && this.searchKind != PuzzleKind.CLUE;
        this.twoColumns = this.wordList.useTwoColumns();
        this.wordList.scrollToTop();
        // With no matches, the message label replaces the list and shows the no-results text.
        if (this.results.size() == 0) {
            StringBuffer buffer = new StringBuffer(GlobalContext.platform.getString(DimensionIds.NO_RESULTS));
            // A suggestion is appended only when filters are active; without one the line ends
            // in a full stop. The full-dictionary hint applies only when that toggle is off and
            // the catalog variant is 1; otherwise the user is told to use fewer filters.
            if (this.searchPrefs.getSettings().isRestricted()) {
                buffer.append(", ");
                if (!this.searchPrefs.isRareEnabled() && GameCatalog.getCurrentApp().edition == 1) {
                    buffer.append(GlobalContext.platform.getString(StatusCodes.TRY_FULL_DICTIONARY));
                } else {
                    buffer.append(GlobalContext.platform.getString(StatusCodes.TRY_FEWER_FILTERS));
                }
            } else {
                buffer.append('.');
            }
            this.messageLabel.setText(buffer.toString());
            // Swapping the list for the message changes what the panes contain, so the layout is
            // invalidated. If the message is already showing, a transition redraw is enough.
            if (!this.messageLabel.isTouchable()) {
                this.messageLabel.setTouchable(true);
                this.wordList.setTouchable(false);
                AdRequestHelper.instance.invalidateIfOwned(this);
                return;
            }
            AdRequestHelper.instance.beginTransition();
            return;
        }
        // The same swap in reverse: the list comes back when a search finds matches after an empty
        // or hint state.
        if (!this.wordList.isTouchable()) {
            this.messageLabel.setTouchable(false);
            this.wordList.setTouchable(true);
            AdRequestHelper.instance.invalidateIfOwned(this);
            return;
        }
        AdRequestHelper.instance.beginTransition();
    }

    @Override
    public void onSavedPuzzleSelected(SavedPuzzle puzzle) {
    }

    /**
     * Status row height passed to the panels: 40 on large tablets, 25 on other screens.
     */
    public int statusRowHeight() {
        return GlobalContext.platform.getScreenMetrics().screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 40 : 25;
    }

    /**
     * Reads both inputs, normalises them and works out the word lengths. It then shows a hint
     * while the relevant input is empty, or a loading message before onRefresh, or else starts a
     * search. searchDictionary is false while the user is typing, and then no search runs even
     * though the old results are cleared. startRow is passed through to the presenter unchanged.
     */
    public void refreshResults(boolean searchDictionary, int startRow) {
        // The pattern input is being rewritten by the posted runnable below, so this call comes
        // from that write and is ignored.
        if (this.updatingInput) {
            return;
        }
        PuzzleKind kind = this.searchKind;
        boolean hasClue = kind == PuzzleKind.CODEWORD || kind == PuzzleKind.CRYPTIC || kind == PuzzleKind.CLUE;
        this.pattern = this.patternInput.getText();
        String clueText;
        // Only clue, codeword and cryptic modes read the clue input; the other modes search with
        // an empty clue.
        if (hasClue) {
            clueText = AppContext.getInstance().getDictionary().applyCase(this.clueInput.getText());
        } else {
            clueText = "";
        }
        this.clue = clueText;
        // Trims the clue and collapses runs of spaces, so " big  cat " becomes "big cat".
        if (clueText.contains(" ")) {
            this.clue = this.clue.trim();
            while (this.clue.contains("  ")) {
                this.clue = this.clue.replace("  ", " ");
            }
        }
        this.results.clear();
        this.resultCount = 0;
        this.showMore = false;
        // Spaces in the pattern stand for unknown letters and become '?'; filter is the same text
        // in the dictionary's case.
        String key = this.pattern.replace(' ', '?');
        String filter = AppContext.getInstance().getDictionary().applyCase(key);
        // Codeword patterns cannot hold word breaks, so dashes are dropped from both forms and the
        // user is warned.
        if (this.pattern.contains("-") && this.searchKind == PuzzleKind.CODEWORD) {
            showMessage(StatusCodes.CODEWORD_DASH_WARNING);
            key = key.replaceAll("\\-", "");
            filter = filter.replaceAll("\\-", "");
        }
        // When normalising changed the pattern, the cleaned text is written back to the input on
        // the main thread. updatingInput is raised around the write so the text listener does not
        // search again, and the cursor is clamped to the new length. For example, "a b" with the
        // cursor at 3 becomes "a?b" with the cursor still at 3.
        if (!key.equals(this.pattern)) {
            final String filterText = key;
            GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
                @Override
                public void run() {
                    int cursor = CrosswordHelpView.this.patternInput.getCursorPosition();
                    CrosswordHelpView.this.updatingInput = true;
                    CrosswordHelpView.this.patternInput.setText(filterText);
                    CrosswordHelpView.this.updatingInput = false;
                    int position = cursor > filterText.length() ? filterText.length() : cursor;
                    CrosswordHelpView.this.patternInput.setCursorPosition(position);
                }
            });
        }
        // a dash separates the words of a phrase; collect the length of each word
        if (filter.contains("-")) {
            int cursor = 0;
            int parts = 1;
            while (true) {
                cursor = filter.indexOf("-", cursor);
                if (cursor == -1) {
                    this.wordLengths = new int[parts];
                    int start = 0;
                    for (int part = 0; part < parts; part++) {
                        int end;
                        if (part < parts - 1) {
                            end = filter.indexOf("-", start);
                        } else {
                            end = filter.length();
                        }
                        if ((this.wordLengths[part] = end - start) == 0) {
                            searchDictionary = false;
                        }
                        start = end + 1;
                    }
                    break;
                }
                parts++;
                cursor++;
            }
        } else {
            this.wordLengths = new int[1];
            this.wordLengths[0] = filter.length();
        }
        // The && parts bind first: without a search, a hint shows when the pattern is empty in any
        // non-clue mode, or when the clue is empty in clue mode.
        if (this.searchKind != PuzzleKind.CLUE && this.pattern.length() < 1 || this.searchKind == PuzzleKind.CLUE && this.clue.length() < 1) {
            this.total = 0;
            switch (this.searchKind) {
                case CROSSWORD:
                    this.messageLabel.setTextResId(StatusCodes.CROSSWORD_HINT);
                    break;
                case CLUE:
                    this.messageLabel.setTextResId(StatusCodes.CLUE_HINT);
                    break;
                case ANAGRAM:
                    this.messageLabel.setTextResId(StatusCodes.ANAGRAM_HINT);
                    break;
                case CODEWORD:
                    this.messageLabel.setTextResId(StatusCodes.CODEWORD_HINT);
                    break;
                case CRYPTIC:
                    this.messageLabel.setTextResId(StatusCodes.CRYPTIC_HINT);
                    break;
                default:
                    break;
            }
            // Switching from list to message changes the panes' contents and needs a relayout;
            // otherwise the new hint text only needs a redraw.
            if (!this.messageLabel.isTouchable()) {
                this.messageLabel.setTouchable(true);
                this.wordList.setTouchable(false);
                AdRequestHelper.instance.invalidateIfOwned(this);
                return;
            }
            AdRequestHelper.instance.beginTransition();
            return;
        }
        // Results requested before onRefresh marks the screen ready show a loading message;
        // onRefresh then runs the search.
        if (!this.ready) {
            this.messageLabel.setTextResId(StatusCodes.LOADING);
            if (!this.messageLabel.isTouchable()) {
                this.messageLabel.setTouchable(true);
                this.wordList.setTouchable(false);
                AdRequestHelper.instance.invalidateIfOwned(this);
            }
            return;
        }
        // The normalised filter replaces pattern, so loadMore repeats exactly what was searched.
        // Without a search, the screen is only redrawn: the results were cleared above, and the
        // status row shows the new lengths.
        if (searchDictionary) {
            this.pattern = filter;
            this.presenter.onSearch(this.appInfo.code, AppContext.getLanguage(), startRow, this.pattern, this.clue, this.pageSize, this.searchPrefs.getWordRank(), this.searchPrefs.getSettings());
        } else {
            AdRequestHelper.instance.handleScreenChange(this);
        }
    }

    /**
     * One-time setup: prepares settings, language and preferences, then builds the keypad, inputs,
     * toggles, list and both pane layouts. With edition 1, settings are loaded the first time;
     * otherwise they are migrated. When no dictionary exists yet, the language falls back to "en".
     * A hud selects SHOW_MATCHES mode, and with it read-only inputs and fewer option buttons.
     */
    public void setupPuzzleView(SearchPresenter presenter, WordStore store, int variant) {
        super.setupPuzzle(presenter, store, variant, this.appInfo.edition == 1);
        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
        if (this.appInfo.edition == 1 && !this.settingsScreen.isLoaded()) {
            this.settingsScreen.load();
        } else {
            this.settingsScreen.migrateSettings();
        }
        Dictionary dictionary = AppContext.getInstance().getDictionary();
        if (dictionary == null) {
            this.languageCode = "en";
            AppContext.getInstance().setLanguage(this.languageCode);
        } else {
            this.languageCode = dictionary.getLanguageCode();
        }
        this.presenter = presenter;
        // The preferences are created here and hold the last search mode, which becomes the
        // starting kind.
        this.searchKind = (this.searchPrefs = new SearchPreferences()).getSearchMode();
        this.detailView.setHandler(presenter);
        presenter.setListener(this.detailView);
        this.displayMode = this.hud != null ? MatchDisplayMode.SHOW_MATCHES : MatchDisplayMode.DIRECT;
        this.results = new ArrayList<>();
        loadKeySets();
        (this.keypad = new KeypadView(this)).setChars(this.letterKeys);
        this.keypad.setBackgroundColor(ColorPalette.colorLightGray);
        this.keypad.setTouchable(false);
        this.keyboardLayoutName = this.settingsScreen.getKeyboardType();
        this.keyboardOption = this.settingsScreen.isUppercase();
        // As in onResumed, "AtoZ" keeps the keypad's own order; other names load a language
        // layout.
        if (!this.keyboardLayoutName.equals("AtoZ")) {
            this.keypad.setLayout(KeyboardLayouts.forLanguage(this.keyboardLayoutName));
        }
        // The router takes the keypad's key presses and passes them to whichever input it is
        // attached to; applyMode reattaches it to the pattern when the clue input is disabled.
        KeyboardRouter router = this.keyboardRouter = new KeyboardRouter(this);
        this.keypad.setListener(router);
        (this.patternInput = new TextInputWidget(this, this.keyboardRouter)).setMaxLength(300);
        this.patternInput.setTouchable(true);
        this.patternInput.setHint(GlobalContext.platform.getString(StatusCodes.PATTERN_INPUT_HINT));
        // While typing is true, refreshResults runs without a search and only updates the lengths
        // and hint; a change with typing false also searches.
        this.patternInput.setTextListener(new TextListener() {
            @Override
            public void onTextChanged(String text, boolean typing) {
                CrosswordHelpView.this.refreshResults(!typing, 0);
            }
        });
        (this.clueInput = new TextInputWidget(this, this.keyboardRouter)).setTouchable(false);
        this.clueInput.setMaxLength(500);
        this.clueInput.setTextListener(new TextListener() {
            @Override
            public void onTextChanged(String text, boolean typing) {
                CrosswordHelpView.this.refreshResults(!typing, 0);
            }
        });
        (this.orderToggle = new ToggleWidget(this, "crosswordhelp/ordered.png", "crosswordhelp/unordered.png", this)).setTouchable(false);
        (this.inputRow = new LayoutPanel(this, false)).setBackgroundColor(ColorPalette.colorWhite);
        this.inputRow.addChild(this.patternInput, 50, 1);
        this.inputRow.addChild(this.orderToggle, 20, 2);
        this.inputRow.addChild(this.clueInput, 50, 1);
        this.inputRow.setPaddingStart(this.padding / 2);
        this.inputRow.setPaddingEnd(this.padding / 2);
        this.statusRow = new StatusRow(this);
        (this.filterSummary = new StyledLabel(this)).setTouchable(false);
        this.filterSummary.setAutoFit(true);
        // Each category toggle stores its state in the preferences, refreshes the filter summary
        // and searches again with the changed categories.
        this.wordTypesToggle = new ToggleButton(this.optionsRow, StringIds.WORD_TYPES, new ToggleChangedListener() {
            @Override
            public void onToggle(ToggleStateListener source, boolean selected) {
                CrosswordHelpView.this.searchPrefs.setStandardEnabled(selected);
                CrosswordHelpView.this.updateFilterSummary();
                CrosswordHelpView.this.refreshResults(true, 0);
            }
        });
        this.phrasesToggle = new ToggleButton(this.optionsRow, DimensionIds.PHRASES, new ToggleChangedListener() {
            @Override
            public void onToggle(ToggleStateListener source, boolean selected) {
                CrosswordHelpView.this.searchPrefs.setPeopleEnabled(selected);
                CrosswordHelpView.this.updateFilterSummary();
                CrosswordHelpView.this.refreshResults(true, 0);
            }
        });
        this.properNounsToggle = new ToggleButton(this.optionsRow, DimensionIds.PROPER_NOUNS, new ToggleChangedListener() {
            @Override
            public void onToggle(ToggleStateListener source, boolean selected) {
                CrosswordHelpView.this.searchPrefs.setPlacesEnabled(selected);
                CrosswordHelpView.this.updateFilterSummary();
                CrosswordHelpView.this.refreshResults(true, 0);
            }
        });
        this.abbreviationsToggle = new ToggleButton(this.optionsRow, StringIds.ABBREVIATIONS, new ToggleChangedListener() {
            @Override
            public void onToggle(ToggleStateListener source, boolean selected) {
                CrosswordHelpView.this.searchPrefs.setOtherEnabled(selected);
                CrosswordHelpView.this.updateFilterSummary();
                CrosswordHelpView.this.refreshResults(true, 0);
            }
        });
        // The full-dictionary toggle stores its state and searches again; it is the only toggle
        // here whose handler does not refresh the summary.
        this.fullDictionaryToggle = new ToggleButton(this.optionsRow, StatusCodes.FULL_DICTIONARY, new ToggleChangedListener() {
            @Override
            public void onToggle(ToggleStateListener source, boolean selected) {
                CrosswordHelpView.this.searchPrefs.setRareEnabled(selected);
                CrosswordHelpView.this.refreshResults(true, 0);
            }
        });
        (this.extraFiltersToggle = new ToggleButton(this.extraFiltersToggle, StringIds.EXTRA_FILTERS, new ToggleChangedListener() {
            @Override
            public void onToggle(ToggleStateListener source, boolean selected) {
                CrosswordHelpView.this.extraFiltersToggle.setSelected(!selected);
                if (CrosswordHelpView.this.puzzleList != null && CrosswordHelpView.this.extraFiltersScreen != null) {
                    AdRequestHelper.instance.switchScreen(CrosswordHelpView.this.extraFiltersScreen);
                }
            }
        })).setSelected(this.searchPrefs.getSettings().isFiltered());
        // SHOW_MATCHES mode shows only the four category toggles. Tablets add full-dictionary and
        // extra-filter buttons; phones add only full-dictionary and reach extra filters through
        // the menu item from addMenuItems.
        Button[] optionButtons = this.displayMode == MatchDisplayMode.SHOW_MATCHES
                ? new Button[]{this.wordTypesToggle, this.phrasesToggle, this.properNounsToggle, this.abbreviationsToggle}
                : metrics.isTablet()
                ? new Button[]{this.wordTypesToggle, this.phrasesToggle, this.properNounsToggle, this.abbreviationsToggle, this.fullDictionaryToggle, this.extraFiltersToggle}
                : new Button[]{this.wordTypesToggle, this.phrasesToggle, this.properNounsToggle, this.abbreviationsToggle, this.fullDictionaryToggle};
        (this.optionsRow = new FlexLayout(this, optionButtons)).setBackgroundColor(ColorPalette.colorWhite);
        this.optionsRow.setAutoSize(false);
        this.modeButton = new Button(this, "", new ClickListener() {
            @Override
            public void onClick(AbstractButton button) {
                AdRequestHelper.instance.setOverlay(CrosswordHelpView.this.modeChooser);
            }
        });
        (this.wordList = new WordListView(this)).setTouchable(false);
        this.fontSize = this.settingsScreen.getWordFontSize();
        // With a hud, the hud and its label top both panes; without one, portrait gets the
        // back/mode/menu bar and landscape gets the toolbar in the side panel.
        if (this.hud != null) {
            this.landscapePane.addChild(this.hud, metrics.getTopPanelHeight(), 2);
            this.portraitPane.addChild(this.hud, metrics.getTopPanelHeight(), 2);
            this.landscapePane.addChild(this.hudLabel, metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 45 : 30, 2);
            this.portraitPane.addChild(this.hudLabel, metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 45 : 30, 2);
        } else {
            this.portraitPane.addChild(createTopLayout(), metrics.getTopPanelHeight(), 2);
        }
        this.portraitPane.addChild(this.inputRow, this.fontSize * 2, 2);
        this.portraitPane.addChild(this.optionsRow, 45, 2);
        this.portraitPane.addChild(this.filterSummary, 25, 2);
        this.portraitPane.addChild(this.statusRow, statusRowHeight(), 2);
        this.portraitPane.addChild(this.messageLabel, 100, 1);
        this.portraitPane.addChild(this.wordList, 100, 1);
        // The current keyboard size is recorded so onResumed can tell when it changes.
        this.keypadColumns = this.settingsScreen.getKeyboardSize();
        this.portraitPane.addChild(this.keypad, keypadHeight(), 1);
        // The side column repeats the option buttons for landscape and adds the mode button in
        // front, except in SHOW_MATCHES mode.
        Button[] sideButtons = this.displayMode == MatchDisplayMode.SHOW_MATCHES
                ? new Button[]{this.wordTypesToggle, this.phrasesToggle, this.properNounsToggle, this.abbreviationsToggle}
                : metrics.isTablet()
                ? new Button[]{this.modeButton, this.wordTypesToggle, this.phrasesToggle, this.properNounsToggle, this.abbreviationsToggle, this.fullDictionaryToggle, this.extraFiltersToggle}
                : new Button[]{this.modeButton, this.wordTypesToggle, this.phrasesToggle, this.properNounsToggle, this.abbreviationsToggle, this.fullDictionaryToggle};
        (this.sideOptions = new FlexLayout(this, sideButtons)).setVertical(true);
        this.sideOptions.setBackgroundColor(ColorPalette.colorWhite);
        (this.sidePanel = new LayoutPanel(this, true)).setBackgroundColor(ColorPalette.colorWhite);
        this.toolbarRow = new LayoutPanel(this, false);
        // The back and menu toolbar goes in the side panel only outside SHOW_MATCHES mode; the
        // spacer panels share the remaining width around the two buttons.
        if (this.displayMode != MatchDisplayMode.SHOW_MATCHES) {
            int buttonSize = metrics.getTopPanelHeight();
            this.toolbarRow.setBackgroundColor(ColorPalette.colorWhite);
            this.toolbarRow.addChild(new BasicPanel(this), 33, 1);
            this.toolbarRow.addChild(this.backButton, buttonSize, 2);
            this.toolbarRow.addChild(new BasicPanel(this), 33, 1);
            this.toolbarRow.addChild(getMenuBackground(), buttonSize, 2);
            this.toolbarRow.addChild(new BasicPanel(this), 33, 1);
            this.sidePanel.addChild(this.toolbarRow, buttonSize, 2);
        }
        this.sidePanel.addChild(this.sideOptions, 100, 1);
        (this.landscapeContent = new LayoutPanel(this, true)).addChild(this.inputRow, this.fontSize * 2, 2);
        this.landscapeContent.addChild(this.filterSummary, 25, 2);
        this.landscapeContent.addChild(this.statusRow, statusRowHeight(), 2);
        this.landscapeContent.addChild(this.wordList, 100, 1);
        this.landscapeContent.addChild(this.messageLabel, 100, 1);
        this.landscapeContent.addChild(this.keypad, keypadHeight(), 1);
        LayoutPanel landscapeRow = new LayoutPanel(this, false);
        landscapeRow.setBackgroundColor(ColorPalette.colorWhite);
        landscapeRow.addChild(this.landscapeContent, 100, 1);
        landscapeRow.addChild(new BasicPanel(this), 3, 2);
        landscapeRow.addChild(this.sidePanel, -5, 2);
        landscapeRow.addChild(new BasicPanel(this), 3, 2);
        this.landscapePane.addChild(landscapeRow, 100, 1);
        addPanes();
        // The category toggles start from the saved preferences.
        this.wordTypesToggle.setSelected(this.searchPrefs.isStandardEnabled());
        this.phrasesToggle.setSelected(this.searchPrefs.isPeopleEnabled());
        this.properNounsToggle.setSelected(this.searchPrefs.isPlacesEnabled());
        this.abbreviationsToggle.setSelected(this.searchPrefs.isOtherEnabled());
        this.fullDictionaryToggle.setSelected(this.searchPrefs.isRareEnabled());
        // In SHOW_MATCHES mode the inputs are read-only, since their text comes from
        // showFromMatches.
        if (this.displayMode == MatchDisplayMode.SHOW_MATCHES) {
            this.patternInput.setEditable(false);
            this.clueInput.setEditable(false);
        }
        // This order is required: the chooser needs the mode button, applyMode needs the chooser,
        // keypad and inputs, and the detail view is built last.
        createModeChooser();
        applyMode();
        this.detailView.buildLayout();
    }

    /**
     * Stores the list; the extra-filter screen is only rebuilt once dictionary names are known
     * too.
     */
    public void setFilter(PuzzleList filter) {
        this.puzzleList = filter;
        if (this.dictionaryNames != null && filter != null) {
            reloadExtraFilters();
        }
    }

    /**
     * Opens the screen for the matches of a word from another screen. The back key and a row tap
     * return to that screen. The pattern comes from searchText, the clue is cleared, and the rank
     * and kind are set in the preferences. The hud label must already exist, which it does only
     * when a hud was given to the constructor.
     */
    public void showFromMatches(BaseScreen screen, PuzzleKind kind, String searchText, int rank, String text) {
        this.returnScreen = screen;
        this.displayMode = MatchDisplayMode.SHOW_MATCHES;
        this.hudLabel.setText(text);
        this.patternInput.setText(searchText);
        this.clueInput.setText("");
        this.searchPrefs.setWordRank(rank, false);
        this.searchKind = kind;
        this.searchPrefs.setSearchMode(kind, false);
    }

    /**
     * The back key returns to the screen stored by showFromMatches; other keys go to the base
     * class.
     */
    @Override
    public boolean handleKey(Key key) {
        if (key == Key.BACK) {
            AdRequestHelper.instance.switchScreen(this.returnScreen);
            return true;
        }
        return super.handleKey(key);
    }

    /**
     * Column mode is stored here, and the detail view gets the same mode for its table.
     */
    public final void setColumnMode(SolverMode mode) {
        this.columnMode = mode;
        this.detailView.setTableListener(mode);
    }

    /**
     * Records the names and measures them again for the subtitle column. If a puzzle list is also
     * present, the extra filters are rebuilt. Otherwise, in any edition other than 1, the
     * preference indices are updated.
     */
    public void setDictionaryNames(String[] names) {
        this.dictionaryNames = names;
        measureNames();
        if (names != null && this.puzzleList != null) {
            reloadExtraFilters();
        } else if (this.appInfo.edition != 1) {
            this.searchPrefs.updateIndices();
        }
    }

    @Override
    public void onWordsFound(String[] list) {
        setDictionaryNames(list);
    }

    /**
     * Focus left the inputs, so the keypad is hidden and the layout invalidated to give its space
     * back.
     */
    @Override
    public void onRelease() {
        this.keypad.setTouchable(false);
        AdRequestHelper.instance.invalidateIfOwned(this);
    }

    /**
     * Appends a further page from loadMore. showMore stays set only while pages come back full;
     * with a page size of 50, a first page of 50 followed by a page of 20 gives a total of 70 and
     * no "more" row. Unlike onPuzzleLoaded, clue mode gets no exception here.
     */
    @Override
    public void onPuzzleUpdated(SolveResult result) {
        this.lastResult = result;
        this.results.addAll(result.page);
        this.resultCount += result.page.size();
        this.showMore = result.page.size() >= this.pageSize;
        this.total = this.results.size();
        this.wordList.updateLayout();
        AdRequestHelper.instance.beginTransition();
    }

    /**
     * An input took focus, so the keypad is shown and the layout redone to make room for it.
     */
    @Override
    public void onCapture() {
        this.keypad.setTouchable(true);
        AdRequestHelper.instance.invalidateIfOwned(this);
    }

    /**
     * The three lists are filled in step, one entry at the same index in each. Only phones get the
     * extra-filters item, since their option rows lack that button; it does nothing until the list
     * and filter screen exist.
     */
    @Override
    public void addMenuItems(ArrayList<Integer> list, ArrayList<String> iconList, ArrayList<ClickListener> listeners) {
        super.addMenuItems(list, iconList, listeners);
        if (GlobalContext.platform.getScreenMetrics().isPhone()) {
            list.add(Integer.valueOf(StatusCodes.EXTRA_FILTERS_MENU));
            iconList.add("word/definition.png");
            listeners.add(new ClickListener() {
                @Override
                public void onClick(AbstractButton button) {
                    if (CrosswordHelpView.this.puzzleList != null && CrosswordHelpView.this.extraFiltersScreen != null) {
                        AdRequestHelper.instance.setOverlay(null);
                        AdRequestHelper.instance.switchScreen(CrosswordHelpView.this.extraFiltersScreen);
                    }
                }
            });
        }
    }

    /**
     * Forwards each solver setting change to the matching entry of the detail view.
     */
    @Override
    public void onSolverChanged(SolverChange change) {
        this.detailView.updateEntry(change.name, change.value);
    }

    /**
     * Status line below the inputs: the word lengths at the left and the match count after them,
     * drawn with the shared textLabel.
     */
    private class StatusRow extends Component {
        int textSize;
        /**
         * The count starts at a fixed x worked out from a worst-case lengths sample, so it stays
         * put as the lengths text changes.
         */
        int countX;
        int lengthsX;

        public StatusRow(Component parent) {
            super(parent);
            setBackgroundColor(ColorPalette.colorPaleGray);
        }

        @Override
        public void draw(Canvas2 canvas) {
            super.draw(canvas);
            CrosswordHelpView.this.textLabel.setTextSize(this.textSize);
            CrosswordHelpView.this.textLabel.setColor(ColorPalette.colorBlack);
            StringBuffer lengthBuilder = new StringBuffer();
            String lengthsText;
            // Lengths are joined with '/', so {3, 5} reads "3/5"; before any search they show "0".
            // The count gets "+" while more matches can be loaded.
            if (CrosswordHelpView.this.wordLengths != null) {
                for (int i = 0; i < CrosswordHelpView.this.wordLengths.length; i++) {
                    if (i != 0) {
                        lengthBuilder.append('/');
                    }
                    lengthBuilder.append(CrosswordHelpView.this.wordLengths[i]);
                }
                lengthsText = lengthBuilder.toString();
            } else {
                lengthsText = "0";
            }
            canvas.drawText(GlobalContext.platform.getString(StatusCodes.LENGTHS_PREFIX) + lengthsText, this.lengthsX, this.posY + this.height / 2, CrosswordHelpView.this.textLabel);
            canvas.drawText(GlobalContext.platform.getString(StatusCodes.COUNT_PREFIX) + CrosswordHelpView.this.total
                    + (CrosswordHelpView.this.showMore ? "+" : ""), this.countX, this.posY + this.height / 2, CrosswordHelpView.this.textLabel);
            // Puts the shared label back at the list's text size.
            CrosswordHelpView.this.textLabel.setTextSize(CrosswordHelpView.this.textHeight);
        }

        /**
         * Starts the text at 90% of the row height. If a worst-case sample with five two-digit
         * lengths and "999+" does not fit the width, the text is shrunk to fit, and it is never
         * larger than the list's text.
         */
        @Override
        public void setSize(int width, int height) {
            super.setSize(width, height);
            this.textSize = (int) (height * 0.9);
            this.lengthsX = CrosswordHelpView.this.padding;
            String lengthsSample = GlobalContext.platform.getString(StatusCodes.LENGTHS_PREFIX) + "10/10/10/10/10 ";
            String countSample = GlobalContext.platform.getString(StatusCodes.COUNT_PREFIX) + "999+";
            String sample = lengthsSample + countSample;
            CrosswordHelpView.this.textLabel.setTextSize(this.textSize);
            int sampleWidth = CrosswordHelpView.this.textLabel.measureWidth(sample);
            int start = this.lengthsX;
            if (sampleWidth > width - start) {
                this.textSize = TextFitter.fitText(sample, width - start, this.textSize - 1, CrosswordHelpView.this.textLabel);
            }
            this.textSize = Math.min(this.textSize, CrosswordHelpView.this.textHeight);
            CrosswordHelpView.this.textLabel.setTextSize(this.textSize);
            int lengthsWidth = CrosswordHelpView.this.textLabel.measureWidth(lengthsSample);
            this.countX = this.lengthsX + lengthsWidth;
        }
    }

    /**
     * Result list in one or two columns. Each entry has its title at the left, the capitalised
     * location as a subtitle and the row button at the right; a last "more" row is added while
     * showMore is set.
     */
    private class WordListView extends ScrollList {
        private int titleMaxWidth;
        private int subtitleMaxWidth;
        private int subtitleX;
        private int buttonX;
        private int buttonY;
        private boolean subtitleFits;

        public WordListView(Component parent) {
            super(parent);
        }

        /**
         * Draws one result at x offset xOffset, which is 0 or the divider x. A title wider than
         * its column is shrunk to fit, and the label is reset after. When subtitleFits is set
         * every name fits, so measuring is skipped. In DIRECT mode the row button reads "lookup"
         * for solved entries and "details" otherwise.
         */
        private void drawEntry(Canvas2 canvas, int index, int y, int xOffset) {
            SavedPuzzle saved = CrosswordHelpView.this.results.get(index);
            String title = saved.getTitle();
            int titleWidth = CrosswordHelpView.this.textLabel.measureWidth(title);
            CrosswordHelpView.this.textLabel.setColor(ColorPalette.colorBlack);
            int maxWidth = this.titleMaxWidth;
            if (titleWidth <= maxWidth) {
                canvas.drawText(title, CrosswordHelpView.this.padding + xOffset, CrosswordHelpView.this.rowHeight / 2 + y, CrosswordHelpView.this.textLabel);
            } else {
                TextFitter.fitText(title, maxWidth, CrosswordHelpView.this.textHeight, CrosswordHelpView.this.textLabel);
                canvas.drawText(title, CrosswordHelpView.this.padding + xOffset, CrosswordHelpView.this.rowHeight / 2 + y, CrosswordHelpView.this.textLabel);
                CrosswordHelpView.this.textLabel.setTextSize(CrosswordHelpView.this.textHeight);
            }
            String location = saved.getLocation();
            // The first character of the location is upper-cased by the dictionary, so "verb"
            // shows as "Verb".
            String subText = AppContext.getInstance().getDictionary().toUpperChar(location.charAt(0)) + location.substring(1);
            CrosswordHelpView.this.textLabel.setColor(ColorPalette.colorDarkGray);
            if (!this.subtitleFits) {
                int subWidth = CrosswordHelpView.this.textLabel.measureWidth(subText);
                int maxSubWidth = this.subtitleMaxWidth;
                if (subWidth > maxSubWidth) {
                    TextFitter.fitText(subText, maxSubWidth, CrosswordHelpView.this.textHeight, CrosswordHelpView.this.textLabel);
                    canvas.drawText(subText, this.subtitleX + xOffset, CrosswordHelpView.this.rowHeight / 2 + y, CrosswordHelpView.this.textLabel);
                    CrosswordHelpView.this.textLabel.setTextSize(CrosswordHelpView.this.textHeight);
                } else {
                    canvas.drawText(subText, this.subtitleX + xOffset, CrosswordHelpView.this.rowHeight / 2 + y, CrosswordHelpView.this.textLabel);
                }
            } else {
                canvas.drawText(subText, this.subtitleX + xOffset, CrosswordHelpView.this.rowHeight / 2 + y, CrosswordHelpView.this.textLabel);
            }
            CrosswordHelpView.this.rowButton.setCommand(saved.isSolved() && CrosswordHelpView.this.displayMode == MatchDisplayMode.DIRECT ? DimensionIds.LOOKUP : StringIds.DETAILS);
            CrosswordHelpView.this.rowButton.setLocation(xOffset + this.buttonX, y + this.buttonY);
            CrosswordHelpView.this.rowButton.draw(canvas);
        }

        /**
         * Fewer than two results keep one column. In Smart mode the longest title in clue mode,
         * otherwise the first title, is fitted into half the width minus the name column, row
         * button and four paddings. For example, width 1000, maxNameWidth 200, button 100 and
         * padding 16 give a name column of min(200, 140) = 140 and 500 − 140 − 100 − 64 = 196
         * pixels for the title.
         */
        private boolean useTwoColumns() {
            int size = CrosswordHelpView.this.results.size();
            if (size < 2) {
                return false;
            }
            if (CrosswordHelpView.this.columnMode == SolverMode.Smart) {
                SavedPuzzle longest = CrosswordHelpView.this.results.get(0);
                if (CrosswordHelpView.this.searchKind == PuzzleKind.CLUE) {
                    for (SavedPuzzle puzzle : CrosswordHelpView.this.results) {
                        if (puzzle.getTitle().length() > longest.getTitle().length()) {
                            longest = puzzle;
                        }
                    }
                }
                String sampleText = longest.getTitle();
                int nameWidth = Math.min(CrosswordHelpView.this.maxNameWidth, (int) (this.width * 0.14));
                int fittedSize = TextFitter.fitText(sampleText, this.width / 2 - nameWidth - CrosswordHelpView.this.rowButton.getWidth() - CrosswordHelpView.this.padding * 4, CrosswordHelpView.this.textHeight, CrosswordHelpView.this.textLabel);
                CrosswordHelpView.this.textLabel.setTextSize(CrosswordHelpView.this.textHeight);
                // two columns only when titles still fit at nearly the full text size
                return fittedSize >= (int) (CrosswordHelpView.this.textHeight * 0.9);
            }
            // Outside Smart mode, two columns are used only when the mode is Two.
            return CrosswordHelpView.this.columnMode == SolverMode.Two;
        }

        /**
         * In two columns each row holds two results, so 7 results need ceil(3.5) = 4 rows, or 5
         * with the "more" row.
         */
        @Override
        protected int getRowCount() {
            if (CrosswordHelpView.this.twoColumns) {
                return (int) Math.ceil(CrosswordHelpView.this.resultCount / 2.0) + (CrosswordHelpView.this.showMore ? 1 : 0);
            }
            return CrosswordHelpView.this.resultCount + (CrosswordHelpView.this.showMore ? 1 : 0);
        }

        /**
         * Data rows draw one or two entries; a second entry is skipped when the count is odd. The
         * row after the data holds the "more" button, inset 10 units.
         */
        @Override
        protected void drawRow(Canvas2 canvas, int row, int y) {
            canvas.fillRect(this.posX, y, this.width, this.height, this.rowBackground);
            if (row < getRowCount() - (CrosswordHelpView.this.showMore ? 1 : 0)) {
                if (CrosswordHelpView.this.twoColumns) {
                    int firstIndex = row * 2;
                    drawEntry(canvas, firstIndex, y, 0);
                    int dividerX = this.width / 2;
                    int dividerWidth = GlobalContext.platform.getScreenMetrics().toPixelsY(2);
                    canvas.fillRect(dividerX - dividerWidth / 2, y, dividerWidth, this.cachedRowHeight, this.dividerPaint);
                    int secondIndex = firstIndex + 1;
                    if (secondIndex < CrosswordHelpView.this.resultCount) {
                        drawEntry(canvas, secondIndex, y, dividerX);
                    }
                } else {
                    drawEntry(canvas, row, y, 0);
                }
            } else {
                CrosswordHelpView.this.moreButton.setLocation(this.posX + GlobalContext.platform.getScreenMetrics().toPixelsY(10), y + this.buttonY);
                CrosswordHelpView.this.moreButton.draw(canvas);
            }
        }

        /**
         * Works out which entry and which part of the row was tapped, column by column. The row
         * button is placed at buttonY with no row offset, so taps are checked in the row's own
         * coordinates. Tapping beyond the last result ends the handler.
         */
        @Override
        public void onRowClicked(int row, int x, int y) {
            System.out.println("CrosswordHelpView processClick: Row " + row + "  x: " + x + " y: " + y);
            int rowCount = getRowCount();
            int dividerX = this.width / 2;
            if (row < rowCount - (CrosswordHelpView.this.showMore ? 1 : 0)) {
                for (int column = 0; column < (CrosswordHelpView.this.twoColumns ? 2 : 1); column++) {
                    int index;
                    if (CrosswordHelpView.this.twoColumns) {
                        index = row * 2 + column;
                    } else {
                        index = row;
                    }
                    if (index >= CrosswordHelpView.this.results.size()) {
                        return;
                    }
                    CrosswordHelpView.this.rowButton.setLocation(this.buttonX + (column == 1 ? dividerX : 0), this.buttonY);
                    // Row button on a solved entry outside SHOW_MATCHES: starts a save, with the
                    // entry's location and progress language when it is finished, or the current
                    // language otherwise. An entry with columns opens the detail view instead.
                    if (CrosswordHelpView.this.rowButton.handleTap(x, y)) {
                        SavedPuzzle saved = CrosswordHelpView.this.results.get(index);
                        if (saved.isSolved() && CrosswordHelpView.this.displayMode != MatchDisplayMode.SHOW_MATCHES) {
                            CrosswordHelpView.this.getSaveManager().setParentScreen(CrosswordHelpView.this);
                            String location = saved.isFinished() ? saved.getLocation() : null;
                            String language = saved.isFinished() ? LanguageCodes.getLanguageCode(saved.getProgress()) : AppContext.getLanguage();
                            CrosswordHelpView.this.startSave(saved.getTitle(), saved.getTitle(), language, location);
                            return;
                        }
                        if (saved.getColumns() > 0) {
                            CrosswordHelpView.this.detailView.applyStatus(saved, CrosswordHelpView.this.searchPrefs.getSettings());
                            AdRequestHelper.instance.switchScreen(CrosswordHelpView.this.detailView);
                            return;
                        }
                    } else if (CrosswordHelpView.this.displayMode == MatchDisplayMode.SHOW_MATCHES && (!CrosswordHelpView.this.twoColumns || column != 0 || x <= dividerX)) {
                        SavedPuzzle saved = CrosswordHelpView.this.results.get(index);
                        CrosswordHelpView.this.matchListener.onSavedPuzzleSelected(saved);
                        AdRequestHelper.instance.switchScreen(CrosswordHelpView.this.returnScreen);
                        return;
                    }
                }
            } else {
                // The "more" button sits at the same inset as when drawn, and a tap on it loads
                // the next page.
                CrosswordHelpView.this.moreButton.setLocation(this.posX + GlobalContext.platform.getScreenMetrics().toPixelsY(10), this.buttonY);
                if (CrosswordHelpView.this.moreButton.handleTap(x, y)) {
                    CrosswordHelpView.this.loadMore();
                }
            }
        }

        @Override
        public int getRowHeight(int row) {
            return CrosswordHelpView.this.rowHeight;
        }

        /**
         * Redoes the column layout for the new size; each value is measured within one column. The
         * subtitle is capped at the widest name and at 28% of the column. For example, a 500-pixel
         * column with a 100-pixel button and padding 16 gets a 140-pixel subtitle, a 196-pixel
         * title limit (500 − 140 − 100 − 64) and the subtitle at x = 228.
         */
        @Override
        public void setSize(int width, int height) {
            super.setSize(width, height);
            CrosswordHelpView.this.twoColumns = useTwoColumns();
            int columnWidth;
            if (CrosswordHelpView.this.twoColumns) {
                columnWidth = width / 2;
            } else {
                columnWidth = width;
            }
            int entryHeight = getRowHeight(0);
            CrosswordHelpView.this.textLabel.setTextSize(CrosswordHelpView.this.textHeight);
            // The row button is as wide as the longer of its two captions, so it does not resize
            // when the caption changes.
            int buttonWidth = Math.max(CrosswordHelpView.this.textLabel.measureWidth(GlobalContext.platform.getString(StringIds.DETAILS)), CrosswordHelpView.this.textLabel.measureWidth(GlobalContext.platform.getString(StringIds.DETAILS_ALT)));
            int buttonHeight = entryHeight * 3 / 4;
            CrosswordHelpView.this.rowButton.setSize(buttonWidth, buttonHeight);
            this.buttonY = (entryHeight - CrosswordHelpView.this.rowButton.getCurrentHeight()) / 2;
            this.buttonX = columnWidth - buttonWidth - CrosswordHelpView.this.padding;
            this.subtitleMaxWidth = Math.min(CrosswordHelpView.this.maxNameWidth, (int) (columnWidth * 0.28));
            this.subtitleFits = CrosswordHelpView.this.maxNameWidth <= this.subtitleMaxWidth;
            this.subtitleX = columnWidth - this.subtitleMaxWidth - CrosswordHelpView.this.rowButton.getWidth() - CrosswordHelpView.this.padding * 2;
            this.titleMaxWidth = columnWidth - this.subtitleMaxWidth - buttonWidth - CrosswordHelpView.this.padding * 4;
            CrosswordHelpView.this.moreButton.setSize(width - CrosswordHelpView.this.padding * 2, buttonHeight);
            // The scroll height is the row count times the row height plus spacing, so it includes
            // the "more" row.
            this.contentHeight = (entryHeight + this.itemSpacing) * getRowCount();
            updateLayout();
        }
    }
}
