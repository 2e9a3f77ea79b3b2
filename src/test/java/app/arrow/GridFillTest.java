package app.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.catalog.GameCatalog;
import app.clues.Clue;
import app.crossword.CrosswordPuzzle;
import app.dictionary.Dictionary;
import app.dictionary.FileInfo;
import app.index.store.IndexLine;
import app.index.store.WordDataReader;
import app.locale.DataSource;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import puzzle.Orientation;

/**
 * The fill engine on the English word asset: every slot holds a dictionary word, crossing words
 * agree on their shared cell, all words hang together, and each word gets a clue from its records.
 */
public class GridFillTest {
    private static Dictionary dictionary;
    private static HashSet<String> words = new HashSet<String>();

    /** The English asset as the loader reads it: the language archive, then the shared one. */
    private static Dictionary english() throws Exception {
        if (dictionary != null) return dictionary;
        GameCatalog.initCatalog();
        GameCatalog.selectAppById(29);
        Dictionary d = new Dictionary(GameCatalog.getSelectedApp());
        FileInfo info = new FileInfo();
        info.setName("en");
        d.setInfo(info);
        read(d, "src/main/assets/raw/en_0_000.zip", 0);
        read(d, "src/main/assets/raw/xx_0_000.zip", 1);
        d.getIndexHolder().buildHashes();
        d.initEntries();
        d.getReader().buildIndex(d, d.isTypeOf(1));
        IndexLine[] lines = d.getIndexHolder().getSections();
        for (int i = 1; i <= 20; i++) {
            for (int row = 0; row < lines[i].count; row++) {
                words.add(new String(lines[i].data, row * i, i, "ISO-8859-1"));
            }
        }
        return dictionary = d;
    }

    private static void read(Dictionary d, String archive, int step) throws Exception {
        WordDataReader reader = new WordDataReader();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                DataSource source = source(zip.readAllBytes());
                switch (e.getName()) {
                case "w": reader.readAllWords(d, source, step, 2); break;
                case "m": reader.readModifiers(d, source, "m"); break;
                case "c": reader.readCategories(d, source); break;
                case "u": reader.readMultiWordData(d.getCache(), source, step, 2); break;
                case "d": reader.readAllThings(d, source, step, 2); break;
                default: break;
                }
            }
        }
    }

    private static DataSource source(byte[] data) {
        final ByteArrayInputStream in = new ByteArrayInputStream(data);
        return new DataSource() {
            public int read(byte[] buffer) { return in.read(buffer, 0, buffer.length); }
            public int readChunk(byte[] buffer, int position, int available, int marker, boolean last) {
                System.arraycopy(buffer, position, buffer, 0, available);
                return available + Math.max(in.read(buffer, available, buffer.length - available), 0);
            }
            public void close() {}
        };
    }

    private static Grid fill(GridGenerationType type, int size) throws Exception {
        Dictionary english = english();
        CrosswordPuzzle config = new CrosswordPuzzle();
        config.setColumns(size);
        config.setRows(size);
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

    private static void checkFilled(Grid grid) {
        assertNotNull(grid);
        HashSet<String> seen = new HashSet<String>();
        for (GridWord word : grid.getWords()) {
            String text = new String(word.wordBytes);
            assertTrue(text + " is a dictionary word", words.contains(text));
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
        }
        ArrayList<GridWord> connected = new ArrayList<GridWord>();
        grid.collectConnected(connected, grid.getWords().get(0));
        assertEquals(grid.getWords().size(), connected.size());
    }

    @Test
    public void englishCompactAndArrowGridsFillWithCrossingDictionaryWordsAndTheirClues() throws Exception {
        checkFilled(fill(GridGenerationType.ENGLISH, 5));
        checkFilled(fill(GridGenerationType.COMPACT, 4));
        checkFilled(fill(GridGenerationType.ARROW, 4));
    }

    /** A slot length that no word has cannot be filled: the grid comes back marked incomplete. */
    @Test
    public void aGridNeedingMissingLengthsComesBackIncomplete() throws Exception {
        Dictionary english = english();
        CrosswordPuzzle config = new CrosswordPuzzle();
        config.setColumns(15);
        config.setRows(15);
        config.setScore(1);
        config.setLanguage(GridGenerationType.ENGLISH);
        english.loadEntry(config.getScore());
        Grid grid = new PuzzleSolver(english, config, config.getMode()).getBoard();
        assertTrue(grid.getMirror());
        assertFalse(grid.getMinRow() == 0);
    }
}
