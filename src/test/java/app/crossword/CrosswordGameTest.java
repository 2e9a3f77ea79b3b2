package app.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import app.shop.AppDriver;

/**
 * The play rules of a crossword on a grid that the app's generator fills from the built-in English
 * dictionary, handed to the game the way a new puzzle is: typing and erasing, checking, revealing,
 * their costs and completion.
 */
@RunWith(RobolectricTestRunner.class)
public class CrosswordGameTest {

  private CrosswordGame game;
  private GamePreferences settings;
  private GridGenerator generator;
  private final PuzzleCallback callback = new PuzzleCallback() {
    public void refresh() {}
    public void onSelectionChanged(int x, int y) {}
    public void onPuzzleLoaded(CrosswordPuzzle p, GridWord w, Cell c) {}
    public void onReset() {}
  };

  @Before
  public void newPuzzle() {
    AppDriver.start(29, false);
    settings = (GamePreferences) AdRequestHelper.instance.getGameContext();
    generator = (GridGenerator) AdRequestHelper.instance.getConfig();
    CrosswordPuzzle puzzle = (CrosswordPuzzle) settings.createStatusRecord(false);
    puzzle.setTitle(AppContext.getLanguage());
    puzzle.setLanguage(GridGenerationType.ENGLISH);
    puzzle.setColumns(5);
    puzzle.setRows(5);
    puzzle.setScore(1);
    Grid grid = generator.generate("UC", puzzle, true, 0);
    assertNotNull(grid);
    game = new CrosswordGame(settings, puzzle, callback, generator);
    grid.setGame(settings);
    game.loadBoard(grid);
  }

  private GridWord word(int i) {
    return game.getBoard().getWords().get(i);
  }

  /** Taps the cell (cells 10 pixels wide) and types the letter. */
  private void type(Cell c, char letter) {
    game.selectCell(c.x * 10 + 5, c.y * 10 + 5, 10, 10);
    game.typeLetter(letter, false);
  }

  @Test
  public void typingFillsAndAdvancesErasingStepsBack() {
    GridWord w = word(0);
    game.setCurrentWord(w);
    assertSame(w.squares[0], game.getCurrentCell());
    game.typeLetter(w.squares[0].getLetter(), false);
    assertEquals(w.squares[0].getAnswerIndex(), w.squares[0].getUserLetterIndex());
    assertSame(w.squares[1], game.getCurrentCell());

    // On an empty square erase only steps back; on a filled one it removes the letter.
    game.eraseLetter();
    assertSame(w.squares[0], game.getCurrentCell());
    game.eraseLetter();
    assertEquals(-1, w.squares[0].getUserLetterIndex());
    assertSame(w.squares[0], game.getCurrentCell());
  }

  @Test
  public void checkingMarksWrongLettersAndKeepsRightOnes() {
    GridWord w = word(0);
    game.setCurrentWord(w);
    Cell first = w.squares[0];
    char wrong = first.getLetter() == 'a' ? 'b' : 'a';
    game.typeLetter(wrong, false);
    game.typeLetter(w.squares[1].getLetter(), false);
    // The US crossword's checks are paid in coins: the wallet covers them all.
    app.economy.CurrencyWallet.getInstance().setBalance(100);
    assertEquals(w.squares.length - 1, game.countIncorrect(w, false));

    game.selectCell(first.x * 10 + 5, first.y * 10 + 5, 10, 10);
    game.validateCell();
    assertTrue(first.isWrong());
    // A marked cell is counted once for each word it belongs to.
    int words = (first.getHorizontalWord() != null ? 1 : 0) + (first.getVerticalWord() != null ? 1 : 0);
    assertEquals(words, game.countWrong(true, true));
    assertTrue(w.squares[1].isGivenToUser());
    assertFalse(w.squares[1].isWrong());
  }

  @Test
  public void revealingAWordGivesItsLettersAndLocksIt() {
    GridWord w = word(1);
    game.setCurrentWord(w);
    assertEquals(w.squares.length, game.revealWord());
    assertTrue(w.validated);
    for (Cell c : w.squares) {
      assertEquals(c.getAnswerIndex(), c.getUserLetterIndex());
    }
    // The cost is the level's points over the words, times 4, halved in the full edition.
    int words = game.getBoard().getWords().size();
    int points = CrosswordGame.LEVEL_POINTS[Math.max(game.getLevelId(), 0)];
    assertEquals((int) Math.round(points / (double) words) * 40 / 10 / 2, game.getRevealCost());
  }

  @Test
  public void thePuzzleIsDoneOnlyWhenEveryLetterIsRight() {
    Cell cell = word(0).squares[0];
    for (GridWord w : game.getBoard().getWords()) {
      for (Cell c : w.squares) {
        type(c, c == cell ? (c.getLetter() == 'a' ? 'b' : 'a') : c.getLetter());
      }
    }
    assertTrue(game.isSolved());
    assertFalse(game.isAnswerable());
    assertTrue(cell.isWrong());

    type(cell, cell.getLetter());
    assertTrue(game.isAnswerable());
  }
}
