package app.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.catalog.GameCatalog;
import app.crossword.CrosswordPuzzle;
import app.dictionary.Dictionary;
import app.dictionary.FileInfo;
import app.index.store.IndexLine;
import app.index.store.WordDataReader;
import app.index.store.WordGroup;
import app.index.store.WordIndex2;
import app.locale.DataSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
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
 * agree on their shared cell, all words hang together, and each word gets the clue of its record.
 */
public class GridFillTest {
    private static Dictionary dictionary;
    private static HashMap<String, String> clues = new HashMap<String, String>();

    /** The asset's words, each with one record (kind 60, level 0) whose phrasing is "#" and its number. */
    private static Dictionary english() throws Exception {
        if (dictionary != null) return dictionary;
        GameCatalog.initCatalog();
        GameCatalog.selectAppById(29);
        Dictionary d = new Dictionary(GameCatalog.getSelectedApp());
        FileInfo info = new FileInfo();
        info.setName("en");
        d.setInfo(info);
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("src/main/assets/raw/en_0_000.zip"))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), zip.readAllBytes());
        }
        new WordDataReader().readMultiWordData(d.getCache(), source(entries.get("u")), 0, 2);
        new WordDataReader().readAllWords(d, source(entries.get("w")), 0, 2);
        d.getIndexHolder().buildHashes();
        IndexLine[] lines = d.getIndexHolder().getSections();
        int count = 0;
        for (int i = 1; i <= 20; i++) count += lines[i].count;
        byte[] kinds = new byte[count + 1], flags = new byte[count + 1];
        int[] names = new int[count + 1], rows = new int[count + 1];
        ByteArrayOutputStream rowData = new ByteArrayOutputStream(), texts = new ByteArrayOutputStream();
        int record = 1;
        for (int i = 1; i <= 20; i++) {
            for (int row = 0; row < lines[i].count; row++, record++) {
                String word = new String(lines[i].data, row * i, i, "ISO-8859-1");
                byte[] clue = ("#" + record).getBytes("UTF-8");
                clues.put(word, new String(clue, "UTF-8"));
                int text = 2000000 + texts.size();
                texts.write(clue.length);
                texts.write(clue);
                kinds[record] = 60;
                flags[record] = 8; // extended value 0x0001: one phrasing, no template
                names[record] = lines[i].startId + row;
                rows[record] = rowData.size();
                rowData.write(new byte[] { 0, 1, (byte) (text >> 16), (byte) (text >> 8), (byte) text, 0, 0, 0 });
            }
        }
        WordIndex2 reader = d.getReader();
        reader.setSectionCount(count);
        reader.setKeyBytes(kinds);
        reader.setScoreBytes(new byte[count + 1]);
        reader.setLevelBytes(new byte[count + 1]);
        reader.setFlagBytes(flags);
        reader.setRuleBytes(new byte[count + 1]);
        reader.setWordBlockIds(names);
        reader.setRowOffsets(rows);
        reader.setRowData(rowData.toByteArray());
        reader.setStringBytes(texts.toByteArray());
        reader.setPrimaryTables(new WordGroup[0]);
        reader.setSecondaryTables(new WordGroup[0]);
        int[] types = new int[104];
        Arrays.fill(types, -1);
        d.setIndexArray(d, 2, types);
        d.setIndexArray(d, 0, new int[200]);
        reader.buildIndex(d, false);
        d.loadEntry(0);
        return dictionary = d;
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
        config.setLanguage(type);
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
            assertTrue(text + " is a dictionary word", clues.containsKey(text));
            assertTrue(text + " is used once", seen.add(text));
            for (int i = 0; i < word.squares.length; i++) {
                Cell cell = word.squares[i];
                GridWord crossing = word.orientation == Orientation.HORIZONTAL ? cell.getVerticalWord() : cell.getHorizontalWord();
                if (crossing != null) {
                    int j = Arrays.asList(crossing.squares).indexOf(cell);
                    assertEquals(text + " crosses " + new String(crossing.wordBytes), word.wordBytes[i], crossing.wordBytes[j]);
                }
            }
            assertEquals(text, clues.get(text), word.clue);
        }
        ArrayList<GridWord> connected = new ArrayList<GridWord>();
        grid.collectConnected(connected, grid.getWords().get(0));
        assertEquals(grid.getWords().size(), connected.size());
    }

    @Test
    public void englishCompactAndArrowGridsFillWithCrossingDictionaryWordsAndTheirClues() throws Exception {
        checkFilled(fill(GridGenerationType.ENGLISH, 5));
        checkFilled(fill(GridGenerationType.COMPACT, 7));
        checkFilled(fill(GridGenerationType.ARROW, 5));
    }

    /** A slot length that no word has cannot be filled: the grid comes back marked incomplete. */
    @Test
    public void aGridNeedingMissingLengthsComesBackIncomplete() throws Exception {
        Dictionary english = english();
        CrosswordPuzzle config = new CrosswordPuzzle();
        config.setColumns(15);
        config.setRows(15);
        config.setLanguage(GridGenerationType.ENGLISH);
        Grid grid = new PuzzleSolver(english, config, config.getMode()).getBoard();
        assertTrue(grid.getMirror());
        assertFalse(grid.getMinRow() == 0);
    }
}
