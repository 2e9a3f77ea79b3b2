package app.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.clues.Clue;
import app.crossword.CrosswordPuzzle;
import app.dictionary.Dictionary;
import app.dictionary.EnglishAsset;
import app.index.store.IndexLine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import puzzle.Orientation;

/**
 * The fill engine on the English word asset: every slot holds a dictionary word, crossing words
 * agree on their shared cell, all words hang together, and each word gets a clue from its own record.
 */
public class GridFillTest {
    private static Grid fill(GridGenerationType type, int columns, int rows) throws Exception {
        Dictionary english = EnglishAsset.load();
        CrosswordPuzzle config = new CrosswordPuzzle();
        config.setColumns(columns);
        config.setRows(rows);
        config.setLevel(2);
        config.setScore(1); // the settings' default target difficulty: words of level 1 and under
        config.setLanguage(type);
        english.loadEntry(config.getScore());
        PuzzleSolver solver = new PuzzleSolver(english, config, config.getMode());
        for (int attempt = 0; attempt < 500; attempt++) {
            Grid grid = solver.getBoard();
            if (grid != null && !grid.getMirror()) {
                solver.load(grid, config);
                solver.setPuzzle(config, grid);
                return grid;
            }
        }
        return null;
    }

    private static void checkFilled(Grid grid) throws Exception {
        assertNotNull(grid);
        HashSet<String> seen = new HashSet<String>();
        for (GridWord word : grid.getWords()) {
            String text = new String(word.wordBytes);
            assertTrue(text + " is a dictionary word", EnglishAsset.words().contains(text));
            assertTrue(text + " is used once", seen.add(text));
            for (int i = 0; i < word.squares.length; i++) {
                Cell cell = word.squares[i];
                GridWord crossing = word.orientation == Orientation.HORIZONTAL ? cell.getVerticalWord() : cell.getHorizontalWord();
                if (crossing != null) {
                    int j = Arrays.asList(crossing.squares).indexOf(cell);
                    assertEquals(text + " crosses " + new String(crossing.wordBytes), word.wordBytes[i], crossing.wordBytes[j]);
                }
            }
            assertNotNull(text + " has a clue", word.clue);
            assertFalse(word.clue + " gives " + text + " away", Clue.matchesWords(text, word.clue));
            // a phrasing of the word's own record (the first filed under it), not of a phrase's
            Dictionary english = EnglishAsset.load();
            IndexLine line = english.getIndexHolder().getSections()[word.length];
            ArrayList<String> phrasings = new ArrayList<String>();
            for (int ref : english.getReader().getRecord(english, line.items[line.offsets[word.wordIndex - line.startId]]).getBonusIndices())
                phrasings.add(english.resolveText(ref, -1, true));
            assertTrue(word.clue + " clues " + text, phrasings.contains(word.clue));
        }
        ArrayList<GridWord> connected = new ArrayList<GridWord>();
        grid.collectConnected(connected, grid.getWords().get(0));
        assertEquals(grid.getWords().size(), connected.size());
    }

    /** The default sizes of the crossword (7) and compact (25) apps on a phone, arrow (27) on a small phone and a phone. */
    @Test
    public void englishCompactAndArrowGridsFillWithCrossingDictionaryWordsAndTheirClues() throws Exception {
        checkFilled(fill(GridGenerationType.ENGLISH, 11, 11));
        checkFilled(fill(GridGenerationType.COMPACT, 9, 9));
        checkFilled(fill(GridGenerationType.ARROW, 7, 6));
        checkFilled(fill(GridGenerationType.ARROW, 9, 9));
    }

    /** The US crossword's (29) default, 8x8 on every screen: a fully crossed grid, filled within the generator's five seconds. */
    @Test(timeout = 5000)
    public void usDefaultGridFillsWithEveryLetterCrossed() throws Exception {
        Grid grid = fill(GridGenerationType.US, 8, 8);
        checkFilled(grid);
        for (GridWord word : grid.getWords()) {
            for (Cell cell : word.squares) {
                assertNotNull(cell.getHorizontalWord());
                assertNotNull(cell.getVerticalWord());
            }
        }
    }

    /** Words above the target difficulty are never placed: with none left, the grid comes back marked incomplete. */
    @Test
    public void aGridWithNoWordAtItsDifficultyComesBackIncomplete() throws Exception {
        Dictionary english = EnglishAsset.load();
        CrosswordPuzzle config = new CrosswordPuzzle();
        config.setColumns(11);
        config.setRows(11);
        config.setScore(-1); // every word of the asset is of level 0
        config.setLanguage(GridGenerationType.ENGLISH);
        english.loadEntry(config.getScore());
        Grid grid = new PuzzleSolver(english, config, config.getMode()).getBoard();
        assertTrue(grid.getMirror());
        assertFalse(grid.getMinRow() == 0);
    }
}
