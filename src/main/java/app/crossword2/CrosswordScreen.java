/*
 * Runs the crossword play screen. setupViews builds the grid list, clue layout, clue bar, side
 * arrows and on-screen keypad, and setGame and updateTimer bind them to a CrosswordGame. refresh
 * relabels the toolbar and menu buttons from the state of the current cell and word.
 * updateLayoutMode picks a clue arrangement from the saved setting and the screen, updateViewState
 * turns views on or off with setTouchable (which also decides what BoardLayout draws), and
 * BoardLayout places and sizes them. Hint commands go through offer methods that show a priced
 * dialog when readOnly is set or act on the game directly, and onHintUsed applies a hint command
 * with no price step.
 */
package app.crossword2;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.catalog.AppInfo;
import app.catalog.Dependency;
import app.catalog.GameCatalog;
import app.catalog.LoadHost;
import app.crossword.ClueDisplayMode;
import app.crossword.CrosswordGame;
import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.crossword.PuzzleCallback;
import app.crossword.PuzzleMode;
import app.crossword.ZoomMode;
import app.economy.Attempt;
import app.economy.CatalogRecord;
import app.economy.ConnectionManager;
import app.economy.CrosswordReport;
import app.economy.HighScoreTable;
import app.economy.SaveFileInfo;
import app.economy.SlotTable;
import app.economy.StatusRecord;
import app.generator.GridBridge;
import app.generator.GridGenerator;
import app.iap.message.ProductBase;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.keyboard2.KeyboardLayouts;
import app.keyboard2.LayoutData;
import app.layout.DismissibleLabel;
import app.layout.LayoutPanel;
import app.lists.BaseGameView;
import app.lists.PuzzleKind;
import app.lists.PuzzleLayout;
import app.lists.PuzzleSession;
import app.lists.SavedPuzzle;
import app.lists.SavedPuzzleListener;
import app.lists.SolveResult;
import app.lists.SolverChange;
import app.lists.SolverMode;
import app.lists.WordStore;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.search.CrosswordHelpView;
import app.search.SearchPresenter;
import app.search.SearchSettingsScreen;
import app.shop.GameHud;
import game.offer.ChoiceListener;
import game.offer.PromoChoice;
import keyboard.FocusCallback;
import keyboard.KeyListener;
import keyboard.KeyboardRouter;
import keyboard.KeypadView;
import puzzle.GameSettings;
import puzzle.GridGameSettings;
import puzzle.GridGenerationType;
import puzzle.Cell;
import puzzle.GridWord;
import puzzle.Orientation;
import puzzle.PuzzleConfig;
import puzzle.PuzzleScreen;
import puzzle.PuzzleType;
import ui.widgets.AbstractButton;
import ui.widgets.ArrowListener;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.FadeScreen;
import ui.widgets.FinishListener;
import ui.widgets.InfoLabel;
import ui.widgets.PaddingWidget;
import ui.widgets.ScrollArrows;
import wiki.WikiLinkListener;
import wiki.WikiPage;
import app.settings.SettingsPresets;
import config.ConfigIds;
import dimension.DimensionIds;
import formatting.TextFormatter;
import app.loader.PuzzleLoader;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Direction;
import app.graphics.Event;
import app.graphics.EventType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Crossword game screen: grid, clue list, clue bar, on-screen keypad and hint actions.
 */
public class CrosswordScreen extends BaseGameView implements PuzzleCallback, FocusCallback, KeyListener, SavedPuzzleListener, ArrowListener {
  /**
   * Keyboard size setting last applied to the keypad. onResumed compares it with the current
   * setting and resizes the keypad only on a change. Its default of 0 makes the first settings
   * change with a nonzero size resize.
   */
  private int lastWidth;

  /**
   * Holds settings.isJumpFilledSquares(). It is passed to typeLetter and revealLetter so typing
   * and letter reveals follow that setting.
   */
  private boolean showClueHints;
  private boolean wideMode;
  private boolean keepSolved = false;
  /**
   * Fading message created by submitResult. Its finish listener sets the field back to null, and
   * draw paints it over the screen only while it is non-null.
   */
  private FadeScreen popupMessage;
  private CrosswordGame game;
  private Button reportButton;
  private Button hintButton;
  private Button giftButton;
  private Button revealLetterButton;
  private Button clearWrongButton;
  private Button definitionButton;
  private Button firstAidButton;
  /**
   * One-line clue label. refresh writes the decorated clue of the selected word into it, and in
   * some layout modes a click on it opens the clue list.
   */
  private InfoLabel clueBar;
  private CrosswordGridView clueLayout;
  private DismissibleLabel keyboardPanel;
  private KeypadView keyboardView;
  private KeyboardRouter keyboardListener;

  private String languageCode;
  private ArrayList<Character> keyboardLetters;

  /**
   * True while the clue list is open. onArrow(DOWN) sets it, and onArrow(UP), refresh after a clue
   * is picked and the ClueList and unfinished branches of updateViewState clear it.
   */
  private boolean showingClueList;
  private Board gridView;
  private LayoutPanel boardPanel;
  private ScrollArrows clueSidePanel;
  private PaddingWidget sideHintPanel;
  /**
   * Set when opening the clue list dismissed an engaged keypad, so closing the list attaches the
   * keypad again. Without it, closing the list would always bring the keypad back.
   */
  private boolean wasMenuOpen;
  /**
   * Set in setSize when the screen is under 4 inches tall, for example 3.9 inches.
   * updateLayoutMode reads it for non-arrow puzzles.
   */
  private boolean narrowScreen;
  /**
   * Set in updateTimer from the puzzle's grid generation type. It must be current before
   * updateLayoutMode runs, because that method branches on it.
   */
  private boolean arrowMode;
  // Relative dictionary strength per language, in percent
  private HashMap<String, Integer> languageWeights = new HashMap<String, Integer>();
  /**
   * Created on first use by showSendDialog and kept, so later calls reuse the same page and its
   * link listener.
   */
  private WikiPage sendDialog;
  private CrosswordHelpView matchesPanel;
  private SearchSettingsScreen matchesModel;
  /**
   * Category passed to the constructor and handed to checkActiveApp on every resume.
   */
  private int screenId;
  /**
   * Makes the pinch notice appear at most once per screen instance.
   */
  private boolean pinchHintShown = false;
  private GamePreferences settings;

  /**
   * View-mode for laying out the clue list relative
   * to the grid (smart / beneath / hidden, etc.).
   */
  private ClueDisplayMode layoutMode;
  /**
   * The clue display mode chosen in settings. layoutMode is recomputed from it each time
   * updateLayoutMode runs.
   */
  private ClueDisplayMode savedLayoutMode;


  /**
   * Only stores values and fills the language weight table. No view exists until setupViews runs,
   * and most methods that touch views assume that has happened.
   */
  public CrosswordScreen(int category, String title, GamePreferences prefs) {
    super(title, prefs, true);
    screenId = category;
    settings = prefs;
    initLanguageWeights();
  }


  /**
   * Builds a CrosswordReport for the selected word after the report dialog and sends it through
   * ConnectionManager. The fading popup is created and sized before the connection check, so the
   * message appears even when no manager exists and nothing is sent. Nothing at all happens when
   * no word is selected.
   */
  private void submitResult(PromoChoice which) {

    GridWord word = game.getSelectedWord();
    if (word == null)
      return;

    // The clue text starts two characters after the first colon, skipping the colon and the
    // character after it. For example "12: River" gives "River". A clue with no colon is sent
    // whole.
    int cluePos = word.rawClue.indexOf(':');
    String hint = GameCatalog.getSelectedApp().appName;
    String wordClue;
    if (cluePos < 0)
      wordClue = word.rawClue;
    else
      wordClue = word.rawClue.substring(cluePos + 2);

    String message = GlobalContext.platform.getString(ConfigIds.configIde);
    popupMessage = new FadeScreen(this, 3000, new FinishListener() {
      @Override
      public void onFinished(FadeScreen s) {
        popupMessage = null;
      }
    });
    popupMessage.setSize(width / 2, height / 4);
    popupMessage.setLocation(width / 4, height * 3 / 8);
    popupMessage.setText(message);

    // Only YES and NO get their own codes. Every other answer, including the third dialog button,
    // is reported as BC.
    String resultCode;
    if (which == PromoChoice.YES)
      resultCode = "TD";
    else if (which == PromoChoice.NO)
      resultCode = "TE";
    else
      resultCode = "BC";

    GridGenerationType language = game.getPuzzleConfig().getLanguage();
    // The grid type code follows the puzzle's generation type. Any type other than ARROW, COMPACT
    // or US is sent as CW.
    String gridType = language == GridGenerationType.ARROW ? "AC" :
            language == GridGenerationType.COMPACT ? "CC" :
                    language == GridGenerationType.US ? "UC" :
                            "CW";
    // With no connection manager the method stops here, after the popup has already been shown.
    if (ConnectionManager.getInstance() == null)
      return;
    CrosswordReport report = new CrosswordReport();
    int connectionId;
    if (ConnectionManager.getInstance() != null)
      connectionId = ConnectionManager.getInstance().getUserId();
    else
      connectionId = 1;
    report.setUserId(connectionId);
    report.setLocale(game.getPuzzleConfig().getTitle());
    report.setPuzzleId(game.getMaxValue());
    report.setAppName(hint);
    report.setGridType(gridType);
    report.setResultCode(resultCode);
    report.setWordOrder(word.wordOrder);
    report.setSpanIndex(word.span);
    report.setAnswer(word.getWord(false));
    report.setClue(wordClue);

    ConnectionManager.getInstance().send(report);
  }


  /**
   * Decide the effective layout mode based on puzzle type and screen size.
   * When "Smart" is selected the method picks an arrangement for the current
   * screen and grid; other modes are applied directly.
   */
  private void updateLayoutMode() {
    // Starting from the saved mode on every call keeps an automatically chosen mode from carrying
    // over into the next decision.
    layoutMode = savedLayoutMode;

    // While isFinished() returns false the saved choice is ignored and the portrait-single /
    // landscape-list arrangement is always used.
    if (!isFinished()) {
      layoutMode = ClueDisplayMode.PortraitSingleLandscapeList;
      return;
    }

    // Smart mode or ArrowHideOtherSmart in non-arrow mode: pick automatically
    if (layoutMode == ClueDisplayMode.Smart || layoutMode == ClueDisplayMode.ArrowHideOtherSmart && !arrowMode) {
      // A non-arrow puzzle on a screen that is not narrow gets the portrait-single /
      // landscape-list arrangement.
      if (!arrowMode && (!narrowScreen || !isFinished())) {
        layoutMode = ClueDisplayMode.PortraitSingleLandscapeList;
        return;
      }

      // An arrow puzzle whose word set has isAutoCheck2 false, or a call with no game yet, falls
      // back to OnNeed unless the earlier grid-shape test returns first.
      if (arrowMode && (game == null || !((CrosswordPuzzle) game.getWordSet()).isAutoCheck2())) {
        if (game != null && game.getColumns() <= game.getRows() && !isFinished()) {
          layoutMode = ClueDisplayMode.PortraitSingleLandscapeList;
          return;
        }

        layoutMode = ClueDisplayMode.OnNeed;
        return;
      }

      // Reached by a narrow non-arrow screen, or by an arrow puzzle with isAutoCheck2 true. Modes
      // other than Smart, and ArrowHideOtherSmart in arrow mode, skip this block and keep the
      // saved value.
      layoutMode = ClueDisplayMode.SingleClueBeneath;
    }
  }


  /**
   * Fill the current word with {@code searchTerm} if it has the word's length.
   */
  private void selectMatchingWord(String searchTerm) {
    // The term is first put into the case used by the board's language. For example a 5-letter
    // match is written into a 5-square current word, and a term of any other length is ignored.
    // onResumed calls this with the platform's getDeviceId result when settings have not changed.
    String match = game.getBoard().getLanguage().applyCase(searchTerm);

    if (match.length() == game.getCurrentWord().squares.length) {
      System.out.println("ShowMatches selected Word " + match);
      game.fillFromString(match);
    }
  }


  /**
   * getColumnCount looks up the dictionary's language code in this table. Only these fifteen codes
   * have entries, and a weight of 100 leaves the arrow column factor unscaled.
   */
  private void initLanguageWeights() {

    languageWeights.put("en", 100);
    languageWeights.put("fr", 95);
    languageWeights.put("de", 90);
    languageWeights.put("nl", 85);
    languageWeights.put("cs", 50);
    languageWeights.put("da", 50);
    languageWeights.put("es", 50);
    languageWeights.put("fi", 30);
    languageWeights.put("hu", 40);
    languageWeights.put("it", 50);
    languageWeights.put("no", 50);
    languageWeights.put("pl", 40);
    languageWeights.put("pt", 50);
    languageWeights.put("ru", 20);
    languageWeights.put("sv", 60);
  }

  /**
   * Counts wrong letters in the current word. With none, the game is enabled and a word with a
   * wiki link opens either the saved-puzzle page or the send dialog, while a word with no link
   * shows a notice. With errors, the game is disabled and the count goes to onValidated.
   */
  private void checkAnswers() {
    GridWord currentWord = game.getCurrentWord();
    int checkResult = game.countIncorrect(currentWord, false);
    if (checkResult == 0) {
      game.setEnabled(true);
      if (currentWord.wikiLink != null && currentWord.wikiLink.length() != 0) {
        WikiPage newsPage = getSaveManager();
        newsPage.setParentScreen(this);
        String link = TextFormatter.formatTitle(currentWord.wikiLink);
        // An 'N' in the link info sends even a wordType 1 word to the send dialog. Otherwise
        // wordType 1 words use savePuzzle with the language from languageForVariant.
        boolean hasNew = currentWord.wikiLinkInfo.indexOf('N') >= 0;
        if (currentWord.wordType == 1 && !hasNew) {
          savePuzzle(link, false, languageForVariant(currentWord), null);
        } else {
          // An 'E' in the link info chooses the boolean flag passed to buildUrl, together with the
          // link and the word set title.
          boolean wiki = currentWord.wikiLinkInfo.indexOf('E') >= 0;
          String url = TextFormatter.buildUrl(currentWord.wikiLink, game.getWordSet().getTitle(), wiki);
          showSendDialog(link, url);
        }
        return;
      } else {
        AdRequestHelper.instance.showNoticeById(DimensionIds.dimensionIdz);
      }
    } else {
      game.setEnabled(false);
      game.onValidated(checkResult);
      AdRequestHelper.instance.showNoticeById(ConfigIds.configIdc);
    }
  }

  /**
   * Opens the matches panel for the current word's letters. The panel returns to this screen
   * through gameView's return scene and is refreshed with the word set code. A charge is recorded
   * first only when containsOrAdd returns false and the word still has wrong letters.
   */
  private void showMatches() {
    GridWord comparator = game.getCurrentWord();
    String name = game.wordToString(comparator);

    boolean added = game.containsOrAdd(comparator, name, false);
    if (!added && game.countIncorrect(comparator, false) > 0) {
      // The charge is half the reveal cost. For example, a reveal cost of 40 records 20.
      int cost = game.getRevealCost() / 2;
      game.recordAnswer(cost, false);
      game.showHint(game.getFullWordScore(), "matches");
    }

    PuzzleKind type = PuzzleKind.CROSSWORD;

    matchesPanel.showFromMatches(CrosswordScreen.this, type, name, 10, comparator.rawClue);

    GlobalContext.platform.getPreferences().trackEvent("hint", "matches");

    gameView.setReturnScene(CrosswordScreen.this);
    gameView.setShowMenu(true);
    gameView.setParent(matchesPanel);
    AdRequestHelper.instance.switchScreen(matchesPanel);

    matchesPanel.refreshResults(true, game.getWordSet().getCode());
  }

  /**
   * Prompt the user to reveal the current word.
   */
  private void offerRevealWord() {
    // Checks the limit with canAffordLimit and returns on failure. When readOnly is set it shows a
    // priced dialog for the dimensionIdj0 command, the price being penalty units with coin mode
    // and the error penalty without. Otherwise it calls game.showWrong() directly, the same action
    // onHintUsed maps to that command.
    int penalty = game.getPenaltyUnit();
    if (!canAffordLimit(DimensionIds.dimensionIdp0, penalty, game.getLevelCount(), DimensionIds.dimensionIdH, game.getBonusHints()))
      return;
    if (readOnly) {
      if (appInfo.coinMode)
        showEndDialog(0, DimensionIds.dimensionIdp0, penalty, game.getLevelCount(), DimensionIds.dimensionIdj0, DimensionIds.dimensionIdH, game.getBonusHints());
      else
        showEndDialog(0, DimensionIds.dimensionIdq0, game.getErrorPenalty(), 0, DimensionIds.dimensionIdj0, DimensionIds.dimensionIdH, 0);
    } else {
      game.showWrong();
    }
  }

  /**
   * Prompt the user to reveal the currently selected letter.
   */
  private void offerRevealLetter() {
    // The affordability check always uses getWrongScore. Only the non-coin dialog swaps the shown
    // price for getPenaltyScore. Without readOnly the cell is validated at once.
    int penalty = game.getWrongScore();
    if (!canAffordLimit(ConfigIds.configIdQ, penalty, 0, DimensionIds.dimensionIdH, 0))
      return;
    if (readOnly) {
      if (appInfo.coinMode)
        showEndDialog(0, ConfigIds.configIdQ, penalty, 0, ConfigIds.configIdP, DimensionIds.dimensionIdH, 0);
      else {
        penalty = game.getPenaltyScore();
        showEndDialog(0, DimensionIds.dimensionIdo0, penalty, 0, ConfigIds.configIdP, DimensionIds.dimensionIdH, 0);
      }
    } else
      game.validateCell();
  }

  /**
   * Prompt the user to reveal the entire solved grid.
   */
  private void offerRevealGrid() {
    // Unlike the other offer methods this one runs no affordability check before the dialog or
    // before game.validate().
    int penalty;
    if (readOnly) {
      if (appInfo.coinMode) {
        penalty = game.getPenaltyUnit();
        showEndDialog(0, DimensionIds.dimensionIdp0, penalty, game.getLevelCount(), ConfigIds.configIdR, DimensionIds.dimensionIdH, game.getBonusHints());
      } else {
        penalty = game.getErrorPenalty();
        showEndDialog(0, DimensionIds.dimensionIdq0, penalty, 0, ConfigIds.configIdR, DimensionIds.dimensionIdH, 0);
      }
    } else {
      game.validate();
    }
  }

  /**
   * Prompt the user to reveal a single letter of the current word.
   * Without coin mode the price depends on whether the square is crossed
   * or starts a word.
   */
  private void offerRevealCount() {
    // Does nothing unless a game, a current word and a current cell all exist. Affordability is
    // always checked against getLetterScore, even when the non-coin dialog shows a different
    // price.
    if (game != null && game.getCurrentWord() != null && game.getCurrentCell() != null) {
      int cost = game.getLetterScore();
      if (canAfford(cost, true)) {
        if (readOnly) {
          int penalty;
          if (appInfo.coinMode) {
            penalty = game.getLetterScore();
          } else {
            Cell square = game.getCurrentCell();
            boolean crossed = square.getHorizontalWord() != null && square.getVerticalWord() != null;
            boolean startsWord = (square.getHorizontalWord() != null && square.getHorizontalWord().squares[0] == square)
                    || (square.getVerticalWord() != null && square.getVerticalWord().squares[0] == square);
            // Both operands are whole numbers, so the share is rounded down before it becomes a
            // double. For example, a reveal cost of 42 over 5 squares gives 8.0.
            double perLetter = game.getRevealCost() / game.getCurrentWord().squares.length;
            // A square crossed by two words is checked first, so it takes 3.3 even when it also
            // starts a word. With a share of 8 the prices are 26 for a crossed square, 18 for a
            // square that only starts a word and 12 for any other square, after truncation.
            double factor = crossed ? 3.3 : startsWord ? 2.3 : 1.5;
            penalty = (int) (perLetter * factor);
          }
          showEndDialog(0, 0, penalty, 0, ConfigIds.configIdF, 0, 0);
        } else {
          game.revealLetter(showClueHints);
        }
      }
    }
  }

  /**
   * Prompt the user to reveal the current word in one step.
   */
  private void offerRevealOne() {
    // Affordability is checked against getWordScore. The readOnly dialog shows getRevealCost
    // without coin mode and the word score with it, and without readOnly the word is revealed at
    // once.
    int cost = game.getWordScore();
    if (canAfford(cost, true)) {
      if (readOnly)
        showEndDialog(0, 0, !appInfo.coinMode ? game.getRevealCost() : cost, 0, DimensionIds.dimensionIde0, 0, 0);
      else
        game.revealWord();
    }
  }

  /**
   * Insert a direction letter before the colon of a clue.
   * <p>
   * For Russian it inserts В / Г, for Polish Pi / Po, for other languages the
   * first letter of the localized direction name. Arrow puzzles are left unchanged.
   *
   * @param clue       the raw clue string
   * @param isVertical true if the clue is for a vertical word
   * @return the decorated clue
   */
  private String decorateClue(String clue, boolean isVertical) {
    if (((CrosswordPuzzle) game.getWordSet()).getLanguage() == GridGenerationType.ARROW)
      return clue;

    // The prefix goes directly before the first colon. For example, in Polish the vertical clue
    // "7: Rzeka" becomes "7Pi: Rzeka".
    int index = clue.indexOf(":");

    String prefix;
    // The prefix follows GameCatalog.defaultLocale, not the puzzle's own language.
    String lang = GameCatalog.defaultLocale;
    if (lang.equals("ru")) {
      if (isVertical)
        prefix = "\u0412";
      else
        prefix = "\u0413";
    } else if (lang.equals("pl")) {
      if (isVertical)
        prefix = "Pi";
      else
        prefix = "Po";
    } else {
      if (isVertical)
        prefix = GlobalContext.platform.getString(ConfigIds.configIdq);
      else
        prefix = GlobalContext.platform.getString(ConfigIds.configIda);

      prefix = prefix.substring(0, 1);
    }
    clue = clue.substring(0, index) + prefix + clue.substring(index);
    return clue;
  }

  /**
   * Set up the virtual keyboard for the current language.
   * <p>
   * Uses the English layout for non-Latin languages when the user opted for QWERTY.
   */
  private void loadLanguage() {
    // keepSolved holds the QWERTY setting and wideMode holds the uppercase setting. onResumed
    // compares both against the settings to decide whether to reload.
    keepSolved = settings.isUseQwerty();
    String code;
    // The code comes from the game when one is set and from AppContext otherwise. Storing it in
    // languageCode lets onResumed and updateTimer reload only when it changes.
    if (game != null)
      code = game.getWord();
    else
      code = AppContext.getLanguage();

    languageCode = code;

    // Character set for the on-screen letter buttons
    keyboardLetters = lettersOf(AppContext.getInstance().getDictionary().getLetters());
    keyboardView.setChars(keyboardLetters);

    // Map language code to keyboard layout
    LayoutData layout = KeyboardLayouts.forLanguage(languageCode);
    if (layout.nonLatin && keepSolved)
      layout = KeyboardLayouts.forLanguage("en");


    wideMode = settings.isKeyboardUppercase();

    keyboardView.setLayout(layout);

  }

  /**
   * The keypad takes its letters as a list.
   */
  private static ArrayList<Character> lettersOf(String letters) {
    // Produces one entry per character, in order and with duplicates kept. An empty string gives
    // an empty list.
    ArrayList<Character> list = new ArrayList<Character>();
    for (char c : letters.toCharArray())
      list.add(c);
    return list;
  }

  /**
   * The result is the keyboard size setting times 7 on large tablets and times 5 elsewhere, left
   * in unscaled units. For example, size 10 gives 70 or 50. onResumed passes it to the portrait
   * pane as the keypad's size value.
   */
  private int cellSizeFor(ScreenMetrics metrics) {
    int scale = settings.getKeyboardSize();

    if (metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET)
      return scale * 7;
    else
      return scale * 5;
  }

  /**
   * Keypad height in pixels for the configured keyboard size.
   */
  private int clueStripWidth(ScreenMetrics metrics) {
    // Uses the same factors as cellSizeFor but converts the result with toPixelsX.
    // BoardLayout.setSize uses it as the keypad height and takes it off the grid or clue layout.
    int scale = settings.getKeyboardSize();

    if (metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET)
      return metrics.toPixelsX(scale * 7);
    else
      return metrics.toPixelsX(scale * 5);
  }

  /**
   * Map a word's {@link GridWord#wordKind} to a language code.
   *
   * @param word the grid word
   * @return the language code, or the puzzle's language
   */
  private String languageForVariant(GridWord word) {
    // Word kinds 99 to 103 force a fixed language for the saved-puzzle lookup in checkAnswers. Any
    // other kind uses the word set title.
    switch (word.wordKind) {
      case 99:
        return "en";
      case 100:
        return "fr";
      case 101:
        return "de";
      case 102:
        return "it";
      case 103:
        return "es";
      default:
        return game.getWordSet().getTitle();
    }
  }

  /**
   * Identifier for a given crossword category.
   *
   * @param type 25 (compact), 27 (arrow), 29 (US), or any other value for "Crossword"
   * @return short descriptive string
   */
  public static String gridTypeName(int type) {
    switch (type) {
      case 27:
        return "ArrowCrossword";
      case 29:
        return "USCrossword";
      case 25:
        return "CompactCrossword";
      default:
        return "Crossword";
    }
  }

  /**
   * Show or hide the grid, clue list, clue bar and side panel for the
   * current layout mode.
   */
  private void updateViewState() {
    // Touchability doubles as visibility here, because BoardLayout.draw paints the clue bar, side
    // arrows and keypad only when they are touchable. This method therefore decides what is shown
    // as well as what gets input. It does nothing until a game with a board is set.
    if (game == null || game.getBoard() == null)
      return;

    if (isFinished()) {
      // The ClueList mode leaves only the grid list and clue layout active and closes any open
      // clue list.
      if (layoutMode == ClueDisplayMode.ClueList) {
        clueSidePanel.setTouchable(false);
        clueBar.setTouchable(false);
        gridView.setTouchable(true);
        clueLayout.setTouchable(true);
        showingClueList = false;
        return;
      }

      boolean showOnlyArrowGrid = arrowMode && layoutMode == ClueDisplayMode.ArrowHideOtherSmart;

      // In this branch the grid list is active only while the clue list is open, and the side
      // arrows switch to orientation 2 for the open list and 1 otherwise.
      if (layoutMode == ClueDisplayMode.PortraitSingleLandscapeList || showingClueList) {
        gridView.setTouchable(showingClueList);
        gridView.setClueListMode(showingClueList);
        clueBar.setTouchable(!showingClueList);
        clueSidePanel.setTouchable(true);
        clueBar.setWordWrap(true);
        clueBar.setExpandable(false);
        clueSidePanel.setOrientation(showingClueList ? 2 : 1);
      } else if (showOnlyArrowGrid) {
        // Smart single-clue arrow mode: show the arrow-grid only
        clueLayout.setTouchable(true);
        clueBar.setTouchable(false);
        clueBar.setExpandable(false);
        clueSidePanel.setTouchable(false);
        gridView.setTouchable(false);
      } else if (layoutMode == ClueDisplayMode.OnNeed || layoutMode == ClueDisplayMode.SingleClueBeneath) {
        gridView.setTouchable(false);
        clueSidePanel.setTouchable(false);
        clueBar.setWordWrap(false);
        clueBar.setExpandable(true);
        clueBar.setTouchable(true);
        // The padded side panel is shown only with a selected word, and then only when its clue is
        // cut off in the clue layout or the mode is SingleClueBeneath. In OnNeed a clue that fits
        // keeps the panel hidden.
        boolean visible = false;
        if (game.getSelectedWord() != null)
          if (clueLayout.isClueTruncated(game.getSelectedWord()))
            visible = true;
          else if (layoutMode == ClueDisplayMode.SingleClueBeneath)
            visible = true;

        sideHintPanel.setTouchable(visible);
      }
      // Runs after every finished-state branch except ClueList, so the clue layout takes input
      // exactly when the list is closed.
      clueLayout.setTouchable(!showingClueList);

    } else {
      // When isFinished() returns false, any open list is closed and only the grid list and clue
      // layout stay active.
      showingClueList = false;
      gridView.setClueListMode(false);
      clueSidePanel.setTouchable(false);
      clueBar.setTouchable(false);
      gridView.setTouchable(true);
      clueLayout.setTouchable(true);
    }
  }

  /**
   * The three labels are passed in the order negative, cancel, positive, and whatever PromoChoice
   * comes back is forwarded to submitResult.
   */
  private void showReportDialog() {
    String message = GlobalContext.platform.getString(ConfigIds.configIdE);
    String positive = GlobalContext.platform.getString(ConfigIds.configIdd);
    String negative = GlobalContext.platform.getString(ConfigIds.configIdL);
    String cancel = GlobalContext.platform.getString(ConfigIds.configIdM);

    AdRequestHelper.instance.showThreeChoiceDialog(message, null, negative, cancel, positive, true, new ChoiceListener() {
      @Override
      public void onChoice(PromoChoice which) {
        submitResult(which);
      }
    });
  }

  @Override
  protected int getMarkCount(PuzzleConfig game) {
    // Twice the row count from getRowCount. For example, 20 rows give 40.
    return getRowCount(game) * 2;
  }

  /**
   * Creates the page and its link listener only once. Each call resets the parent screen and
   * title, starts loading the URL and switches to the page while it shows its loading state.
   */
  public void showSendDialog(String title, String url) {

    WikiPage page = sendDialog;
    if (page == null) {
      page = new WikiPage(this);
      sendDialog = page;
      page.setLinkListener(new WikiLinkListener(page));
    }
    page.setParentScreen(this);
    page.clearTitle();
    page.loadUrl(title, url);

    page.showLoading();

    AdRequestHelper.instance.switchScreen(page);
  }

  /**
   * Small phones always get 3. Other screens get 1 when the clue layout is wider than the grid and
   * 2 otherwise, so equal widths give 2. BoardLayout.setSize calls this when the landscape
   * keyboard position setting is 4.
   */
  private int columnMode() {
    ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
    if (metrics.screenType == ScreenMetrics.ScreenType.SMALL_PHONE)
      return 3;
    int result;
    if (clueLayout.width > gridView.width)
      result = 1;
    else
      result = 2;
    return result;
  }


  @Override
  public void refresh() {
    if (game == null || game.getBoard() == null)
      return;
    // Toolbar states are saved before the buttons are relabelled, and refreshIfChanged runs after
    // all button changes.
    saveToolbarStates();
    boolean wordHinted = game.isWordComplete();
    boolean wordDone = game.isWordDone();
    boolean wordFree = game.isWordEmptyAndFree();
    int showNewActive = getTitleIdForState();
    AppInfo info = GameCatalog.getCurrentApp();

    // The first matching test chooses slot 0. A completed word comes first, then the cell states,
    // which are used only while the clue list is closed, then the definition command for a done
    // word with a wiki link, then word reveal. stringIdh1 is the fallback.
    if (wordHinted)
      toolbarButtons[0].setCommand(ConfigIds.configIdR);
    else if (!showingClueList && game.isCellEmpty())
      toolbarButtons[0].setCommand(ConfigIds.configIdF);
    else if (!showingClueList && game.isCellLockedCorrect())
      toolbarButtons[0].setCommand(ConfigIds.configIdP);
    else if (!showingClueList && game.isCellMarked())
      toolbarButtons[0].setCommand(ConfigIds.configIdF);
    else if (wordDone && game.getCurrentWord().wikiLink != null && game.getCurrentWord().wikiLink.length() > 0)
      toolbarButtons[0].setCommand(StringIds.stringIdc0);
    else if (game.getCurrentWord() != null && !wordDone)
      toolbarButtons[0].setCommand(DimensionIds.dimensionIde0);
    else
      toolbarButtons[0].setCommand(StringIds.stringIdh1);

    boolean hasUnchecked = game.hasUncheckedLetter();
    // Slot 1 goes, in order, to word validation when a letter is unchecked, to the matches command
    // for an empty free word, to reporting for a done word with nothing pending, and to the title
    // for the current state once solved. The new-game label is the fallback.
    if (hasUnchecked)
      toolbarButtons[1].setCommand(ConfigIds.configIdn);
    else if (wordFree)
      toolbarButtons[1].setCommand(DimensionIds.dimensionIdh0);
    else if (wordDone && !game.isPending())
      toolbarButtons[1].setCommand(ConfigIds.configIdD);
    else if (game.isSolved())
      toolbarButtons[1].setCommand(showNewActive);
    else
      toolbarButtons[1].setCommand(getNewGameLabelId());

    // scanFlags runs before isFinished and hasErrors are read for slot 2.
    game.scanFlags();

    // hasHint is true only when a current word exists, slot 0 does not already hold the word
    // reveal command, and the word is not done.
    boolean hasHint =
            game.getCurrentWord() != null &&
                    toolbarButtons[0].getCommand() != DimensionIds.dimensionIde0 && !game.isWordDone();

    if (game.isFinished())
      toolbarButtons[2].setCommand(DimensionIds.dimensionIdj0);
    else if (game.hasErrors())
      toolbarButtons[2].setCommand(DimensionIds.dimensionIdm);
    else if (hasHint)
      toolbarButtons[2].setCommand(DimensionIds.dimensionIde0);
    else if (!game.isSolved() && appInfo.coinMode && info.extraNewGame)
      toolbarButtons[2].setCommand(showNewActive);
    else
      toolbarButtons[2].setCommand(StringIds.stringIdL3);

    // Toolbar buttons
    if (hasHelp())
      hintButton.setTouchable(toolbarButtons[0].getCommand() != StringIds.stringIdh1);
    toolbarButtons[1].setTouchable(toolbarButtons[1].getCommand() != getNewGameLabelId());
    if (!appInfo.isSpecialEdition())
      toolbarButtons[2].setTouchable(toolbarButtons[2].getCommand() != StringIds.stringIdL3);
    Component extra = this.nextItem;
    if (extra != null) {
      // The extra button is enabled only in coin mode when neither slot 1 nor slot 2 holds a
      // special command, and it is then relabelled with the title for the current state.
      extra.setTouchable(info.coinMode && !isSpecialButton(toolbarButtons[1].getCommand()) && !isSpecialButton(toolbarButtons[2].getCommand()));
      if (this.nextItem.isTouchable()) {
        this.nextItem.setCommand(getTitleIdForState());
      }
    }

    // Menu buttons
    giftButton.setTouchable(hasHint && toolbarButtons[2].getCommand() != DimensionIds.dimensionIde0);
    revealLetterButton.setTouchable(game.isCellLockedCorrect() && toolbarButtons[0].getCommand() != ConfigIds.configIdP);
    clearWrongButton.setTouchable(toolbarButtons[2].getCommand() != DimensionIds.dimensionIdm && game.hasErrors());
    definitionButton.setTouchable(toolbarButtons[0].getCommand() != StringIds.stringIdc0 &&
            (wordHinted || wordDone) && game.getCurrentWord().wikiLink != null &&
            game.getCurrentWord().wikiLink.length() > 0);

    firstAidButton.setTouchable(wordFree && toolbarButtons[1].getCommand() != DimensionIds.dimensionIdh0);
    reportButton.setTouchable(wordDone && toolbarButtons[1].getCommand() != ConfigIds.configIdD);

    // Too many menu buttons on a phone: drop the definition and possibly the hint button
    int totalButtons = countVisibleButtons();
    if (totalButtons >= 7 && GlobalContext.platform.getScreenMetrics().isPhone()) {
      if ((hasHelp() && totalButtons >= 8 || !definitionButton.isTouchable()) && hasHelp())
        hintButton.setTouchable(false);
      definitionButton.setTouchable(false);
    }
    refreshIfChanged();

    // Clue bar
    if (layoutMode != ClueDisplayMode.ClueList) {
      if (game.getSelectedWord() != null) {
        // The content height is read before the text changes, so a change in the wrapped height
        // triggers a screen invalidation in the OnNeed and SingleClueBeneath modes.
        int height = clueBar.getContentHeight();
        clueBar.setText(decorateClue(game.getSelectedWord().clue, game.getSelectedWord().orientation == Orientation.VERTICAL));
        // In OnNeed, once isFinished() is true the side panel follows whether the clue is cut off.
        // Before that, a cut-off clue with the keypad hidden attaches the keyboard router.
        if (layoutMode == ClueDisplayMode.OnNeed) {
          boolean truncated = clueLayout.isClueTruncated(game.getSelectedWord());
          if (isFinished()) {
            if (truncated != sideHintPanel.isTouchable()) {
              sideHintPanel.setTouchable(truncated);
              AdRequestHelper.instance.invalidateScreen();
            }
          } else if (truncated && !keyboardView.isTouchable()) {
            keyboardListener.attach(this);
            AdRequestHelper.instance.invalidateScreen();
          }
        }
        if ((layoutMode == ClueDisplayMode.SingleClueBeneath || layoutMode == ClueDisplayMode.OnNeed) && height != clueBar.getContentHeight())
          AdRequestHelper.instance.invalidateScreen();
      } else {
        clueBar.setText("");
        if (isFinished() && sideHintPanel.isTouchable()) {
          sideHintPanel.setTouchable(false);
          AdRequestHelper.instance.invalidateScreen();
        }
      }
      // Picking a clue in the open list closes the list, reapplies the view state and brings back
      // the keypad.
      if (showingClueList && gridView.hasPickedClue()) {
        showingClueList = false;
        updateViewState();
        keyboardListener.attach(this);
        AdRequestHelper.instance.invalidateScreen();
      }
    }
  }

  @Override
  public void handleSecondaryClick(int btnId) {
    // The chosen grid size index is stored before the base class handles the click.
    settings.setGridSizeIndex(btnId);
    super.handleSecondaryClick(btnId);
  }

  @Override
  public StatusRecord createGame() {
    return new CrosswordPuzzle();
  }

  @Override
  public void onRefresh(boolean queueChanged, boolean scoreChanged) {

    // Kind names are loaded from the generator's dictionary only once the catalog reports it is
    // initialized.
    if (GameCatalog.isInitialized) {
      app.dictionary.Dictionary kinds = ((GridGenerator) puzzleView).getPuzzle();
      settings.loadKindNames(kinds);
    }

    // State 3 is set by showSettingsMenu after it starts a puzzle load. In that state the panels
    // refresh with no queue or score change and showSettingsMenu runs again, so the matches
    // request continues after the load.
    if (state == 3) {
      matchesPanel.onRefresh(false, false);
      super.onRefresh(false, false);
      showSettingsMenu();
    } else {
      matchesPanel.onRefresh(queueChanged, true);
      super.onRefresh(queueChanged, scoreChanged);
    }
  }

  @Override
  public void draw(Canvas2 _c) {
    // Nothing is drawn until setupViews has created statusPanel.
    if (statusPanel == null)
      return;
    super.draw(_c);

    // The popup field is read once into a local, and that value is both tested and drawn.
    InfoLabel popup = popupMessage;
    if (popup != null)
      popup.draw(_c);
  }

  @Override
  public void setGame(Attempt g) {
    super.setGame(g);
    // The attempt must be a CrosswordGame, and statusPanel must already exist, so setupViews has
    // to run before this.
    game = (CrosswordGame) g;
    statusPanel.setPuzzleSize(game);
  }

  @Override
  public void onResumed() {
    // Two paths follow. When settings have changed, every display setting is reapplied, the
    // changed flag is cleared and the language is reloaded if its code, uppercase or QWERTY
    // setting differs. Otherwise the current word may be filled from the device id string and the
    // language is reloaded on a code or QWERTY change. Both paths end by refreshing and handing
    // gameView back to this screen.
    checkActiveApp(screenId);

    super.onResumed();
    if (settings.hasChanged()) {
      showClueHints = settings.isJumpFilledSquares();
      savedLayoutMode = settings.getClueDisplayMode();
      updateLayoutMode();
      updateViewState();
      matchesModel.setChanged(true);
      settings.setChanged(false);
      clueLayout.setFontSize(settings.getGridNumbersSize());

      ZoomMode zoom = settings.getGridZoomMode();
      clueLayout.setDisplayMode(zoom);
      statusPanel.setAutoSize(zoom == ZoomMode.ExpandFullWidth);

      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      // The keypad is resized when the keyboard size differs from the last applied value, or on
      // every settings change when big fonts are on.
      if ((lastWidth != settings.getKeyboardSize()) || LoadHost.bigFonts) {
        lastWidth = settings.getKeyboardSize();
        int cellSizeForBoard = cellSizeFor(metrics);
        portraitPane.updateChildValue(keyboardView, cellSizeForBoard, 2);
        AdRequestHelper.instance.invalidateIfOwned(this);
      }
      String font = settings.getSelectedFont();
      int textSize = settings.getWordFontSize();
      gridView.setFont(font, textSize);
      clueLayout.setFontFace(font);
      gridView.setListColor(settings.getListBackgroundColor());
      clueBar.setBackgroundColor(settings.getListBackgroundColor());
      int temp = clueBar.getFontSize();
      // The clue bar font is twice the word font size with big fonts and 1.3 times otherwise. For
      // example, size 12 gives toPixelsX(15), since 15.6 is truncated.
      if (LoadHost.bigFonts) {
        clueBar.setFontSize(metrics.toPixelsX(textSize * 2));
      } else
        clueBar.setFontSize(metrics.toPixelsX((int) (textSize * 1.3)));
      if (temp != clueBar.getFontSize())
        AdRequestHelper.instance.invalidateIfOwned(this);

      String code;
      if (game != null)
        code = game.getWord();
      else
        code = AppContext.getLanguage();

      // languageCode must already be set, which setupViews does. wideMode is updated before
      // loadLanguage, which sets it again from the same setting.
      if (!languageCode.equals(code) || wideMode != settings.isKeyboardUppercase() || keepSolved != settings.isUseQwerty()) {
        wideMode = settings.isKeyboardUppercase();
        loadLanguage();
      }


    } else {

      String deviceId = GlobalContext.platform.getDeviceId();
      if (deviceId != null && game != null && game.getCurrentWord() != null)
        selectMatchingWord(deviceId);

      String code;
      if (game != null)
        code = game.getWord();
      else
        code = AppContext.getLanguage();


      if (!languageCode.equals(code) || keepSolved != settings.isUseQwerty()) {

        loadLanguage();
      }
    }
    refresh();
    gameView.setShowMenu(false);

    gameView.setReturnScene(AdRequestHelper.instance.getTutorialLayer());
    gameView.setParent(this);
  }


  public void setupViews(PuzzleSession provider, WordStore generator) {

    // The base class is initialized first, because findButton, gameView, portraitPane and the
    // puzzle view it provides are used below.
    super.initFromGame(provider, generator, ConfigIds.configIdm);

    ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();

    if (hasHelp())
      hintButton = findButton(StringIds.stringIdh1);

    // Each menu button is found by the command that addMenuItems registers for it. refresh later
    // enables or disables it.
    giftButton = findButton(DimensionIds.dimensionIde0);
    revealLetterButton = findButton(ConfigIds.configIdP);
    clearWrongButton = findButton(DimensionIds.dimensionIdm);
    definitionButton = findButton(StringIds.stringIdc0);
    firstAidButton = findButton(DimensionIds.dimensionIdh0);
    reportButton = findButton(ConfigIds.configIdD);

    // The matches panel gets its own search model and is set up from the same session and store as
    // this screen.
    SearchSettingsScreen model = new SearchSettingsScreen(settings.getPrefix());
    matchesModel = model;
    matchesPanel = new CrosswordHelpView(model, gameView, this);
    matchesPanel.setTitle("ShowMatches");
    matchesPanel.setupPuzzleView((SearchPresenter) provider, generator, ConfigIds.configIdm);
    matchesPanel.setColumnMode(SolverMode.Smart);

    PuzzleSession session = provider;
    // The session's callbacks and listener are set after the matches panel setup, so this screen
    // ends up as the listener. The order matters because the panel setup also claims it.
    session.setCallbacks(this);
    // The panel's setup took the store's listener too; the view takes it back.
    session.setListener(this);

    Dictionary dictionary = AppContext.getInstance().getDictionary();

    // Without a dictionary the app language is set to English, and the dictionary is then read
    // again from AppContext for the keypad letters.
    if (dictionary == null) {
      languageCode = "en";
      AppContext.getInstance().setLanguage(languageCode);

    } else {
      languageCode = dictionary.getLanguageCode();
    }
    keyboardLetters = lettersOf(AppContext.getInstance().getDictionary().getLetters());
    keyboardView = new KeypadView(this);
    keyboardView.setChars(keyboardLetters);
    keyboardView.setBackgroundColor(ColorPalette.colorGray);
    // The keypad starts hidden. onCapture, onSelectionChanged, refresh and onArrow show it later
    // through the keyboard router.
    keyboardView.setTouchable(false);
    keyboardView.setShowEnter(true);
    LayoutData layout = KeyboardLayouts.forLanguage(languageCode);
    wideMode = settings.isKeyboardUppercase();
    keyboardView.setLayout(layout);

    keyboardListener = new KeyboardRouter(this);
    keyboardView.setListener(keyboardListener);

    keyboardListener.replace(this);

    // In the special edition the menu is set up before gameView joins the portrait pane. Otherwise
    // it is set up after the status panel is added.
    if (appInfo.isSpecialEdition())
      setupMenu(DimensionIds.dimensionIdA);
    portraitPane.addChild(gameView, metrics.getTopPanelHeightPortrait(), 2);
    gridView = new Board(this);
    gridView.setListColor(settings.getListBackgroundColor());

    clueLayout = new CrosswordGridView(this);
    clueLayout.setFontSize(settings.getGridNumbersSize());
    ZoomMode mode = settings.getGridZoomMode();
    clueLayout.setDisplayMode(mode);
    savedLayoutMode = settings.getClueDisplayMode();
    // Needs savedLayoutMode set just above. arrowMode is still false here until updateTimer runs.
    updateLayoutMode();
    showClueHints = settings.isJumpFilledSquares();
    String font = settings.getSelectedFont();
    int textSize = settings.getWordFontSize();
    gridView.setFont(font, textSize);
    clueLayout.setFontFace(font);
    keyboardPanel = createToolbar(settings.getBackgroundNames(), true, false);
    boolean doublePad = false;
    // Category 29 keeps the keyboard toolbar hidden and the clue views hidden in the status panel.
    // A loaded game also hides the clues.
    if (GameCatalog.getCurrentApp().categoryId == 29)
      doublePad = true;
    keyboardPanel.setTouchable(!doublePad && !keyboardView.isTouchable());

    boardPanel = new LayoutPanel(this, true);
    boardPanel.addChild(keyboardPanel, 50, 2);
    boardPanel.addChild(gridView, 100, 1);

    // BoardLayout receives the clue layout as its grid and the grid list as its list, and
    // positions the clue bar, side arrows and keypad around them.
    statusPanel = new BoardLayout(this, clueLayout, keyboardPanel, gridView, settings, gameView);
    statusPanel.setCluesFirst(false);
    statusPanel.setGridFirst(true);
    statusPanel.setHideClues(doublePad || hasLoadedGame);
    statusPanel.setAutoSize(mode == ZoomMode.ExpandFullWidth);
    clueBar = new InfoLabel(this);
    clueBar.setFontSize(metrics.toPixelsX((int) (textSize * 1.3)));
    clueBar.setAlignment(Alignment.CENTER);
    clueBar.setBackgroundColor(settings.getListBackgroundColor());
    clueBar.setWordWrap(true);

    clueSidePanel = new ScrollArrows(this);
    clueSidePanel.setListener(this);
    clueSidePanel.setTouchable(false);
    clueBar.setTouchable(false);
    // A click opens the clue list only while the bar is touchable and the mode is
    // SingleClueBeneath or OnNeed.
    clueBar.setClickListener(new ClickListener() {
      @Override
      public void onClick(AbstractButton button) {
        if (clueBar.isTouchable() && (layoutMode == ClueDisplayMode.SingleClueBeneath || layoutMode == ClueDisplayMode.OnNeed))
          onArrow(Direction.DOWN);
      }
    });

    // Wraps the clue bar with a 3-unit blue border, converted through toPixelsY. updateViewState
    // and refresh toggle this wrapper.
    sideHintPanel = new PaddingWidget(clueBar, metrics.toPixelsY(3), ColorPalette.colorBlue);

    // Runs only after every view it toggles exists. setSize also calls it and uses gridView
    // unguarded, so sizing must not happen before this method completes.
    updateViewState();

    landscapePane.addChild(statusPanel, 100, 1);
    // The same status panel is added to both the landscape and portrait panes.
    portraitPane.addChild(statusPanel, 100, 1);


    if (!appInfo.isSpecialEdition())
      setupMenu(DimensionIds.dimensionIdA);

    layoutRightPane();
    applyBackgroundChange();
    addPanes();
  }

  @Override
  protected void showMainMenu() {
    if (game == null || game.getBoard() == null)
      return;

    // Needs a connection first. A word not yet validated gets a dialog priced at 0 that carries
    // stringIdc0, the command onHintUsed maps to checkAnswers. A validated word is checked at
    // once.
    GridWord word = game.getCurrentWord();
    if (!GlobalContext.platform.checkConnection()) {
      AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.dimensionIdt0));
      return;
    }
    if (!word.validated) {
      if (appInfo.coinMode)
        showEndDialog(DimensionIds.dimensionIdr, DimensionIds.dimensionIdp0, 0, 0, StringIds.stringIdc0, DimensionIds.dimensionIdH, 0);
      else
        showEndDialog(DimensionIds.dimensionIds, DimensionIds.dimensionIdq0, 0, 0, StringIds.stringIdc0, DimensionIds.dimensionIdH, 0);
      return;
    }
    checkAnswers();
  }

  @Override
  protected void showSettingsMenu() {
    // Refuses while the game is pending, when no word is selected, or when the app language
    // differs from the word set title. Each of the last two shows a notice.
    if (game == null || game.getBoard() == null || game.isPending())
      return;

    if (game.getCurrentWord() == null) {
      AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.dimensionIdi0));
      return;
    }
    String language = AppContext.getLanguage();

    if (!language.equals(game.getWordSet().getTitle())) {
      AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.dimensionIdS));
      return;
    }

    GridBridge p = (GridBridge) super.puzzleView;
    // In the special edition with no puzzle loaded yet, a load is started and state 3 is set, so
    // onRefresh calls this method again once it arrives.
    if (p.getPuzzle() == null && appInfo.isSpecialEdition()) {
      PuzzleLoader master = (PuzzleLoader) super.wordStore;
      master.load(this, p);

      state = 3;
      return;
    }

    GridWord word = game.getCurrentWord();
    String form = game.wordToString(word);

    boolean saved = game.containsOrAdd(word, form, true);
    boolean hasErrors = (game.countIncorrect(word, false) > 0);
    // An unsaved word with wrong letters must pass the full-word affordability check. The readOnly
    // dialog then asks half the reveal cost without coin mode and the full word score with it,
    // under the matches command that onHintUsed maps to showMatches.
    if (!saved && hasErrors) {
      if (!canAfford(game.getFullWordScore(), true))
        return;
    }

    if (readOnly && !saved && hasErrors) {
      int penalty;
      if (!appInfo.coinMode)
        penalty = game.getRevealCost() / 2;
      else
        penalty = game.getFullWordScore();
      showEndDialog(0, 0, penalty, 0, DimensionIds.dimensionIdh0, 0, 0);
      return;
    }

    showMatches();
  }


  @Override
  public void addGameRow(ProductBase rec, ArrayList<String> meta, ArrayList<Object> values) {
    // Adds the same strings to meta and values, and adds them under the same conditions as
    // buildHeaders adds its columns, so rows stay aligned with headers. The mode column is added
    // only without coin mode, and the grid type column only outside categories 29 and 33.
    super.addGameRow(rec, meta, values);
    GameSettings rec2 = (GameSettings) rec;

    if (!appInfo.coinMode) {
      String s1 = GlobalContext.platform.getString(PuzzleMode.getTitleId(PuzzleMode.values()[rec2.getLimit()]));
      meta.add(s1);
      values.add(s1);
    }
    if (appInfo.categoryId != 29 && appInfo.categoryId != 33) {
      String s2 = GlobalContext.platform.getString(GridGenerationType.getOptionTitleId(rec2.getGameType()));
      meta.add(s2);
      values.add(s2);
    }
  }

  @Override
  public void closeGame(boolean exiting) {
    super.closeGame(exiting);
  }

  @Override
  public void onForeground() {
    // The game timer restarts only when a game exists and this screen is the current one.
    if (game != null && AdRequestHelper.instance.getCurrentScreen() == this)
      restartGameTimer();
  }

  public boolean isScrollable() {
    return false;
  }

  @Override
  protected int getRowCount(PuzzleConfig config) {
    // For ARROW and US grids the base count depends on area: over 300 squares gives 10, over 225
    // gives 15 and otherwise 20, so 15x15 (225) gives 20 and 16x16 (256) gives 15.
    // GeneralKnowledgeOnly halves it. StraightOnly divides US grids by 10 for de, fr and nl and by
    // 3 otherwise, so 20 becomes 2 or 6. StraightOnly arrow grids are halved and lose 2 more on
    // grids over 225 squares outside de, fr and en, so 15 becomes 5. The result is never below 1.
    CrosswordPuzzle record = (CrosswordPuzzle) config;

    if (record.getLanguage() == GridGenerationType.ARROW || record.getLanguage() == GridGenerationType.US) {
      int area = config.getColumns() * config.getRows();
      boolean largePuzzle = area > 300;
      boolean mediumPuzzle = area > 225;

      int count = largePuzzle ? 10 : mediumPuzzle ? 15 : 20;

      if (record.getClueType() == PuzzleMode.GeneralKnowledgeOnly)
        count /= 2;
      else if (record.getClueType() == PuzzleMode.StraightOnly) {
        if (record.getLanguage() == GridGenerationType.US) {

          String language = config.getTitle();
          if (language.equals("de") || language.equals("fr") || language.equals("nl"))
            count /= 10;
          else
            count /= 3;
        } else {
          count /= 2;

          String language = config.getTitle();
          if ((mediumPuzzle || largePuzzle) && !language.equals("de") && !language.equals("fr") && !language.equals("en"))
            count -= 2;
        }
      }

      count = Math.max(1, count);
      return count;
    }

    int defaultRowCount = 20;

    if (record.getClueType() == PuzzleMode.GeneralKnowledgeOnly) {
      int totalSolvedCellCount, categoryCount, usedCategoryCount;
      // Flags 0 to 12 are scanned, so the array needs at least 13 entries. Flags 2, 3, 6 and 8
      // count as categories. None gives 6 rows, one category or at most 6 set flags gives 10, and
      // otherwise 20 remain.
      boolean[] solvedCells = record.getSolvedCells();
      totalSolvedCellCount = 0;
      categoryCount = 0;
      for (usedCategoryCount = 0; usedCategoryCount <= 12; usedCategoryCount++) {
        if (solvedCells[usedCategoryCount]) {
          totalSolvedCellCount++;
          if (usedCategoryCount == 2 || usedCategoryCount == 6 || usedCategoryCount == 8 || usedCategoryCount == 3)
            categoryCount++;
        }
      }
      if (categoryCount == 0)
        defaultRowCount = 6;
      else if (categoryCount == 1 || totalSolvedCellCount <= 6)
        defaultRowCount = 10;
    } else if (config.getTitle().equals("de"))
      defaultRowCount = 16;

    return Math.max(1, defaultRowCount);
  }

  @Override
  protected int getColumnCount(PuzzleConfig config) {
    CrosswordPuzzle record = (CrosswordPuzzle) config;

    // The arrow factor is weight/100 × 2000 × columnLimit ÷ (area/3). For English with
    // StraightOnly on 15x15 this is 1.0 × 2000 × 0.6 ÷ 75 = 16, which returns 3, and with another
    // clue type 2000 ÷ 75 ≈ 26.7 returns 5. The language comes from the loaded dictionary, not
    // from the puzzle title as in getRowCount.
    if (record.getLanguage() == GridGenerationType.ARROW) {
      boolean[] solvedCells = record.getSolvedCells();
      String language = AppContext.getInstance().getDictionary().getLanguageCode();
      boolean preferGeneral = language.equals("en") || language.equals("fr") || language.equals("de") || language.equals("nl");
      double area = config.getColumns() * config.getRows();
      double reduce = area / 3.0;
      int weight = languageWeights.get(language);
      double factor = weight / 100.0;             // language strength affects how many columns are useful
      double columnLimit = 1.0;
      int totalSolvedCellCount;
      int categoryCount;
      int usedCategoryCount;
      if (record.getClueType() == PuzzleMode.GeneralKnowledgeOnly) {
        categoryCount = 0;
        totalSolvedCellCount = 0;
        for (usedCategoryCount = 0; usedCategoryCount <= 12; usedCategoryCount++) {
          if (solvedCells[usedCategoryCount]) {
            totalSolvedCellCount++;
            if (usedCategoryCount == 2 || usedCategoryCount == 6 || usedCategoryCount == 8 || usedCategoryCount == 3)
              categoryCount++;
          }
        }
        // With no set category flag the limit is 0.1. For English on 15x15 that gives 200 ÷ 75 ≈
        // 2.7, which returns 1.
        if (categoryCount == 0)
          columnLimit = 0.1;
        else if (categoryCount <= 1 || totalSolvedCellCount <= 6)
          columnLimit = 0.3;
        else
          columnLimit = 0.7;
      } else if (record.getClueType() == PuzzleMode.StraightOnly) {
        if (preferGeneral)
          columnLimit = 0.6;
        else
          columnLimit = 0.3;
      }
      factor *= 2000.0;
      factor *= columnLimit;
      factor /= reduce;
      if (factor > 25.0)
        return 5;
      else if (factor > 18.0)
        return 4;
      else if (factor > 10.0)
        return 3;
      else if (factor > 5.0)
        return 2;
      else
        return 1;
    }
    // US grids return 5 for English, 3 for GeneralKnowledgeOnly, and for StraightOnly 2 in French
    // and 1 otherwise. Other clue types fall through to the final 5.
    if (record.getLanguage() == GridGenerationType.US) {
      String language = AppContext.getInstance().getDictionary().getLanguageCode();
      if (language.equals("en"))
        return 5;
      else if (record.getClueType() == PuzzleMode.GeneralKnowledgeOnly)
        return 3;
      else if (record.getClueType() == PuzzleMode.StraightOnly) {
        if (language.equals("fr"))
          return 2;
        else
          return 1;
      }
    }
    else if (record.getClueType() == PuzzleMode.GeneralKnowledgeOnly) {
      // Uses the same flag scan as getRowCount: no category gives 1 column, one category or at
      // most 6 flags gives 3, and more gives 5.
      int totalSolvedCellCount, categoryCount, usedCategoryCount;
      boolean[] solvedCells = record.getSolvedCells();
      totalSolvedCellCount = 0;
      categoryCount = 0;
      for (usedCategoryCount = 0; usedCategoryCount <= 12; usedCategoryCount++) {
        if (solvedCells[usedCategoryCount]) {
          totalSolvedCellCount++;
          if (usedCategoryCount == 2 || usedCategoryCount == 6 || usedCategoryCount == 8 || usedCategoryCount == 3)
            categoryCount++;
        }
      }
      if (categoryCount == 0)
        return 1;
      else if (categoryCount <= 1 || totalSolvedCellCount <= 6)
        return 3;
      else
        return 5;
    }

    int columnCount = 5;
    return Math.max(1, columnCount);
  }

  @Override
  public void onShow() {
    // Do nothing
  }

  @Override
  public void onHide() {
    // Do nothing
  }

  @Override
  public void onRelease() {
    // The keypad and the keyboard toolbar are kept mutually exclusive. Release and enter hide the
    // keypad and bring the toolbar back, except in category 29, and onCapture does the reverse.
    keyboardView.setTouchable(false);
    boolean doublePad = GameCatalog.getCurrentApp().categoryId == 29;
    keyboardPanel.setTouchable(!doublePad);
    AdRequestHelper.instance.invalidateIfOwned(this);
  }

  @Override
  public void onEnter() {
    keyboardView.setTouchable(false);
    boolean doublePad = GameCatalog.getCurrentApp().categoryId == 29;
    keyboardPanel.setTouchable(!doublePad);
    AdRequestHelper.instance.invalidateIfOwned(this);
  }

  @Override
  public void onCapture() {
    // Unlike the hiding handlers, this one does not invalidate the screen.
    keyboardView.setTouchable(true);
    keyboardPanel.setTouchable(false);
  }

  @Override
  public void onCharacter(char letter) {
    CrosswordGame current = this.game;
    // Typed letters are ignored when no game is set. Otherwise they go to the game together with
    // the jump-filled-squares setting.
    if (current != null)
      current.typeLetter(letter, showClueHints);
  }

  @Override
  public void onDelete() {
    CrosswordGame current = this.game;
    if (current != null)
      current.eraseLetter();
  }

  @Override
  public void startGame(BaseScreen source) {
    super.startGame(source);
  }

  @Override
  public void onItemSelected(BaseScreen source, String title) {
    // Needs a connection. The page is shown loading and switched to before savePuzzle runs, and
    // its parent is the calling screen, so returning goes back there.
    if (!GlobalContext.platform.checkConnection()) {
      AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.dimensionIdt0));
      return;
    }
    if (game != null && game.getBoard() != null) {
      WikiPage page = getSaveManager();
      page.clearTitle();
      page.showLoading();
      AdRequestHelper.instance.switchScreen(page);
      page.setParentScreen(source);
      savePuzzle(title, false, game.getWordSet().getTitle(), null);
    }
  }

  @Override
  public ArrayList<String> buildMenuLabels(boolean compact, boolean showAll, ArrayList<Alignment> aligns) {
    ArrayList<String> result = super.buildMenuLabels(compact, showAll, aligns);
    // Only the full layout gets the extra grid type column, and only outside categories 29 and 33.
    if (!compact) {
      int categoryId = appInfo.categoryId;
      if (categoryId != 29 && categoryId != 33) {
        result.add(GlobalContext.platform.getString(DimensionIds.dimensionIdE));
        aligns.add(Alignment.LEFT);
      }
    }
    return result;
  }

  @Override
  public ArrayList<String> buildHeaders(ArrayList<Alignment> aligns) {
    ArrayList<String> result = super.buildHeaders(aligns);
    if (!appInfo.coinMode) {
      result.add(GlobalContext.platform.getString(DimensionIds.dimensionIdn));
      aligns.add(Alignment.LEFT);
    }
    if (appInfo.categoryId != 29 && appInfo.categoryId != 33) {
      result.add(GlobalContext.platform.getString(DimensionIds.dimensionIdE));
      aligns.add(Alignment.LEFT);
    }
    return result;
  }

  @Override
  public void addSummaryRow(SaveFileInfo[] records, ArrayList<String> meta, ArrayList<Object> values, boolean isCluesLater) {
    super.addSummaryRow(records, meta, values, isCluesLater);
    // Blank cells are added under the same conditions as the extra headers, so the summary row
    // lines up with them.
    if (!appInfo.coinMode) {
      meta.add("");
      values.add("");
    }
    if (appInfo.categoryId != 29 && appInfo.categoryId != 33) {
      meta.add("");
      values.add("");
    }
  }

  @Override
  public void onEvent(Event evt) {
    super.onEvent(evt);
    if (game == null || game.getBoard() == null) {
      System.out.println("No game");
      return;
    }
    // A pinch shows a one-time notice when pinch zoom is not the current display mode, and it
    // reaches the clue layout only in ExpandAndPinch mode.
    if (evt.getType() == EventType.PINCH) {
      if (!pinchHintShown && clueLayout.getDisplayMode() != ZoomMode.ExpandAndPinch) {
        pinchHintShown = true;
        AdRequestHelper.instance.showNoticeById(ConfigIds.configIdS);
      }
      if (clueLayout.getDisplayMode() == ZoomMode.ExpandAndPinch)
        clueLayout.onPinch(evt);
    }
  }

  @Override
  public void setSize(int availableWidth, int availableHeight) {
    boolean portrait;
    // A square area counts as portrait.
    portrait = availableHeight >= availableWidth;
    if (gridView != null)
      gridView.setPortrait(portrait);
    ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
    narrowScreen = metrics.getHeightInches() < 4.0;
    // Width and height are stored before the layout mode and view state are recomputed.
    // super.setSize runs last, so BoardLayout sizes the children under the updated mode.
    this.width = availableWidth;
    this.height = availableHeight;
    updateLayoutMode();
    updateViewState();
    gridView.setListShown(showingClueList);
    super.setSize(availableWidth, availableHeight);
  }

  @Override
  public void onPuzzleLoaded(SolveResult result) {
    // Solver results are passed straight to the matches panel.
    matchesPanel.onPuzzleLoaded(result);
  }

  @Override
  public void onPuzzleUpdated(SolveResult result) {
    matchesPanel.onPuzzleUpdated(result);
  }

  @Override
  public void onSavedPuzzleSelected(SavedPuzzle record) {
    if (game == null || game.getBoard() == null)
      return;
    String code = record.getHash();
    // The saved record's hash string is written into the current word. It is ignored when no board
    // is loaded.
    game.fillFromString(code);
  }

  @Override
  public void onSolverChanged(SolverChange event) {

    // While this screen is current a solver change opens the send dialog with the event's name and
    // value. Otherwise the matches panel handles it.
    if (AdRequestHelper.instance.getCurrentScreen() == this) {
      showSendDialog(event.name, event.value);
    } else
      matchesPanel.onSolverChanged(event);
  }

  @Override
  public void onWordsFound(String[] found) {
    matchesPanel.setDictionaryNames(found);
  }

  @Override
  public void updateTimer(boolean gridChanged) {
    super.updateTimer(gridChanged);

    // Both grid views are rebound to the game and arrowMode is recomputed before updateLayoutMode
    // reads it. The language is reloaded only when the game's code changed, and refresh follows.
    gridView.setGame(game);
    clueLayout.setPuzzle(game);

    arrowMode = game.getPuzzleConfig().getLanguage() == GridGenerationType.ARROW;

    updateLayoutMode();


    String code;
    if (game != null)
      code = game.getWord();
    else
      code = AppContext.getLanguage();
    if (!languageCode.equals(code)) {

      loadLanguage();
    }

    refresh();
  }

  @Override
  protected boolean isAchievementMet(CatalogRecord record, Attempt game) {

    String code = record.id;
    int level = game.getLevelId();
    // The number after the first two characters of the record id picks the rule, so an id ending
    // in "12" reads as 12. Id 1 is always met. Ids 2 and 3 set progress to 10000, ids 4 to 7 add
    // 1000, and id 8 adds 500. Ids 2 and 5 test the same levels and the same limit of 480. Any id
    // whose test fails, such as 9 at level 3, returns false.
    int id = Integer.parseInt(code.substring(2));
    if (id == 1) {
      record.progress = 10000;
      return true;
    } else if (id == 2 && (level == 2 || level == 3) && game.getAttempts() <= 480) {
      record.progress = 10000;
      return true;
    } else if (id == 3 && (level == 4 || level == 5) && game.getAttempts() <= 900) {
      record.progress = 10000;
      return true;
    } else if (id == 4 && (level == 6 || level == 7) && game.getAttempts() <= 1800) {
      record.progress += 1000;
      return true;
    } else if (id == 5 && (level == 2 || level == 3) && game.getAttempts() <= 8 * 60) {
      record.progress += 1000;
      return true;
    } else if (id == 6 && (level == 4 || level == 5) && game.getAttempts() <= 15 * 60) {
      record.progress += 1000;
      return true;
    } else if (id == 7 && level >= 6 && game.getAttempts() <= 30 * 60) {
      record.progress += 1000;
      return true;
    } else if (id == 8 && (level == 4 || level == 5) && game.getAttempts() <= 15 * 60) {
      record.progress += 500;
      return true;
    } else if (id == 9 && level == 2) {
      // Ids 9 to 13 need at least 10 insertions in the high score table of their level and an
      // average below the limit, and then add 10000.
      SlotTable slots = HighScoreTable.getInstance().getTable(2);
      int avg = slots.average();
      if (slots.getInsertions() >= 10 && avg < 8 * 60) {
        record.progress += 10000;
        return true;
      }
    } else if (id == 10 && level == 3) {
      SlotTable slots = HighScoreTable.getInstance().getTable(3);
      int avg = slots.average();
      if (slots.getInsertions() >= 10 && avg < 12 * 60) {
        record.progress += 10000;
        return true;
      }
    } else if (id == 11 && level == 4) {
      SlotTable slots = HighScoreTable.getInstance().getTable(4);
      int avg = slots.average();
      if (slots.getInsertions() >= 10 && avg < 15 * 60) {
        record.progress += 10000;
        return true;
      }
    } else if (id == 12 && level == 5) {
      // Slot tables are chosen by number, and each id reads the table of its own level.
      SlotTable slots = HighScoreTable.getInstance().getTable(5);
      int avg = slots.average();
      if (slots.getInsertions() >= 10 && avg < 20 * 60) {
        record.progress += 10000;
        return true;
      }
    } else if (id == 13 && level == 6) {
      SlotTable slots = HighScoreTable.getInstance().getTable(6);
      int avg = slots.average();
      if (slots.getInsertions() >= 10 && avg < 30 * 60) {
        record.progress += 10000;
        return true;
      }
    }

    return false;
  }


  @Override
  public void onPuzzleLoaded(CrosswordPuzzle instance, GridWord selectedWord, Cell selectedCell) {

    if (keyboardView == null)
      return;
    // Without autocheck, or with nothing selected, the keypad restriction is removed by passing
    // null.
    if (!instance.isAutoCheck2()) {
      keyboardView.setAllowedChars(null);
      return;
    }
    if (selectedWord == null || selectedCell == null) {
      keyboardView.setAllowedChars(null);
      return;
    }

    // Compute set of allowed characters
    ArrayList<Character> disallowed = new ArrayList<Character>();
    ArrayList<Character> allowed = new ArrayList<Character>();
    Cell[] squares = selectedWord.squares;
    Dictionary dict = AppContext.getInstance().getDictionary(instance.getTitle());
    // Collects the solution letter of every square in upper case, and the letter already entered
    // in each filled square.
    for (int i = 0; i < selectedWord.squares.length; i++) {
      Cell square = squares[i];
      allowed.add(dict.toUpperChar(square.getActualLetter().charAt(0)));
      if (square.getUserLetterIndex() != -1)
        disallowed.add(dict.toUpperChar(square.getUserSelectedLetter().charAt(0)));
    }
    StringBuilder sb = new StringBuilder();
    // When the selected cell is empty, one occurrence of each entered letter is removed from the
    // allowed list. For example, for LEVEL with E entered in the second square, L,E,V,E,L becomes
    // LVEL. An entered letter absent from the solution removes nothing.
    if (selectedCell.getUserLetterIndex() == -1) {
      for (Character d : disallowed)
        allowed.remove(d);
    }
    for (int i = 0; i < allowed.size(); i++)
      sb.append(allowed.get(i));

    keyboardView.setAllowedChars(sb.toString().toUpperCase());
  }


  @Override
  public void onSelectionChanged(int actualRow, int actualCol) {
    // A new selection attaches the keypad unless it is already engaged or the selected word has
    // been validated.
    if (keyboardListener.isEngaged())
      return;
    if (game != null && game.getSelectedWord() != null && game.getSelectedWord().validated)
      return;

    keyboardListener.attach(this);
    AdRequestHelper.instance.invalidateIfOwned(this);

  }

  @Override
  public void onArrow(Direction direction) {
    if (game == null || game.getBoard() == null)
      return;

    // Left and right move to the previous or next word. Down opens the clue list and dismisses an
    // engaged keypad, remembering that it was open. Up closes the list and reattaches the keypad
    // only if it was remembered. refresh runs in every case.
    if (direction == Direction.LEFT || direction == Direction.RIGHT) {
      game.moveToWord(direction == Direction.RIGHT);
    } else if (direction == Direction.DOWN || direction == Direction.UP) {
      showingClueList = direction == Direction.DOWN;
      // Hide the keypad while the clue list is shown, restore it afterwards
      if (direction == Direction.DOWN) {
        if (keyboardListener.isEngaged()) {
          wasMenuOpen = true;
          keyboardListener.dismiss();
        }
      } else if (wasMenuOpen) {
        wasMenuOpen = false;
        keyboardListener.attach(this);
      }
      updateViewState();
      AdRequestHelper.instance.invalidateScreen();
    }
    refresh();
  }


  public CrosswordGridView getClueLayout() {
    return clueLayout;
  }

  /**
   * Inner layout for the grid area, reading the outer screen's views and state. It draws the base
   * layout and then the clue bar, side arrows and keypad, each only when touchable. The clue
   * layout gets every event while touchable, and at most one other view gets it, in the order grid
   * list, side arrows, clue bar, keypad, keyboard toolbar.
   */
  private class BoardLayout extends PuzzleLayout {
    public BoardLayout(Component parent, Component grid, DismissibleLabel panel, Component list, GridGameSettings settings, GameHud header) {
      super(parent, grid, panel, list, header);

    }

    /**
     * Keyboard position (1, 2 or 3, after resolving 4 through columnMode) chosen in setSize and
     * read by setLocation. The keypad's placement comes from the last size pass.
     */
    private int lastPanelMode;


    @Override
    public void draw(Canvas2 c) {

      super.draw(c);

      if (clueBar.isTouchable())
        clueBar.draw(c);
      if (clueSidePanel.isTouchable())
        clueSidePanel.draw(c);

      if (keyboardView.isTouchable())
        keyboardView.draw(c);
    }

    @Override
    public void onEvent(Event evt) {


      if (clueLayout.isTouchable())
        clueLayout.onEvent(evt);
      if (gridView.isTouchable() && gridView.containsEvent(evt))
        gridView.onEvent(evt);
      else if (clueSidePanel.isTouchable() && clueSidePanel.containsEvent(evt))
        clueSidePanel.onEvent(evt);
      else if (clueBar.isTouchable() && clueBar.containsEvent(evt))
        clueBar.onEvent(evt);
      else if (keyboardView.isTouchable() && keyboardView.containsEvent(evt))
        keyboardView.onEvent(evt);
      else if (isCluesVisible() && keyboardPanel.containsEvent(evt))
        keyboardPanel.onEvent(evt);

    }


    @Override
    public void setLocation(int x, int y) {
      super.setLocation(x, y);
      int panelY = 0;
      // When isFinished() is true, views are stacked downward from the grid list's top according
      // to layoutMode, and panelY marks where the keypad starts. With the clue list open only the
      // side arrows move, to just below the grid list.
      if (CrosswordScreen.this.isFinished()) {
        if (showingClueList) {
          clueSidePanel.setLocation(x, gridView.posY + gridView.height);
        } else {
          switch (layoutMode) {
            case PortraitSingleLandscapeList:
              clueBar.setLocation(x, gridView.posY);
              clueSidePanel.setLocation(x, clueBar.posY + clueBar.height);
              clueLayout.setLocation(x, clueSidePanel.posY + clueSidePanel.height);
              panelY = clueLayout.posY + clueLayout.height;
              break;
            case OnNeed:
            case SingleClueBeneath:
              clueLayout.setLocation(x, gridView.posY);
              clueBar.setLocation(x, clueLayout.posY + clueLayout.height);
              panelY = clueBar.posY + clueBar.height;
              break;
            case ArrowHideOtherSmart:
              clueLayout.setLocation(x, gridView.posY);
              panelY = clueLayout.posY + clueLayout.height;
              break;
            case ClueList:
              panelY = clueLayout.posY + clueLayout.height;
              break;
          }
        }
      }
      if (keyboardView.isTouchable()) {
        if (CrosswordScreen.this.isFinished())
          keyboardView.setLocation(x, panelY);
        else {
          // When isFinished() is false, the keypad goes directly under the component it was taken
          // from. Mode 1 goes under the clue layout at its x, mode 3 under the clue layout at x 0,
          // and any other mode under the grid list.
          int baseX = 0;
          switch (lastPanelMode) {
            case 1 -> baseX = clueLayout.posX;
            case 3 -> { }
            default -> baseX = gridView.posX;
          }
          Component reference;
          int baseY;
          if (lastPanelMode == 3 || lastPanelMode == 1) {
            baseY = clueLayout.posY;
            reference = clueLayout;
          } else {
            baseY = gridView.posY;
            reference = gridView;
          }
          keyboardView.setLocation(baseX, baseY + reference.height);
        }
      }
    }


    @Override
    public void setSize(int width, int height) {
      super.setSize(width, height);
      // Children are not sized until the outer statusPanel field has been assigned.
      if (CrosswordScreen.this.statusPanel == null)
        return;
      ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();

      if (CrosswordScreen.this.isFinished()) {
        // The keyboard toolbar's height is reserved only while it is shown. With the clue list
        // open the grid list takes the remaining height at the clue layout's width.
        int panelHeight = 0;
        if (keyboardPanel.isTouchable())
          panelHeight = keyboardPanel.height;

        if (showingClueList)
          gridView.setSize(clueLayout.width, height - panelHeight - clueSidePanel.height);
        else {
          switch (layoutMode) {
            case PortraitSingleLandscapeList:
              // The clue bar is three times the word font size tall. The side arrows are 40, 30,
              // 25 or 20 units tall depending on screen type, and the clue layout gets the rest.
              // For example, 1000 − 100 toolbar − 60 bar − 50 arrows gives 790.
              int textSize = settings.getWordFontSize();
              clueBar.setSize(width, metrics.toPixelsX(textSize * 3));

              ScreenMetrics.ScreenType classify = metrics.screenType;
              int adSize = classify == ScreenMetrics.ScreenType.LARGE_TABLET ? 40 :
                      classify == ScreenMetrics.ScreenType.SMALL_TABLET ? 30 :
                              classify == ScreenMetrics.ScreenType.LARGE_PHONE ? 25 : 20;
              clueSidePanel.setSize(width, metrics.toPixelsX(adSize));
              clueLayout.setSize(clueLayout.width, height - panelHeight - clueBar.height - clueSidePanel.height);
              break;
            case OnNeed:
            case SingleClueBeneath:
              // In these modes the clue bar takes the clue layout's width, its height comes from
              // getInsetX, and the clue layout fills what is left.
              clueBar.setSize(clueLayout.width, clueBar.getInsetX());
              clueLayout.setSize(clueLayout.width, height - panelHeight - clueBar.height);
              break;
            case ArrowHideOtherSmart:
              clueLayout.setSize(clueLayout.width, height - panelHeight);
              break;
          }
        }
      }


      int keyboardWidth = width;

      if (keyboardView.isTouchable()) {
        // The keypad height is taken from the clue layout once isFinished() is true. Otherwise
        // position 1 takes it from the clue layout at its width, 2 from the grid list at its
        // width, and 3 from both at full width. Other values leave both sizes alone and use full
        // width.
        int keypadHeight = clueStripWidth(metrics);
        if (CrosswordScreen.this.isFinished()) {
          clueLayout.setSize(clueLayout.width, clueLayout.height - keypadHeight);
        } else {
          lastPanelMode = settings.getLandscapeKeyboardPosition();
          // 4: choose the panel automatically
          if (lastPanelMode == 4)
            lastPanelMode = columnMode();
          switch (lastPanelMode) {
            case 1:
              keyboardWidth = clueLayout.width;
              clueLayout.setSize(clueLayout.width, clueLayout.height - keypadHeight);
              break;
            case 2:
              keyboardWidth = gridView.width;
              gridView.setSize(gridView.width, gridView.height - keypadHeight);
              break;
            case 3:
              clueLayout.setSize(clueLayout.width, clueLayout.height - keypadHeight);
              gridView.setSize(gridView.width, gridView.height - keypadHeight);
              break;
          }
        }
        keyboardView.setSize(keyboardWidth, keypadHeight);
      }
    }

    @Override
    public boolean isCluesVisible() {
      boolean doublePad = false;
      if (GameCatalog.getCurrentApp().categoryId == 29)
        doublePad = true;
      // The keyboard toolbar counts as visible only with the clue list closed, outside category 29
      // and with the keypad hidden.
      return !showingClueList && !doublePad && !keyboardView.isTouchable() && super.isCluesVisible();
    }
  }

  private class RevealLetterAction implements ClickListener {
    @Override
    public void onClick(AbstractButton btn) {
      // Each menu action ignores clicks with no loaded board and clears the overlay before acting.
      if (game == null || game.getBoard() == null)
        return;
      AdRequestHelper.instance.setOverlay(null);
      offerRevealLetter();
    }
  }

  private class RevealWordAction implements ClickListener {
    @Override
    public void onClick(AbstractButton btn) {
      if (game == null || game.getBoard() == null)
        return;
      AdRequestHelper.instance.setOverlay(null);
      offerRevealOne();
    }
  }

  private class CheckAction implements ClickListener {
    @Override
    public void onClick(AbstractButton btn) {
      if (game == null || game.getBoard() == null)
        return;
      AdRequestHelper.instance.setOverlay(null);
      showSettingsMenu();
    }
  }

  private class ReportAction implements ClickListener {
    @Override
    public void onClick(AbstractButton btn) {
      if (game == null || game.getBoard() == null)
        return;
      AdRequestHelper.instance.setOverlay(null);
      showReportDialog();
    }
  }

  private class HighScoresAction implements ClickListener {
    @Override
    public void onClick(AbstractButton btn) {
      // Needs no loaded game. It switches to the high scores screen before clearing the overlay.
      TitledInputScreen screen = getHighScores(CrosswordScreen.this, 0);
      AdRequestHelper.instance.switchScreen(screen);
      AdRequestHelper.instance.setOverlay(null);
    }
  }

  @Override
  public void addMenuItems(ArrayList<Integer> cmds, ArrayList<String> icons, ArrayList<ClickListener> actions) {
    // The three lists are parallel, so each command's icon and listener sit at the same index.
    // setupViews finds the menu buttons by these same commands. The first aid entry runs
    // CheckAction, which goes through showSettingsMenu.
    super.addMenuItems(cmds, icons, actions);

    cmds.add(ConfigIds.configIdP);
    icons.add("game/gift.png");
    actions.add(new RevealLetterAction());
    cmds.add(DimensionIds.dimensionIde0);
    icons.add("game/gift.png");
    actions.add(new RevealWordAction());

    cmds.add(DimensionIds.dimensionIdm);
    icons.add("game/clear_wrong.png");
    actions.add(new RestartListener());
    cmds.add(StringIds.stringIdc0);
    icons.add("word/definition.png");
    actions.add(new MenuCloseListener());
    cmds.add(DimensionIds.dimensionIdh0);
    icons.add("base/first_aid.png");
    actions.add(new CheckAction());
    cmds.add(ConfigIds.configIdD);
    icons.add("game/report_issue.png");
    actions.add(new ReportAction());

    // The high scores entry is added only when the selected app's otherId is 27 and the current
    // app is not category 29.
    if (GameCatalog.getSelectedApp().otherId == 27
            && GameCatalog.getCurrentApp().categoryId != 29) {
      cmds.add(StringIds.stringIdk1);
      icons.add("game/high_scores.png");
      actions.add(new HighScoresAction());

    }

  }

  @Override
  public Attempt loadGame(StatusRecord puzzle) {
    // The new game gets this screen as its callback and the puzzle view as its session, and the
    // record must be a CrosswordPuzzle.
    return new CrosswordGame(settings, (CrosswordPuzzle) puzzle, this, (PuzzleSession) super.puzzleView);
  }

  @Override
  public PuzzleType getGameType() {
    return PuzzleType.CROSSWORD;
  }

  public Dependency createDependency() {
    return new CrosswordDependency(this);
  }

  @Override
  protected void handleMenuClick(int btnId) {
    if (game == null || game.getBoard() == null)
      return;
    // Word reveal and the dimensionIdj0 command are handled here without calling the base class.
    // Every other command is passed to the base class first and then matched.
    if (btnId == DimensionIds.dimensionIde0)
      offerRevealOne();
    else if (btnId == DimensionIds.dimensionIdj0)
      offerRevealWord();
    else {
      super.handleMenuClick(btnId);
      if (btnId == ConfigIds.configIdF)
        offerRevealCount();
      else if (btnId == ConfigIds.configIdP)
        offerRevealLetter();
      else if (btnId == ConfigIds.configIdR)
        offerRevealGrid();
      else if (btnId == ConfigIds.configIdn)
        game.validateWord();
      else if (btnId == ConfigIds.configIdD) {
        showReportDialog();
      }
    }
  }

  @Override
  protected void onHintUsed(int btnId) {
    // Applies a hint command straight to the game with no price check or dialog. These are the
    // same commands the offer methods, showMainMenu and showSettingsMenu pass to showEndDialog.
    // The matches and definition commands call showMatches and checkAnswers directly, so those
    // methods' earlier checks are skipped here.
    if (btnId == ConfigIds.configIdP)
      game.validateCell();
    else if (btnId == ConfigIds.configIdF)
      game.revealLetter(showClueHints);
    else if (btnId == DimensionIds.dimensionIde0)
      game.revealWord();
    else if (btnId == DimensionIds.dimensionIdj0)
      game.showWrong();
    else if (btnId == ConfigIds.configIdR)
      game.validate();
    else if (btnId == DimensionIds.dimensionIdh0)
      showMatches();
    else if (btnId == StringIds.stringIdc0)
      checkAnswers();
  }

  @Override
  public String buildGameTitle(PuzzleScreen source) {
    CrosswordGame game = (CrosswordGame) source;
    StringBuilder sb = new StringBuilder();
    // An invalid puzzle gets a leading label. A level 3 puzzle on a 15 by 13 grid then reads as
    // the level label, ":3 15x13", and the level name in parentheses.
    if (!source.getPuzzleConfig().isValid())
      sb.append(GlobalContext.platform.getString(StringIds.stringIdZ)).append("  ");
    sb.append(GlobalContext.platform.getString(StringIds.stringIdk0)).append(":")
            .append(source.getLevelId()).append(" ").append(game.getColumns()).append("x").append(game.getRows());
    int resource = SettingsPresets.getResourceIdForIndex(((CrosswordPuzzle) game.getWordSet()).getLevel());
    sb.append(" (").append(GlobalContext.platform.getString(resource)).append(")");
    return sb.toString();
  }

  @Override
  protected StringBuilder buildGameInfo(ProductBase rec) {
    StringBuilder sb = super.buildGameInfo(rec);
    GameSettings rec2 = (GameSettings) rec;
    String s;
    int resource = PuzzleMode.getDescriptionId(PuzzleMode.values()[rec2.getLimit()]);
    s = GlobalContext.platform.getString(resource);
    Attempt.appendLabelString(sb, ConfigIds.configIdl, s, true);
    // The grid type line is left out only for category 29, while addGameRow and buildHeaders also
    // leave it out for 33.
    if (appInfo.categoryId != 29) {
      resource = GridGenerationType.getOptionIdentifier(rec2.getGameType());
      s = GlobalContext.platform.getString(resource);
      Attempt.appendLabelString(sb, DimensionIds.dimensionIdE, s, true);
    }
    return sb;
  }
}
