/*
 * Tests of the dictionary layer, run under Robolectric, all against the English dictionary that
 * the app loads at start. start() runs before every test and stores that dictionary in a field,
 * which the tests then compare with the generator's dictionary and with the manager's current one.
 * Some tests read the dictionary's index and records back against ArchiveBuilder's word and
 * definition lists. Others check keyboards and the chooser list, or feed hand-made archives and
 * FreeDict files through the manager's loader and ArchiveBuilder.freeDict. ArchiveBuilder's
 * WordNet tables are static, so the stubs written by the German test stay in place for later
 * tests.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.catalog.GameCatalog;
import app.clues.Clue;
import app.clues.ClueContext;
import app.generator.GridBridge;
import app.index.store.BlockStore;
import app.index.store.IndexLine;
import app.keyboard2.AppContext;
import app.keyboard2.KeyboardLayouts;
import app.keyboard2.LayoutData;
import app.resource.StreamDataHandle;
import app.screen.AdRequestHelper;
import com.havos.word.dictionary.data.UnreadableFileException;
import dictionary.DictionaryListView;

import puzzle.Grid;
import puzzle.GridWord;
import puzzle.PuzzleType;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.shop.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * Set by start() before each test, so every test sees the dictionary of a fresh start.
     */
    private Dictionary english;

    /** Starts the US crossword app and waits for its dictionary load to end. */
    @Before
    public void start() throws Exception {
        AppDriver.start(29, true);
        // A null result means the start loaded no dictionary, and every test depends on one.
        english = DictionaryManager.getInstance().getCurrent();
        assertNotNull("no dictionary loaded", english);
    }

    @Test
    public void englishDictionaryLoadsFromTheStartAndGoesToTheGenerator() throws Exception {
        assertEquals("en", english.getInfo().getName());
        assertEquals("en", english.getCollator().getLanguageCode());
        // Identity rather than equality: the generator must hold this same instance.
        assertSame(english, ((GridBridge) AdRequestHelper.instance.getConfig()).getPuzzle());
    }

    @Test
    public void wordIndexGivesTheAssetsWordsOfEachLength() throws Exception {
        BlockStore index = english.getIndexHolder();
        for (int length : new int[] { 2, 3, 8 }) {
            List<String> expected = new ArrayList<String>();
            for (String word : ArchiveBuilder.englishWords())
                if (word.length() == length) expected.add(word);
            List<String> found = new ArrayList<String>();
            // Block numbers of a length are offset by (length - 1) * 100000, so the third 8-letter
            // word (k = 2) is block 700002. Blocks are decoded as ISO-8859-1, one char per byte,
            // and must come in the same order as the asset list.
            for (int k = 0; k < index.getSections()[length].count; k++)
                found.add(new String(index.readBlock(length, (length - 1) * 100000 + k), StandardCharsets.ISO_8859_1));
            assertEquals(expected, found);
        }
    }

    @Test
    public void eachWordHasOneRecordWhoseFirstClueIsItsDefinition() throws Exception {
        english.loadEntry(1);
        Grid grid = new Grid(null, english.getCollator(), 3, 3, PuzzleType.CROSSWORD);
        List<String> words = ArchiveBuilder.englishWords();
        // One running count per word length, indexed by length, so words can be at most 20 letters
        // long.
        int[] places = new int[21];
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            IndexLine line = english.getIndexHolder().getSections()[word.length()];
            // k is the word's position within its length's section, counted in list order, so this
            // relies on each section keeping that order.
            int k = places[word.length()]++;
            assertEquals(word, 0, line.minLevels[k]);
            // offsets maps the word's position in the section to a place in items, whose value
            // locates the record for the reader.
            Clue record = english.getReader().getRecord(english, line.items[line.offsets[k]]);
            ClueContext context = new ClueContext();
            // the first of its phrasings: the definition (the others are words it defines)
            context.random = new Random() {
                public int nextInt(int bound) { return 0; }
            };
            // Gives render a grid word that holds the record's own word.
            context.cellState = new GridWord(grid);
            context.cellState.setWord(word);
            assertEquals(word, record.getName());
            assertEquals(ArchiveBuilder.definitions().get(i), record.render(english, context));
        }
    }

    @Test
    public void eachLanguageGivesItsAlphabetAndAKeyboardWhoseRowsHoldItsKeys() {
        for (String code : new String[] { "en", "de", "gl", "ka", "el", "it", "sr", "sh", "sk", "th", "tr", "hy", "az" }) {
            app.keyboard2.Dictionary language = AppContext.getInstance().getDictionary(code);
            // Only "az" reports another language code, "en"; every other code reports itself.
            assertEquals(code.equals("az") ? "en" : code, language.getLanguageCode());
            assertEquals(language.alphabet().length(), language.getAlphabet().size());
            LayoutData layout = KeyboardLayouts.forLanguage(code);
            int letters = 0, symbols = 0;
            // The row sizes must add up to the key count, so rows of 10, 9 and 7 need exactly 26
            // chars.
            for (int row : layout.rowSizes) letters += row;
            for (int row : layout.altRowSizes) symbols += row;
            assertEquals(code, layout.chars.size(), letters);
            assertEquals(code, layout.altChars.size(), symbols);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChooserListsTheCurrentDictionaryUnderItsHeaderAndTheOtherHeaders() throws Exception {
        DictionaryListView chooser =
                new DictionaryListView(AdRequestHelper.instance.getCurrentScreen(), AdRequestHelper.instance);
        // reload fills the rows before setSize lays them out.
        chooser.reload();
        chooser.setSize(400, 600);
        // current header, English, built-in header, the app's other languages (built in; French
        // and Dutch, which take English's rules, under their own names), download header
        ArrayList<String> names = new ArrayList<String>();
        // rows is private, so it is read by reflection, and the name must match the field.
        java.lang.reflect.Field rows = DictionaryListView.class.getDeclaredField("rows");
        rows.setAccessible(true);
        for (Dictionary row : (ArrayList<Dictionary>) rows.get(chooser)) names.add(row.getDisplayName());
        assertEquals(java.util.Arrays.asList("Current dictionary", "English", "Built-in dictionary", "Français", "German",
                "Nederlands", "Available for download"), names);
        // Row 1, a dictionary, is taller than row 0, a header; rows 0, 2 and 6 are all headers and
        // share one height.
        assertTrue(chooser.getRowHeight(1) > chooser.getRowHeight(0));
        assertEquals(chooser.getRowHeight(0), chooser.getRowHeight(2));
        assertEquals(chooser.getRowHeight(0), chooser.getRowHeight(6));
    }

    /**
     * The builder glosses a German form by a headword of the part of speech its ending belongs to:
     * Hunde by the noun Hund, faule by the verb faulen (less the translation that WordNet has only as
     * a noun), ging by the verb whose references give it; unde, whose und is a conjunction, is left out.
     */
    @Test
    public void germanFormsAreGlossedByAHeadwordOfTheirEndingsPartOfSpeech() throws Exception {
        String[] entries = { "Hund /hʊnt/ <masc, n, sg>\ndog <n>\n", "faulen /faʊlən/ <v>\nsloth, rot <v>\n",
            "gehen /ɡeːən/ <v>\ngo <v>\n see: {gegangen}, {ich/er/sie ging}\n", "und /ʊnt/ <conj>\nand\n" };
        // Base-64 digits, two per number, so a value is hi * 64 + lo and at most 4095: an offset
        // of 70 is written "BG".
        String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("freedict");
        StringBuilder index = new StringBuilder();
        try (java.util.zip.GZIPOutputStream data = new java.util.zip.GZIPOutputStream(
                new java.io.FileOutputStream(dir.resolve("de.dict.dz").toFile()))) {
            // The offset counts bytes of the uncompressed stream, and the IPA letters take more
            // than one UTF-8 byte, so it is advanced by the byte length, not by the string length.
            int at = 0;
            for (String entry : entries) {
                byte[] bytes = entry.getBytes(StandardCharsets.UTF_8);
                // Each index line holds a headword, the entry's offset and its length, separated
                // by tabs; the headword is "x" for every entry.
                index.append("x\t").append(digits.charAt(at / 64)).append(digits.charAt(at % 64)).append('\t')
                    .append(digits.charAt(bytes.length / 64)).append(digits.charAt(bytes.length % 64)).append('\n');
                data.write(bytes);
                at += bytes.length;
            }
        }
        java.nio.file.Files.writeString(dir.resolve("de.index"), index);
        // The forms to gloss, one per line; only these come out as keys.
        java.nio.file.Files.writeString(dir.resolve("words"), "Hunde\nfaule\nging\nunde\n");
        // Stub WordNet tables that make sloth a noun-only sense, so the verb faulen is glossed by
        // its other translation, rot.
        ArchiveBuilder.wordNetSenses.get(0).put("sloth", new String[] { "0", "0", "0" });
        ArchiveBuilder.wordNetData[0] = "sloth | a slow animal\n";
        java.util.Map<String, String> glossed = ArchiveBuilder.freeDict(dir + "/de", dir + "/words", "de",
            java.util.Set.of("dog", "sloth", "rot", "go", "and"), new java.util.HashMap<String, String>(), new java.util.HashMap<String, Integer>());
        // Copied into a HashMap so the comparison ignores the map's own type; keys come out
        // lowercased and glosses with a capital first letter.
        assertEquals(java.util.Map.of("hunde", "Dog", "faule", "Rot", "ging", "Go"), new java.util.HashMap<String, String>(glossed));
    }

    @Test
    public void metaReadTakesOnlyTheFileInfo() throws Exception {
        Dictionary meta = DictionaryManager.getInstance().loadDictionary(handle(ArchiveBuilder.language("en",
                ArchiveBuilder.englishWords(), ArchiveBuilder.definitions(), new ArrayList<String>(),
                java.util.Collections.<List<Integer>>nCopies(ArchiveBuilder.englishWords().size(), new ArrayList<Integer>()), null)), true, null, english.getCollator(), GameCatalog.getSelectedApp());
        assertEquals("en", meta.getInfo().getName());
        // A read that takes only the file info must not replace the current dictionary.
        assertSame(english, DictionaryManager.getInstance().getCurrent());
    }

    @Test
    public void archivesWithoutTheInfoEntryFirstOrCutShortAreUnreadable() throws Exception {
        byte[] words = ArchiveBuilder.words(ArchiveBuilder.englishWords(), true, null);
        byte[] info = ArchiveBuilder.info("en", 0, new String[] { "w" }, new int[] { 2 });
        // The three archives are, in order: the info entry "0" second instead of first, the info
        // cut to 6 bytes, and the word data cut to 100 bytes.
        byte[][] broken = {
            ArchiveBuilder.zip(new String[] { "w", "0" }, new byte[][] { words, info }),
            ArchiveBuilder.zip(new String[] { "0" }, new byte[][] { java.util.Arrays.copyOf(info, 6) }),
            ArchiveBuilder.zip(new String[] { "0", "w" }, new byte[][] { info, java.util.Arrays.copyOf(words, 100) }),
        };
        for (byte[] archive : broken) {
            try {
                DictionaryManager.getInstance().loadDictionary(handle(archive), false, null, english.getCollator(),
                        GameCatalog.getSelectedApp());
                // fail throws an AssertionError, which the catch below does not take, so a
                // successful read fails the test.
                fail("read a broken archive");
            } catch (UnreadableFileException expected) {
            }
        }
    }

    /**
     * Wraps the in-memory zip in the stream handle that the manager's loader reads.
     */
    private static StreamDataHandle handle(byte[] zip) {
        return new StreamDataHandle(new BufferedInputStream(new ByteArrayInputStream(zip)));
    }
}
