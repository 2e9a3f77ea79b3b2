/*
 * Runs one crossword grid session: it tracks the selected word and cursor cell, turns taps and
 * typed keys into letter entries and cursor moves, and checks, reveals and erases letters while
 * charging or refunding points through the inherited scoring and wallet calls. Mutating paths
 * mostly follow one order: change the cells, persist them through the view's letter calls or each
 * word's saveProgress, recompute finished words with updateSolvedCount, then notify the listener
 * with onPuzzleLoaded and refresh. The selection fields are shared by selectCell, setCurrentWord,
 * typeLetter, eraseLetter and revealLetter. A word becomes complete when lockWord sets its
 * validated flag, which checkWord does once every square is given to the user.
 */
package app.crossword;

import app.catalog.GameCatalog;
import config.ConfigIds;
import app.core.GlobalContext;
import app.core.StringIds;
import dimension.DimensionIds;
import app.economy.Attempt;
import app.economy.ItemFactory;
import app.economy.TierConfig;
import app.iap.message.ProductBase;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.lists.PuzzleSession;
import app.screen.AdRequestHelper;
import app.settings.PreferenceManager;
import app.settings.SettingsPresets;
import puzzle.Cell;
import puzzle.CellState;
import puzzle.PuzzleType;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.Side;
import puzzle.GridWord;
import puzzle.Orientation;
import puzzle.PuzzleConfig;
import puzzle.PuzzleScreen;
import puzzle.WordValidity;

import java.util.ArrayList;
import java.util.HashSet;

public class CrosswordGame extends PuzzleScreen  {
  /**
   * Indexed by levelId, clamped below at 0, in getRevealCost, so levelId must stay within 0 to 9
   * for the ten entries.
   */
  public static final int[] LEVEL_POINTS = {100, 200, 350, 600, 900, 1400, 2300, 3200, 4400, 6600};
  /**
   * Selected word, or null when nothing is selected after clearSelection or a tap that lands on no
   * letter cell.
   */
  private GridWord currentWord;
  /**
   * Cursor cell; selection paths set it to a square of currentWord, and typing and erasing move it
   * only along that word.
   */
  private Cell currentCell;
  /**
   * Set true on every selection move; callers read it with isSelectionChanged and reset it with
   * setSelectionChanged.
   */
  private boolean selectionChanged;
  // 1 highlights the selected cell, 2 the whole word
  private int highlightMode;
  /**
   * True after setCurrentWord and false after a tap picks a cell, so a second tap on the cursor
   * cell switches direction only when the cell was chosen by tapping.
   */
  private boolean wordChanged;
  /**
   * Both flags are recomputed only by scanFlags and read through isFinished and hasErrors.
   */
  private boolean hasFilledCells;
  private boolean hasErrors;
  private GamePreferences view;
  private CrosswordPuzzle puzzle;

  private PuzzleCallback listener;

  /**
   * Becomes true in updateSolvedCount when every word has a letter in every square, right or
   * wrong.
   */
  private boolean solved = false;


  public CrosswordGame(GamePreferences view, CrosswordPuzzle puzzle, PuzzleCallback listener, PuzzleSession session) {
    super(view, puzzle, session);
    this.view = view;
    this.puzzle = puzzle;
    this.listener = listener;

    // A non-zero game id from the view, used only while the puzzle is idle, means a stored grid is
    // rebuilt here and also becomes its repeat difficulty factor.
    int confCount = puzzle.isIdle() ? view.getGameId() : 0;
    if (confCount != 0) {
      Dictionary dict = AppContext.getInstance().getDictionary(puzzle.getTitle());
      board = new Grid(view, dict, columns, rows, PuzzleType.CROSSWORD, true, true);
      board.load();
      board.setRepeatDifficultyFactor(confCount);
      // The total is taken before resetBoard so the restored letters are counted against the full
      // word count.
      setTotal(board.getWords().size());
      resetBoard(true);

      // Given and wrong letters are reapplied after the restore so their marks overlay the loaded
      // user letters.
      for (GridWord w : board.getWords()) {
        w.applyGivenLetters();
        w.applyWrongLetters();
      }
      // Its result is dropped; when every word is filled, its unlimited countWrong pass marks
      // correct letters as given and wrong ones as wrong.
      isAnswerable();
    }

  }

  /**
   * A square with user letter index -1 is empty; a word with no squares counts as filled.
   */
  private boolean isWordFilled(GridWord word) {
    for (int i = 0; i < word.squares.length; i++) {
      if (word.squares[i].getUserLetterIndex() == -1)
        return false;
    }
    return true;
  }

  /**
   * Moves the cursor forward along the current word; with skipFilled false it stops on the next
   * cell, with skipFilled true on the next empty one. If the scan ends on a filled cell, the
   * cursor goes to firstEmpty, the first filled cell passed that is not given in any word, or else
   * stays put. Example: squares 1 to 4 all filled and cursor at 0 puts the cursor on square 1. On
   * the last square the loop never runs, so the cursor stays.
   */
  private void advanceCursor(boolean skipFilled) {
    GridWord selectedWord = currentWord.orientation == Orientation.HORIZONTAL ? currentCell.getHorizontalWord() : currentCell.getVerticalWord();
    int pos = currentWord.orientation == Orientation.HORIZONTAL ? currentCell.x - selectedWord.x : currentCell.y - selectedWord.y;
    Cell prevCell = currentCell;
    Cell firstAvailable = null;
    Cell firstEmpty = null;
    for (int i = pos + 1; i < selectedWord.squares.length; i++) {
      currentCell = selectedWord.squares[i];
      if (firstAvailable == null) {
        firstAvailable = currentCell;
      }
      if (!skipFilled || currentCell.getUserLetterIndex() == -1) {
        break;
      }
      if (firstEmpty == null && !currentCell.isGivenInAnyWord()) {
        firstEmpty = currentCell;
      }
    }
    if (currentCell.getUserLetterIndex() != -1) {
      if (firstEmpty != null) {
        currentCell = firstEmpty;
      } else {
        currentCell = prevCell;
      }
    }
  }

  /**
   * Null is skipped because edge cells often have no crossing word; immediate is passed through to
   * saveProgress.
   */
  private void refreshWord(GridWord word, boolean immediate) {
    if (word != null) {
      word.saveProgress(PreferenceManager.getInstance().getDefaultPrefs(), immediate);
    }
  }

  /**
   * Returns true only when this call locks the word, which needs every square given to the user;
   * callers use that to pay the per-word reward. A null or already validated word returns false
   * without saving, and an incomplete one is only saved.
   */
  private boolean checkWord(GridWord word, boolean immediate) {
    if (word != null && !word.validated) {
      for (Cell c : word.squares) {
        if (!c.isGivenToUser()) {
          refreshWord(word, immediate);
          return false;
        }
      }
      lockWord(word, immediate);
      return true;
    }
    return false;
  }

  /**
   * Nothing happens when the mark is unchanged; otherwise both words through the cell are saved,
   * since the mark belongs to either.
   */
  private void setCellMarked(Cell c, boolean mark) {
    if (c.isWrong() != mark) {
      c.setWrong(mark);
      refreshWord(c.getHorizontalWord(), true);
      refreshWord(c.getVerticalWord(), true);
    }
  }

  /**
   * Checks the word crossing the cell at right angles to currentWord; validateWord and
   * hasUncheckedLetter use it to leave letters that also complete a filled crossing word.
   */
  private boolean isCrossWordFilled(Cell currentCell) {
    if (currentWord.orientation == Orientation.HORIZONTAL && currentCell.getVerticalWord() != null && isWordFilled(currentCell.getVerticalWord())) {
      return true;
    }
    return currentWord.orientation == Orientation.VERTICAL && currentCell.getHorizontalWord() != null && isWordFilled(currentCell.getHorizontalWord());
  }

  /**
   * Reads slots 1 to 22 of the solved-cells array, so it needs at least 23 entries; slot 0 is
   * ignored. All true gives the "all" label, none gives an empty string, otherwise item
   * descriptions joined by commas.
   */
  private String getRevealedList() {
    boolean[] tab = puzzle.getSolvedCells();
    boolean foundAll = true;
    for (int i = 1; i <= 22; i++) {
      if (!tab[i]) {
        foundAll = false;
        break;
      }
    }
    if (foundAll) {
      return GlobalContext.platform.getString(StringIds.allLabel);
    }
    boolean f = true;
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= 22; i++) {
      if (tab[i]) {
        if (f) {
          f = false;
        } else {
          sb.append(", ");
        }
        sb.append(ItemFactory.describeItem(i));
      }
    }
    return sb.toString();
  }

  public final GridWord getCurrentWord() {
    return currentWord;
  }

  @Override
  public int getBaseScore() {
    // Scaled apps multiply baseScore by getLevelCount() and scale the result only below level 2.
    // Otherwise a factor comes from the product tier, or from the difficulty when there is no
    // product. Unknown values use 0.5. Example: baseScore 40 at difficulty 3 gives 48 before
    // scaling.
    if (GameCatalog.getSelectedApp().usesRatio) {
      int levelFactor = getLevelCount();
      int points = baseScore * levelFactor;
      if (levelId < 2)
        points = TierConfig.scaleCount(points, 102);
      return points;
    } else {
      ProductBase level = loadLevel();
      float diffFactor;
      if (level != null) {
        int pt = level.getTier();
        switch (pt) {
          case 1:
            diffFactor = 1.0f;
            break;
          case 2:
            diffFactor = 1.5f;
            break;
          default:
            diffFactor = 0.5f;
            break;
        }
      } else {
        switch (puzzle.getLevel()) {
          case 0:
            diffFactor = 0.5f;
            break;
          case 1:
            diffFactor = 0.75f;
            break;
          case 2:
            diffFactor = 1.0f;
            break;
          case 3:
            diffFactor = 1.2f;
            break;
          case 4:
            diffFactor = 1.35f;
            break;
          case 5:
            diffFactor = 1.5f;
            break;
          case 6:
            diffFactor = 1.75f;
            break;
          default:
            diffFactor = 0.5f;
            break;
        }
      }
      return TierConfig.scaleCount(Math.round(baseScore * diffFactor), 102);
    }
  }

  public boolean isSolved() {
    return solved;
  }

  public final Cell getCurrentCell() {
    return currentCell;
  }

  public GridWord getSelectedWord() {
    return currentWord;
  }

  /**
   * The reveal cost is recorded, and the shown amount is value times getHintBase after rounding in
   * scoreFor.
   */
  @Override
  public void onWordRevealed(int value) {
    recordAnswer(getRevealCost(), false);
    showHint(scoreFor(value), "reveal_word");
  }

  public int getRevealCost() {
    // LEVEL_POINTS[Math.max(levelId, 0)] spread over the words, times 4. Example: level 2 with 10 words gives
    // round(35) * 4 = 140, or 70 when not filtered.
    int result = (int) Math.round(LEVEL_POINTS[Math.max(levelId, 0)] / (double) board.getWords().size()) * 40 / 10;
    if (!GameCatalog.filtered)
      result /= 2;
    return result;
  }

  @Override
  public void onValidated(int count) {
    // A zero or negative count records nothing; otherwise both the recorded penalty and the shown
    // amount scale with the count.
    if (count > 0) {
      recordAnswer(getErrorPenalty() * count, false);
      showHint(getPenaltyUnit() * count, "validate_fail");
    }
  }

  public int getPenaltyScore() {
    return GameCatalog.filtered ? 5 : 2;
  }

  @Override
  public void onWrongShown(int count) {
    if (count > 0) {
      recordAnswer(getErrorPenalty() * count, false);
      showHint(getPenaltyUnit() * count, "validate_fail");
    }
  }

  public boolean hasErrors() {
    return hasErrors;
  }

  @Override
  public int getLabelId() {
    return ConfigIds.labelId;
  }

  /**
   * True only for an unvalidated word with every square filled and none marked wrong; a null or
   * validated word gives false.
   */
  public boolean isWordComplete() {
    if (currentWord != null && !currentWord.validated) {
      for (int i = 0; i < currentWord.length; i++) {
        Cell c = currentWord.squares[i];
        if (c.getUserLetterIndex() == -1) {
          return false;
        }
        if (c.isWrong()) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Erases only letters marked wrong and flags their words visible; the second pass uses visible
   * as a save marker, so each touched word is saved once and the preferences are committed once.
   * Words already flagged visible before the call are saved and unflagged too.
   */
  @Override
  public void clearBoard() {
    if (board == null)
      return;
    for (int j = 0; j < board.getHeight(); j++) {
      for (int i = 0; i < board.getWidth(); i++) {
        Cell c = board.getColumns()[i].cells[j];
        if (c.isWrong()) {
          c.setUserLetter(-1, ' ');
          view.saveUserLetter(c);
          c.setWrong(false);
          if (c.getHorizontalWord() != null) {
            c.getHorizontalWord().visible = true;
          }
          if (c.getVerticalWord() != null) {
            c.getVerticalWord().visible = true;
          }
        }
      }
    }
    boolean s = false;
    for (GridWord w : board.getWords()) {
      if (w.visible) {
        w.visible = false;
        refreshWord(w, false);
        s = true;
      }
    }
    if (s) {
      PreferenceManager.getInstance().getDefaultPrefs().commit();
    }
    updateSolvedCount();
    setComplete(true);
    listener.refresh();
  }

  /**
   * True when the unvalidated current word holds at least one typed letter that is neither marked
   * wrong nor given; validate uses it to decide on the help notice.
   */
  public boolean canRevealWord() {
    if (currentWord != null && !currentWord.validated) {
      for (int i = 0; i < currentWord.length; i++) {
        Cell c = currentWord.squares[i];
        if (c.getUserLetterIndex() != -1 && !c.isWrong() && !c.isGivenToUser()) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  @Override
  public int getTotalLabelId() {
    return ConfigIds.totalLabelId;
  }

  /**
   * Clears every letter in the current word that is not given and not part of a filled crossing
   * word; setCurrentWord then moves the cursor to the first empty square and notifies the
   * listener.
   */
  @Override
  public void validateWord() {
    if (isLocked())
      return;
    if (currentWord != null && !currentWord.validated) {
      for (int i = 0; i < currentWord.squares.length; i++) {
        Cell c = currentWord.squares[i];
        if (!c.isGivenToUser() && !isCrossWordFilled(c)) {
          c.setUserLetter(-1, ' ');
          setCellMarked(c, false);
          view.saveUserLetter(c);
          currentWord.validity = WordValidity.VALID;
          setComplete(true);
        }
      }
      updateSolvedCount();
      setCurrentWord(currentWord);
      selectionChanged = true;
    }
  }

  /**
   * Any wrong mark gives false; otherwise true when at least one square is empty.
   */
  public boolean isWordEmptyAndFree() {
    if (currentWord != null && !currentWord.validated) {
      for (int i = 0; i < currentWord.length; i++) {
        if (currentWord.squares[i].isWrong()) {
          return false;
        }
      }
      for (int i = 0; i < currentWord.length; i++) {
        if (currentWord.squares[i].getUserLetterIndex() == -1) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  public final boolean isSelectionChanged() {
    return selectionChanged;
  }

  public boolean isCellEmpty() {
    return currentCell != null && currentCell.getUserLetterIndex() == -1;
  }

  public boolean isCellLockedCorrect() {
    return currentCell != null && currentCell.getUserLetterIndex() != -1 && !currentCell.isGivenInAnyWord() && !currentCell.isWrong();
  }

  @Override
  public int getPenaltyUnit() {
    // Ratio apps above level 0 scale ceil(levelId times 1.5), so level 3 scales 5; others start
    // from 1. Unfiltered games halve it and raise 0 back to 1, so level 0 still costs 1.
    int basePenalty = settings.usesRatio && levelId != 0 ? TierConfig.scaleTime((int) Math.ceil(levelId * 1.5)) : 1;
    if (!GameCatalog.filtered) {
      basePenalty /= 2;
      return basePenalty != 0 ? basePenalty : 1;
    } else {
      return basePenalty;
    }
  }

  public boolean isCellMarked() {
    return currentCell != null && currentCell.isWrong();
  }

  @Override
  public int getWordScore() {
    return scoreFor(currentWord.countUngivenSquares());
  }

  /**
   * An empty square, index -1, counts as incorrect too. Counting stops once it reaches
   * getMaxErrors, so with a limit of 2 the result is at most 2; only a count of zero with
   * validateWord set locks the word.
   */
  public int countIncorrect(GridWord word, boolean validateWord) {
    int incorrect = 0;
    for (int i = 0; i < word.squares.length; i++) {
      Cell c = word.squares[i];
      if (c.getAnswerIndex() != c.getUserLetterIndex()) {
        if (++incorrect >= getMaxErrors()) {
          return incorrect;
        }
      }
    }
    if (incorrect == 0 && !word.validated && validateWord) {
      lockWord(word, true);
    }
    return incorrect;
  }

  public boolean isWordDone() {
    return currentWord != null && currentWord.validated;
  }

  @Override
  public int getHintCost() {
    return getLetterScore();
  }

  @Override
  public int getMinScore() {
    return 0;
  }

  @Override
  public int getMaxHints() {
    return maxHints;
  }

  public boolean hasUncheckedLetter() {
    if (currentWord != null && !currentWord.validated) {
      for (int i = 0; i < currentWord.squares.length; i++) {
        Cell c = currentWord.squares[i];
        if (c.getUserLetterIndex() != -1 && !c.isGivenToUser() && !isCrossWordFilled(c)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final PuzzleConfig getPuzzleConfig() {
    return puzzle;
  }

  /**
   * Wraps at both ends: with 5 words, moving forward from index 4 gives index 5, which wraps to 0.
   * A word not in the list has index -1, so forward selects the first word. The list must not be
   * empty when no word is selected.
   */
  public void moveToWord(boolean forward) {
    ArrayList<GridWord> words = board.getWords();
    if (currentWord == null) {
      setCurrentWord(words.get(0));
    } else {
      int index = words.indexOf(currentWord) + (forward ? 1 : -1);
      if (index < 0) {
        index = words.size() - 1;
      } else if (index == words.size()) {
        index = 0;
      }
      setCurrentWord(words.get(index));
    }
  }

  /**
   * state is passed as the immediate flag to saveProgress.
   */
  public void lockWord(GridWord word, boolean state) {
    word.validated = true;
    refreshWord(word, state);
  }

  /**
   * With currency, balance divided by the penalty unit, so 23 with unit 5 allows 4 errors and an
   * empty balance allows 0; without currency there is no limit.
   */
  public int getMaxErrors() {
    if (settings.hasCurrency) {
      int credit = wallet.getBalance();
      return credit / getPenaltyUnit();
    } else {
      return Integer.MAX_VALUE;
    }
  }

  @Override
  public int getErrorPenalty() {
    return GameCatalog.filtered ? 5 : 2;
  }

  /**
   * A word is done when every square holds a letter, correct or not, and done is reset on words
   * that no longer qualify. A board with no words makes solved true.
   */
  public void updateSolvedCount() {
    int solvedCount = 0;
    ArrayList<GridWord> words = board.getWords();
    for (GridWord w : words) {
      boolean complete = true;

      for (Cell c : w.squares) {
        if (c.getUserLetterIndex() == -1) {
          complete = false;
          w.done = false;
          break;
        }
      }

      if (complete) {
        w.done = true;
        solvedCount++;
      }
    }
    setCorrect(solvedCount);
    solved = solvedCount == words.size();
  }

  public void revealLetter(boolean validateWord) {
    if (currentCell != null && !currentCell.isGivenToUser() && currentWord != null) {
      // The cell is marked given before the letter is written, so the checkWord calls below can
      // lock either word it completes.
      markComplete();

      currentCell.setGivenToUser(true);
      currentCell.setWrong(false);
      currentCell.setUserLetter(currentCell.getAnswerIndex(), currentCell.getLetter());
      view.saveUserLetter(currentCell);

      boolean crosswordLetter = currentCell.getHorizontalWord() != null && currentCell.getVerticalWord() != null;
      boolean crosswordWord = (currentCell.getHorizontalWord() != null && currentCell.getHorizontalWord().squares[0] == currentCell) ||
          (currentCell.getVerticalWord() != null && currentCell.getVerticalWord().squares[0] == currentCell);
      // Reveal cost is divided by word length in integers, then multiplied by 3.3 for a cell in
      // two words, 2.3 for the first cell of its only word, and 1.5 otherwise. Example: cost 140
      // and length 5 give 28, and a crossing cell costs (int) 92.4 = 92.
      double base = getRevealCost() / currentWord.squares.length;
      double penalty;
      if (crosswordLetter)
        penalty = 3.3;
      else if (crosswordWord)
        penalty = 2.3;
      else
        penalty = 1.5;
      recordAnswer((int)(base * penalty), false);
      showHint(getLetterScore(), "reveal_letter");
      currentWord.validity = WordValidity.VALID;
      checkWord(currentCell.getHorizontalWord(), true);
      checkWord(currentCell.getVerticalWord(), true);
      // The listener hears once before and once after the cursor moves, so the revealed cell is
      // drawn before the selection shifts.
      listener.onPuzzleLoaded(puzzle, currentWord, currentCell);
      updateSolvedCount();

      incrementStreak();
      advanceCursor(validateWord);
      listener.onPuzzleLoaded(puzzle, currentWord, currentCell);
      listener.refresh();

      GlobalContext.platform.getPreferences().trackEvent("hint", "reveal_letter");
    }
  }

  /**
   * Needs a loaded board with every word filled; the unlimited pass then marks cells. Since
   * ignorePending is false, only newly found wrong letters count, so earlier wrong marks do not
   * block a true result.
   */
  @Override
  public boolean isAnswerable() {
    if (board == null || board.getWords() == null)
      return false;
    if (!solved)
      return false;
    return countWrong(false, true) == 0;
  }

  /**
   * Reflects the last scanFlags call, not the current grid.
   */
  @Override
  public boolean isFinished() {
    return hasFilledCells;
  }

  /**
   * s must be at least as long as the word; each char is lowercased by the board language to find
   * its dictionary index, while the char as given is stored for display.
   */
  public final void fillFromString(String s) {
    for (int i = 0; i < currentWord.squares.length; i++) {
      char c = s.charAt(i);
      Cell cell = currentWord.squares[i];
      char normCh = board.getLanguage().toLowerChar(c);
      cell.setUserLetter(dictionary.indexOf(normCh), c);
      view.saveUserLetter(cell);
    }
    markComplete();
    currentWord.validity = WordValidity.VALID;
    updateSolvedCount();
    GlobalContext.platform.getPreferences().trackEvent("hint", "matches");
    listener.onReset();
  }

  public final void setSelectionChanged(boolean selectionChanged) {
    this.selectionChanged = selectionChanged;
  }

  @Override
  public int countErrors() {
    if (currentWord != null) {
      return countIncorrect(currentWord, false);
    } else {
      return 0;
    }
  }

  /**
   * w must not be null; the cursor goes to the first empty square, or the first square when all
   * are filled.
   */
  public final void setCurrentWord(GridWord w) {
    currentWord = w;
    wordChanged = true;
    currentCell = w.squares[0];
    for (int i = 0; i < currentWord.squares.length; i++) {
      if (currentWord.squares[i].getUserLetterIndex() == -1) {
        currentCell = w.squares[i];
        break;
      }
    }
    selectionChanged = true;
    highlightMode = 2;
    if (listener != null) {
      listener.onPuzzleLoaded(puzzle, currentWord, currentCell);
      listener.refresh();
    }
  }

  /**
   * width and height are one cell's size, so integer division gives the cell: fx 130 with width 50
   * is column 2. A tap on a clue cell cycles between its first and second queued words; a tap on
   * no letter cell falls back to the neighbor on the nearest side, and failing that clears the
   * selection and returns false.
   */
  public boolean selectCell(double fx, double fy, int width, int height) {
    if (width == 0 || height == 0)
      return false;
    int x = (int) (fx / width);
    int y = (int) (fy / height);

    Side side = board.getNearestSide(fx, fy, width, height);

    Cell hovered = x >= 0 && x < columns && y >= 0 && y < rows ? board.getColumns()[x].cells[y] : null;
    Cell oppositeCell = board.getNeighbor(x, y, side);


    boolean wordClicked;
    boolean defClicked = false;
    Cell cell;
    if (hovered != null && hovered.gridType == CellState.CLUE) {
      cell = hovered;
      defClicked = true;
      wordClicked = true;
    } else {
      wordClicked = false;
      if (hovered != null && hovered.gridType == CellState.LETTER) {
        cell = hovered;
      } else if (oppositeCell != null && oppositeCell.gridType == CellState.LETTER) {
        cell = oppositeCell;
      } else {
        currentCell = null;
        currentWord = null;
        listener.onPuzzleLoaded(puzzle, null, null);
        listener.onReset();
        listener.refresh();
        return false;
      }
    }


    if (defClicked) {
      // The first queued word is chosen unless it is already selected and a second word exists, so
      // repeated taps alternate between the two.
      if ((currentWord != cell.getFirstQueued() || cell.getSecondQueued() == null) && cell.getFirstQueued() != null) {
        currentWord = cell.getFirstQueued();
        currentCell = currentWord.squares[0];
      } else if (cell.getSecondQueued() != null) {
        currentWord = cell.getSecondQueued();
        currentCell = currentWord.squares[0];
      }
    } else {
      // Tapping the cursor cell again switches between its across and down words when the other
      // direction exists.
      if (currentCell != null && currentCell == cell && !wordChanged && currentWord != null) {
        if (currentWord.orientation == Orientation.VERTICAL && currentCell.getHorizontalWord() != null) {
          currentWord = currentCell.getHorizontalWord();
        } else if (currentWord.orientation == Orientation.HORIZONTAL && currentCell.getVerticalWord() != null) {
          currentWord = currentCell.getVerticalWord();
        }
      } else {
        currentCell = cell;
        wordChanged = false;
        // The current word is kept when it passes through the tapped cell; otherwise the order is:
        // a word starting here and not done, across first, then any word starting here, then any
        // word not done, then any word.
        if (currentWord != null && (cell.getHorizontalWord() == currentWord || currentCell.getVerticalWord() == currentWord)) {
        } else if (currentCell.getHorizontalWord() != null && currentCell.getHorizontalWord().squares[0] == currentCell && !currentCell.getHorizontalWord().done) {
          currentWord = currentCell.getHorizontalWord();
        } else if (currentCell.getVerticalWord() != null && currentCell.getVerticalWord().squares[0] == currentCell && !currentCell.getVerticalWord().done) {
          currentWord = currentCell.getVerticalWord();
        } else if (currentCell.getHorizontalWord() != null && currentCell.getHorizontalWord().squares[0] == currentCell) {
          currentWord = currentCell.getHorizontalWord();
        } else if (currentCell.getVerticalWord() != null && currentCell.getVerticalWord().squares[0] == currentCell) {
          currentWord = currentCell.getVerticalWord();
        } else if (currentCell.getHorizontalWord() != null && !currentCell.getHorizontalWord().done) {
          currentWord = currentCell.getHorizontalWord();
        } else if (currentCell.getVerticalWord() != null && !currentCell.getVerticalWord().done) {
          currentWord = currentCell.getVerticalWord();
        } else if (currentCell.getHorizontalWord() != null) {
          currentWord = currentCell.getHorizontalWord();
        } else {
          currentWord = currentCell.getVerticalWord();
        }
      }
    }

    // Clue taps skip onSelectionChanged and use highlightMode 2, since the whole word rather than
    // a cell was chosen.
    if (wordClicked) {
    } else {
      listener.onSelectionChanged(cell.x, cell.y);
    }
    selectionChanged = true;
    highlightMode = defClicked ? 2 : 1;
    listener.onPuzzleLoaded(puzzle, currentWord, currentCell);
    listener.refresh();
    return true;
  }

  @Override
  public void resetBoard(boolean restore) {
    for (int j = 0; j < board.getHeight(); j++) {
      for (int i = 0; i < board.getWidth(); i++) {
        Cell c = board.getColumns()[i].cells[j];
        // When a cell starts both words the down word's number is applied last; numberWords gives
        // both the same number.
        if (c.getHorizontalWord() != null && c.getHorizontalWord().squares[0] == c) {
          c.setClueNumber(c.getHorizontalWord().clueNumber);
        }
        if (c.getVerticalWord() != null && c.getVerticalWord().squares[0] == c) {
          c.setClueNumber(c.getVerticalWord().clueNumber);
        }
        // restore true reloads each letter from the view; false writes the current letter back.
        if (restore) {
          view.restoreUserLetter(c, dictionary);
        } else {
          view.saveUserLetter(c);
        }
      }
    }
    updateSolvedCount();
    clearSelection();
  }

  public void validateCell() {
    if (currentCell == null)
      return;
    // An empty cell has index -1 and takes the wrong path. The correct path reads currentWord, so
    // it needs a selected word.
    boolean correct = currentCell.getAnswerIndex() == currentCell.getUserLetterIndex();
    String eventId = "validate_fail";
    int scoreToAward = 0;
    if (correct) {
      currentCell.setGivenToUser(true);
      view.saveUserLetter(currentCell);
      currentWord.validity = WordValidity.VALID;
      // Each crossing word newly locked by this letter pays getLevelCount when the app uses
      // currency, so a cell completing both words pays twice.
      if (checkWord(currentCell.getHorizontalWord(), true) && settings.hasCurrency) {
        scoreToAward += getLevelCount();
      }
      if (checkWord(currentCell.getVerticalWord(), true) && settings.hasCurrency) {
        scoreToAward += getLevelCount();
      }
      if (scoreToAward > 0) {
        wallet.earn(scoreToAward, true, "EARN", null, true, this);
      }
      listener.onPuzzleLoaded(puzzle, currentWord, currentCell);
      updateSolvedCount();
      eventId = "validate_success";
    } else {
      recordAnswer(getErrorPenalty(), false);
      showHint(getWrongScore(), "validate_fail");
      incrementStreak();
      setCellMarked(currentCell, true);
      view.saveUserLetter(currentCell);
    }
    GlobalContext.platform.getPreferences().trackEvent("hint", eventId);
    listener.refresh();
  }

  @Override
  public int revealWord() {
    int size = super.revealWord();
    listener.refresh();
    return size;
  }

  /**
   * Reveals every square not yet given, locks crossing words this completes, then locks the
   * current word and commits the preferences once. Returns the number of revealed squares, or 0
   * for a null or validated word.
   */
  @Override
  public int countRevealable() {
    if (currentWord != null && !currentWord.validated) {
      int revealCount = 0;
      for (int i = 0; i < currentWord.squares.length; i++) {
        Cell c = currentWord.squares[i];
        if (!c.isGivenToUser()) {
          revealCount++;
          c.setGivenToUser(true);
          c.setWrong(false);
          c.setUserLetter(c.getAnswerIndex(), c.getLetter());
          view.saveUserLetterIndex(c);
          setComplete(true);
          if (currentWord.orientation == Orientation.HORIZONTAL) {
            checkWord(c.getVerticalWord(), false);
          } else {
            checkWord(c.getHorizontalWord(), false);
          }
        }
      }
      currentWord.validity = WordValidity.VALID;
      updateSolvedCount();
      selectionChanged = true;
      lockWord(currentWord, false);
      PreferenceManager.getInstance().getDefaultPrefs().commit();
      return revealCount;
    } else
      return 0;
  }

  @Override
  protected StringBuilder buildDetailsText(int score) {
    StringBuilder sb = super.buildDetailsText(score);
    PuzzleMode clueType = puzzle.getClueType();
    // The level is shifted by one to index the presetWithNone list.
    String diff = SettingsPresets.presetWithNone.getItemLabel(puzzle.getLevel() + 1);
    // Category 29 shows status text in place of difficulty; categories 29 and 33 omit the mode,
    // generation and revealed lines.
    if (settings.categoryId == 29) {
      Attempt.appendLabelString(sb, ConfigIds.difficultyLabel, getStatusText(), true);
    } else {
      Attempt.appendLabelString(sb, ConfigIds.difficultyLabel, diff, true);
    }
    if (settings.categoryId != 29 && settings.categoryId != 33) {
      Attempt.appendLabelString(sb, ConfigIds.modeLabel, GlobalContext.platform.getString(PuzzleMode.getTitleId(clueType)), true);
    }
    if (settings.categoryId != 29 && settings.categoryId != 33) {
      GridGenerationType mode = puzzle.getLanguage();
      Attempt.appendLabelString(sb, DimensionIds.generationLabel, GlobalContext.platform.getString(GridGenerationType.getOptionIdentifier(mode)), true);
      Attempt.appendLabelString(sb, ConfigIds.revealedLabel, getRevealedList(), true);
    }
    return sb;
  }

  /** A grid read from a game file gets its clue numbers as a new one does (canStart sets it twice). */
  @Override
  public void setBoard(Grid grid) {
    // numberWords prefixes each clue with its number, so the identity check keeps a repeated call
    // with the same grid from prefixing again.
    if (grid != board) {
      numberWords(grid);
    }
    super.setBoard(grid);
  }

  /**
   * A new grid numbers its words in reading order: each cell that starts a word takes the next
   * number, shared by the across and down word starting there, and the clue reads "12: text".
   * Arrow grids keep their clues in the clue cells and get no numbers.
   */
  private void numberWords(Grid grid) {
    if (puzzle.getLanguage() != GridGenerationType.ARROW) {
      int number = 0;
      for (int j = 0; j < grid.getHeight(); j++) {
        for (int i = 0; i < grid.getWidth(); i++) {
          Cell c = grid.getColumns()[i].cells[j];
          boolean starts = false;
          for (GridWord w : new GridWord[] {c.getHorizontalWord(), c.getVerticalWord()}) {
            if (w != null && w.squares[0] == c) {
              // The counter moves once per starting cell, so the across and down words starting
              // there share it; with number 7 both clues become "7: text".
              if (!starts) {
                number++;
                starts = true;
              }
              w.clueNumber = number;
              w.clue = number + ": " + w.clue;
            }
          }
          if (starts) {
            c.setClueNumber(number);
          }
        }
      }
    }
  }

  @Override
  public void loadBoard(Grid grid) {
    // The board is assigned directly and numbered here, not through setBoard.
    board = grid;
    grid.setRank(puzzle.getLevel());
    applyState(grid, grid.getWords().size());

    // Word puzzles other than this grid that have no game get the view attached.
    for(GridWord gw : grid.getWords()) {
      if (gw.puzzle != grid) {
        if (gw.puzzle.getGame() == null) {
          gw.puzzle.setGame(view);
        }
      }
    }

    numberWords(grid);

    long startTime = System.currentTimeMillis();
    // Stored user letters are cleared before the grid is saved, so a freshly loaded grid starts
    // empty.
    view.clearUserLetters(grid);
    grid.save();
    long endTime = System.currentTimeMillis();
    System.out.println("Time to persist crossword: " + (endTime - startTime));

    clearSelection();
  }

  /**
   * Sets validated to state on the current word, paying getLevelCount when it becomes validated
   * with currency. Mismatched squares, empty ones included, are marked wrong and each uses one
   * unit of the error allowance; the loop stops when it reaches 0. Example: allowance 2 with
   * mismatches at squares 1 and 3 stops after square 3, and later squares stay unchecked. Matching
   * squares become given and can lock their crossing word. currentWord must not be null.
   */
  @Override
  public void setEnabled(boolean state) {
    int scoreToAward = 0;
    if (settings.hasCurrency) {
      if (!currentWord.validated && state) {
        scoreToAward += getLevelCount();
      }
    }

    currentWord.validated = state;
    int errmax = getMaxErrors();
    boolean changed = state || errmax >= 0;
    for (int i = 0; i < currentWord.squares.length; i++) {
      Cell c = currentWord.squares[i];
      GridWord w = currentWord.orientation == Orientation.HORIZONTAL ? c.getVerticalWord() : c.getHorizontalWord();
      if (c.getAnswerIndex() != c.getUserLetterIndex()) {
        c.setWrong(true);
        errmax--;
        refreshWord(w, true);
        if (errmax <= 0)
          break;
      } else if (changed) {
        c.setGivenToUser(true);
        if (checkWord(w, true) && settings.hasCurrency) {
          scoreToAward += getLevelCount();
        }
      }
    }
    if (scoreToAward > 0) {
      wallet.earn(scoreToAward, true, "EARN", null, true, this);
    }

    refreshWord(currentWord, true);
    listener.refresh();
  }

  @Override
  public int showWrong() {
    int size = super.showWrong();
    // With currency and at least one wrong letter shown, the flags are rescanned, and the help
    // notice appears when unchecked typed letters remain and no modal is open.
    if (settings.hasCurrency) {
      if (size > 0) {
        scanFlags();
        if (isFinished()) {
          if (!AdRequestHelper.instance.isModalOpen()) {
            AdRequestHelper.instance.showNotice(getHelpText());
          }
        }
      }
    }
    return size;
  }

  /**
   * Checks every typed, unchecked, unmarked letter: correct ones become given, wrong ones are
   * marked and counted. Each word touched is then checked, and each newly locked one refunds
   * getLevelCount. Cells shared by two words are visited twice, but only the first visit changes
   * them.
   */
  @Override
  public int countWrong(boolean ignorePending, boolean noLimit) {
    HashSet<GridWord> filledWords = new HashSet<GridWord>();
    int cumulator = 0;
    // The allowance is getMaxErrors, at least 1, unless noLimit removes it.
    int remaining = noLimit ? Integer.MAX_VALUE : (getMaxErrors() > 1 ? getMaxErrors() : 1);
    while (true) {
      for (GridWord w : board.getWords()) {
        for (int i = 0; i < w.squares.length; i++) {
          Cell c = w.squares[i];
          if (c.getUserLetterIndex() != -1 && !c.isGivenToUser() && !c.isWrong()) {
            if (c.getUserLetterIndex() == c.getAnswerIndex()) {
              c.setGivenToUser(true);
            } else {
              c.setWrong(true);
              cumulator++;
              remaining--;
            }
            if (c.getHorizontalWord() != null)
              filledWords.add(c.getHorizontalWord());
            if (c.getVerticalWord() != null)
              filledWords.add(c.getVerticalWord());
          } else if (ignorePending && c.isWrong()) {
            cumulator++;
          }
          if (remaining == 0)
            break;
        }
        if (remaining == 0)
          break;
      }
      if (filledWords.size() > 0) {
        int wordCount = getLevelCount();
        int refundPlus = 0;
        for (GridWord w : filledWords) {
          if (checkWord(w, false) && settings.hasCurrency) {
            refundPlus += wordCount;
          }
        }
        if (refundPlus > 0) {
          wallet.earn(refundPlus, true, "EARN", null, true, this);
          // When the allowance ran out but words were locked, the refund becomes the new allowance
          // and the scan starts again. Example: allowance 3 stops on the third wrong letter; two
          // locked words at reward 2 allow 4 more.
          if (remaining == 0) {
            filledWords.clear();
            remaining = refundPlus;
            continue;
          }
        }
      }
      break;
    }
    PreferenceManager.getInstance().getDefaultPrefs().commit();
    listener.refresh();
    return cumulator;
  }

  @Override
  public int validate() {
    int size = super.validate();
    if (settings.hasCurrency) {
      if (size > 0 && canRevealWord()) {
        if (!AdRequestHelper.instance.isModalOpen()) {
          AdRequestHelper.instance.showNotice(getHelpText());
        }
      }
    }
    return size;
  }

  public void typeLetter(char selection, boolean validateWord) {
    if (isLocked())
      return;
    if (currentCell == null || currentWord == null) {
      return;
    }
    markComplete();
    if (currentCell.getHorizontalWord() != null)
      currentCell.getHorizontalWord().validity = WordValidity.VALID;
    if (currentCell.getVerticalWord() != null)
      currentCell.getVerticalWord().validity = WordValidity.VALID;
    // A cell given to the user or in a validated word keeps its letter, but it is still saved and
    // the cursor still advances.
    boolean locked = currentCell.isGivenToUser();
    if (currentCell.getHorizontalWord() != null && currentCell.getHorizontalWord().validated ||
        currentCell.getVerticalWord() != null && currentCell.getVerticalWord().validated) {
      locked = true;
    }
    if (!locked) {
      char normalized = board.getLanguage().toLowerChar(selection);
      int answerIndex = dictionary.indexOf(normalized);
      // Typing the letter already there changes nothing and leaves any wrong mark in place.
      if (answerIndex == currentCell.getUserLetterIndex()) {
      } else {
        currentCell.setUserLetter(answerIndex, selection);
        setCellMarked(currentCell, false);
      }
    }
    view.saveUserLetter(currentCell);

    advanceCursor(validateWord);


    updateSolvedCount();
    selectionChanged = true;
    highlightMode = 1;
    listener.onPuzzleLoaded(puzzle, currentWord, currentCell);
    listener.refresh();
  }

  /**
   * Stops scanning as soon as both a wrong mark and an unchecked typed letter are found.
   */
  public void scanFlags() {
    hasErrors = false;
    hasFilledCells = false;
    for (int j = 0; j < board.getHeight(); j++) {
      for (int i = 0; i < board.getWidth(); i++) {
        Cell c = board.getColumns()[i].cells[j];
        if (c.getUserLetterIndex() != -1 && !c.isGivenInAnyWord() && !c.isWrong()) {
          hasFilledCells = true;
          if (hasErrors) {
            return;
          }
        }
        if (c.isWrong()) {
          hasErrors = true;
          if (hasFilledCells) {
            return;
          }
        }
      }
    }
  }

  @Override
  public void setPending(boolean pending) {
    super.setPending(pending);
    listener.refresh();
  }

  public final void clearSelection() {
    currentWord = null;
    currentCell = null;
    listener.onPuzzleLoaded(puzzle, null, null);
    listener.refresh();
  }

  public void eraseLetter() {
    if (isLocked())
      return;
    if (currentCell == null || currentWord == null) {
      return;
    }
    // deleteChar true means the cell is given or in a validated word, so its letter stays.
    boolean deleteChar = currentCell.isGivenToUser();
    if (currentCell.getHorizontalWord() != null && currentCell.getHorizontalWord().validated ||
        currentCell.getVerticalWord() != null && currentCell.getVerticalWord().validated) {
      deleteChar = true;
    }
    // deleteOnly is taken before erasing and holds when an unprotected letter is about to be
    // removed.
    boolean deleteOnly = !deleteChar && currentCell.getUserLetterIndex() != -1;
    if (!deleteChar) {
      currentCell.setUserLetter(-1, ' ');
      view.resetUserLetter(currentCell);
      if (currentCell.isWrong()) {
        setCellMarked(currentCell, false);
      }
    }
    if (currentCell.getHorizontalWord() != null)
      currentCell.getHorizontalWord().validity = WordValidity.VALID;
    if (currentCell.getVerticalWord() != null)
      currentCell.getVerticalWord().validity = WordValidity.VALID;

    // Erasing a letter in the last square keeps the cursor there; otherwise it steps back one,
    // staying on the first square. Example: length 4 with a letter in square 3 clears it, and a
    // second press moves to square 2.
    if (!deleteOnly || currentCell != currentWord.squares[currentWord.squares.length - 1]) {
      int pos;
      if (currentWord.orientation == Orientation.HORIZONTAL) {
        pos = currentCell.x - currentWord.x;
      } else {
        pos = currentCell.y - currentWord.y;
      }
      if (pos != 0) {
        currentCell = currentWord.squares[pos - 1];
      }
      // Only down words update highlightMode and selectionChanged here.
      if (currentWord.orientation == Orientation.VERTICAL) {
        selectionChanged = true;
        highlightMode = 1;
      }
    }

    updateSolvedCount();
    setComplete(true);
    listener.onPuzzleLoaded(puzzle, currentWord, currentCell);
    listener.refresh();
  }

  @Override
  public int getWordCount() {
    return board == null ? 0 : board.getWords().size();
  }

  /**
   * A crossword is one puzzle.
   */
  @Override
  public int getPuzzleCount() {
    return 1;
  }

  /**
   * The per-word reward in validateCell, setEnabled and countWrong, and the level factor in
   * getBaseScore.
   */
  @Override
  public int getLevelCount() {
    return super.scaledCeil(1) + 1;
  }

  /**
   * Level 0 always gives 2 per square.
   */
  public int getHintBase() {
    if (levelId == 0)
      return 2;
    else
      return scaledCeil(3);
  }

  public int getLetterScore() {
    return roundValue(scaledCeil(6));
  }

  public int scoreFor(int squares) {
    return roundValue(squares * getHintBase());
  }

  public int getFullWordScore() {
    int ungiven = currentWord.countUngivenSquares();
    // Single words with under 10 ungiven squares earn half the per-square rate, others three
    // quarters, in integer math before rounding. Example: base 2 gives 6 for 6 squares and
    // 12*2*3/4 = 18 for 12.
    return roundValue(ungiven < 10 && currentWord.wordLengths == null ? ungiven * getHintBase() / 2 : ungiven * getHintBase() * 3 / 4);
  }

  public int getWrongScore() {
    return roundValue(scaledCeil(3));
  }

  public final String wordToString(GridWord w) {
    StringBuffer sb = new StringBuffer();
    // Part lengths apply only when multiWordIndex is -1; a dash goes at each part boundary, so
    // lengths {3, 4} give "ABC-DEFG", and empty squares show "?".
    int[] lengths = w.multiWordIndex == -1 ? w.wordLengths : null;
    int pos = 0;
    int consumed = 0;
    for (int i = 0; i < w.squares.length; i++) {
      if (lengths != null && i == consumed + lengths[pos]) {
        consumed += lengths[pos];
        pos++;
        sb.append("-");
      }
      Cell c = w.squares[i];
      if (c.getUserLetterIndex() != -1) {
        sb.append(AppContext.getInstance().getDictionary(puzzle.getTitle()).upperCaseText(c.getUserSelectedLetter()));
      } else {
        sb.append("?");
      }
    }

    return sb.toString();
  }

  public final int getHighlightMode() {
    return highlightMode;
  }

  @Override
  public void fillSummary(ArrayList<String> keysOut, ArrayList<Object> valueOut) {
    super.fillSummary(keysOut, valueOut);
    // The generation title is added as both key and value, and only outside categories 29 and 33
    // when there is no lesson.
    if (!hasLesson()) {
      if (settings.categoryId != 29 && settings.categoryId != 33) {
        GridGenerationType mode = puzzle.getLanguage();
        String text2 = GlobalContext.platform.getString(GridGenerationType.getOptionTitleId(mode));
        keysOut.add(text2);
        valueOut.add(text2);
      }
    }
  }
}
