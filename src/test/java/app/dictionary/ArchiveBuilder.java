package app.dictionary;

import app.clues.Clue;
import app.keyboard2.AppContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Test helper that writes dictionary archives in the layout WordDataReader reads: entry "0" with
 * the file info and tags, then the word file, modifier data, categories, multi-word data (the
 * phrases) and details (the clue records). A language archive is step 0 of a two-step load and
 * the shared "xx" archive step 1: the shared archive's slice holds the clue records, the language
 * archive their rows, texts and rule bytes.
 * Run main once to write the built-in assets (src/main/assets/raw/en_0_000.zip, xx_0_000.zip,
 * fr_0_000.zip, de_0_000.zip, nl_0_000.zip and the crossword-help app's CH/en_1_000.zip,
 * CH/fr_1_000.zip and CH/xx_1_000.zip).
 */
public class ArchiveBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    ArchiveBuilder u8(int v) { out.write(v); return this; }
    ArchiveBuilder u16(int v) { return u8(v >> 8 & 0xFF).u8(v & 0xFF); }
    ArchiveBuilder i24(int v) { return u8(v >> 16 & 0xFF).u16(v & 0xFFFF); }
    ArchiveBuilder i32(int v) { return u16(v >>> 16).u16(v & 0xFFFF); }
    ArchiveBuilder bytes(byte[] b) { out.write(b, 0, b.length); return this; }
    ArchiveBuilder wstr(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return u16(b.length).bytes(b);
    }
    ArchiveBuilder zeros(int n) { return bytes(new byte[n]); }
    byte[] toBytes() { return out.toByteArray(); }

    /** Entry "0": file info (name = language code, size = data version), then the tags. */
    static byte[] info(String lang, int size, String[] names, int[] types) {
        ArchiveBuilder b = new ArchiveBuilder().wstr(lang).wstr("").wstr("").i32(size).i32(0);
        b.i32(names.length);
        for (int i = 0; i < names.length; i++)
            b.wstr(names[i]).i32(i).i32(types[i]);
        return b.toBytes();
    }

    /**
     * Word file, step 0: every word of the list, one section per length. Supported (English)
     * dictionaries carry a foreign-letter flag per word; with ranks, each word also carries its
     * rank (the dictionary size, as an index of the language's word counts, that first holds it).
     */
    static byte[] words(List<String> list, boolean foreignFlags, byte[] ranks) {
        ArchiveBuilder b = new ArchiveBuilder().u8(ranks != null ? 1 : 0).u8(0);
        int[] counts = new int[21];
        for (String w : list) counts[w.length()]++;
        for (int j = 1; j <= 20; j++) b.i24(counts[j]);
        b.zeros(20 * 3);
        for (int j = 1; j <= 20; j++) {
            b.i32(counts[j]);
            for (String w : list)
                if (w.length() == j) b.bytes(w.getBytes(StandardCharsets.ISO_8859_1));
            if (foreignFlags) b.zeros(counts[j]);
            for (int i = 0; ranks != null && i < list.size(); i++)
                if (list.get(i).length() == j) b.u8(ranks[i]);
            b.i32(0);
        }
        return b.toBytes();
    }

    /** Word file, step 1: no further words. */
    static byte[] noWords() {
        ArchiveBuilder b = new ArchiveBuilder().u8(0).u8(0);
        for (int j = 1; j <= 20; j++) b.i32(0).i32(0);
        return b.toBytes();
    }

    /**
     * Multi-word data, step 0: the phrases, one store per total letter count (a phrase's id is
     * (letters - 1) * 100000 + its place in the store), each entry listing the ids of its words;
     * step 1 adds none. The phrases are in store order, their words in the list.
     */
    static byte[] multiWords(int step, List<String> list, List<String> phrases) {
        ArchiveBuilder b = new ArchiveBuilder();
        if (step == 1) return b.zeros(21 * 8).toBytes();
        int[] counts = new int[21], pieces = new int[21];
        for (String phrase : phrases) {
            counts[phrase.replace(" ", "").length() - 1]++;
            pieces[phrase.replace(" ", "").length() - 1] += phrase.split(" ").length;
        }
        for (int n : counts) b.i24(n);
        for (int n : pieces) b.i24(n);
        for (int j = 1; j <= 21; j++) {
            b.i32(counts[j - 1]).i32(pieces[j - 1]);
            int start = 0;
            for (String phrase : phrases)
                if (phrase.replace(" ", "").length() == j) {
                    b.i24(start);
                    start += phrase.split(" ").length;
                }
            for (String phrase : phrases)
                if (phrase.replace(" ", "").length() == j)
                    for (String word : phrase.split(" ")) b.i24(wordId(list, word));
        }
        return b.toBytes();
    }

    /** A word's id: (length - 1) * 100000 + its place among the words of its length. */
    static int wordId(List<String> list, String word) {
        int place = 0;
        for (String w : list) if (w.length() == word.length() && w.compareTo(word) < 0) place++;
        return (word.length() - 1) * 100000 + place;
    }

    /**
     * Details, step 0: the rows and texts of the clue records (one per word), which the shared
     * archive's slice (step 1) lists, and their rule bytes (0x20: the answer is the record's
     * name); the language's own slice is empty. A record is of kind 94 (weight 1: the word's or
     * phrase's own record, which the solver lists as the word itself) with flag 8: its row holds
     * the extended value (the number of phrasings, no template) and the phrasings' text ids
     * (2000000 + their places among the texts). A word that is the whole
     * definition of others also links to them, so a clue search for it finds them. The phrases'
     * records follow the words' ones: a phrase has no text and links to the words it is the whole
     * definition of (what a clue search of two or more words finds). A link is the text of the
     * linked word, after the definitions: a record's phrasings are scored by their answers' letters
     * (WordIndex2.getScore), which the crossword-help app (categoryId 1) does not hash for the
     * words. Texts are stored as a length byte and UTF-8.
     */
    static byte[] records(List<String> list, List<String> definitions, List<List<Integer>> links) {
        int n = links.size(), length = 0;
        for (String definition : definitions) length += 1 + definition.getBytes(StandardCharsets.UTF_8).length;
        ArchiveBuilder rows = new ArchiveBuilder(), texts = new ArchiveBuilder(), names = new ArchiveBuilder();
        Map<Integer, Integer> nameIds = new HashMap<Integer, Integer>();
        for (int i = 0; i < n; i++) {
            rows.u16((i < definitions.size() ? 1 : 0) + links.get(i).size());
            if (i < definitions.size()) {
                byte[] text = definitions.get(i).getBytes(StandardCharsets.UTF_8);
                rows.i24(2000000 + texts.out.size());
                texts.u8(text.length).bytes(text);
            }
            for (int word : links.get(i)) {
                if (!nameIds.containsKey(word)) {
                    nameIds.put(word, 2000000 + length + names.out.size());
                    names.u8(list.get(word).length()).bytes(list.get(word).getBytes(StandardCharsets.UTF_8));
                }
                rows.i24(nameIds.get(word));
            }
        }
        byte[] row = rows.toBytes(), text = texts.bytes(names.toBytes()).toBytes();
        ArchiveBuilder b = new ArchiveBuilder().i32(n).i32(row.length).i32(text.length);
        b.i32(0).i32(row.length).i32(text.length);
        for (int i = 0; i < n; i++) b.u8(0x20);
        b.i32(0).bytes(row).bytes(text);
        return b.i32(0).i32(0).i32(0).toBytes();
    }

    /**
     * Details, step 1: the clue records, one per word in the stored order, then one per phrase (its
     * answer is the phrase: 6000000 + the phrase's id), at level 0 (the most common: a word passes
     * a target difficulty at or above its level, and the targets start at 0) whichever nibble the
     * level map picks; the crossword-help app (categoryId 1) reads a
     * variant per record too. Then the 13 mapping tables, all without text: table 0 lists 283 name entries
     * (record 0: none), which the level map needs; table 2 (kind names) covers the kinds 0 to
     * 103.
     */
    static byte[] tables(List<String> list, List<String> phrases, boolean variants, List<List<Integer>> links) {
        int n = links.size();
        ArchiveBuilder b = new ArchiveBuilder().i32(n).i32(0).i32(0);
        for (int i = 0; i < n; i++) b.u8(94);
        b.zeros(n);
        for (int i = 0; i < n; i++) b.u8(0x00);
        b.zeros(2 * n);
        if (variants) b.zeros(3 * n);
        int[] counts = new int[21];
        for (String w : list) b.i24((w.length() - 1) * 100000 + counts[w.length()]++);
        int[] stores = new int[21];
        for (String p : phrases) b.i24(6000000 + (p.replace(" ", "").length() - 1) * 100000 + stores[p.replace(" ", "").length()]++);
        for (int i = 0; i < n; i++) b.u8(8);
        for (int i = 0, row = 0; i < n; row += (i < list.size() ? 5 : 2) + 3 * links.get(i++).size()) b.i24(row);
        int[] sizes = { 283, 103, 103, 0, 0, 103, 103, 103, 103, 103, 103, 103, 103 };
        b.i32(sizes.length);
        for (int size : sizes) b.i32(size).zeros(size * 3);
        return b.i32(0).toBytes();
    }

    static byte[] zip(String[] names, byte[][] entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(entries[i]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A language archive (step 0) holding the given words, each with its definition as clue, and
     * the phrases (the links list those of the words, then those of the phrases).
     */
    static byte[] language(String lang, List<String> list, List<String> definitions, List<String> phrases,
            List<List<Integer>> links, byte[] ranks) throws IOException {
        return language(lang, list, phrases, ranks, records(list, definitions, links));
    }

    /**
     * A language archive (step 0) with the given details; its word file carries the foreign-letter
     * flags when the language takes English's rules (AppContext), as the loader then reads them.
     */
    static byte[] language(String lang, List<String> list, List<String> phrases, byte[] ranks, byte[] details)
            throws IOException {
        String[] tags = { "w", "m", "c", "u", "d" };
        return zip(new String[] { "0", "w", "m", "c", "u", "d" }, new byte[][] {
            info(lang, 0, tags, new int[] { 2, 1, 6, 3, 4 }),
            words(list, AppContext.getInstance().getDictionary(lang).getLanguageCode().equals("en"), ranks),
            new ArchiveBuilder().zeros(10).toBytes(), new ArchiveBuilder().i32(0).toBytes(),
            multiWords(0, list, phrases), details });
    }

    /**
     * Details, step 0, of another language than English, whose archive shares the English one's
     * shared archive and so its records (their kinds, levels and row offsets): the language's
     * words take the first of them, in their stored order, each with a row where the English
     * record's row starts (one phrasing, the word's gloss; the rest of the English row stays
     * unread), and the index/target pairs give each record its answer, the
     * word (the shared archive names the English words); the records left over answer an empty
     * text after the glosses and are unusable (rule bit 0x10), like the rows between.
     */
    static byte[] placed(List<String> list, List<String> glosses, List<List<Integer>> englishLinks, int englishWords) {
        int n = englishLinks.size();
        int[] starts = new int[n + 1];
        for (int i = 0; i < n; i++) starts[i + 1] = starts[i] + (i < englishWords ? 5 : 2) + 3 * englishLinks.get(i).size();
        ArchiveBuilder rows = new ArchiveBuilder(), texts = new ArchiveBuilder(), targets = new ArchiveBuilder();
        int[] counts = new int[21];
        for (int i = 0; i < list.size(); i++) {
            rows.zeros(starts[i] - rows.out.size());
            byte[] text = glosses.get(i).getBytes(StandardCharsets.UTF_8);
            rows.u16(1).i24(2000000 + texts.out.size());
            texts.u8(text.length).bytes(text);
            targets.i24((list.get(i).length() - 1) * 100000 + counts[list.get(i).length()]++);
        }
        int empty = 2000000 + texts.out.size();
        texts.u8(0);
        for (int i = list.size(); i < n; i++) targets.i24(empty);
        byte[] row = rows.zeros(starts[n] - rows.out.size()).toBytes(), text = texts.toBytes();
        ArchiveBuilder b = new ArchiveBuilder().i32(n).i32(row.length).i32(text.length);
        b.i32(0).i32(row.length).i32(text.length);
        for (int i = 0; i < n; i++) b.u8(i < list.size() ? 0x20 : 0x10);
        b.i32(n);
        for (int i = 1; i <= n; i++) b.i24(i);
        b.bytes(targets.toBytes()).bytes(row).bytes(text);
        return b.i32(0).i32(0).i32(0).toBytes();
    }

    /** The shared archive (step 1), with the clue records of the language archive's words. */
    static byte[] shared(List<String> list, List<String> phrases, boolean variants, List<List<Integer>> links)
            throws IOException {
        String[] tags = { "w", "u", "d" };
        return zip(new String[] { "0", "w", "u", "d" }, new byte[][] {
            info("xx", 0, tags, new int[] { 2, 3, 4 }), noWords(), multiWords(1, list, phrases), tables(list, phrases, variants, links) });
    }

    /**
     * The words of the English asset in their stored order (by length, then alphabetical), with
     * their definitions.
     */
    static List<String> englishWords() throws IOException {
        readAsset();
        return assetWords;
    }

    static List<String> definitions() throws IOException {
        readAsset();
        return assetDefinitions;
    }

    private static List<String> assetWords, assetDefinitions;

    private static void readAsset() throws IOException {
        if (assetWords != null) return;
        Map<String, String> english = glosses("en");
        assetWords = new ArrayList<String>(english.keySet());
        assetDefinitions = new ArrayList<String>(english.values());
    }

    /**
     * The words of a language's built-in archive in their stored order (by length, then
     * alphabetical), each with the text of its record's first phrasing (its definition or gloss):
     * read back from the archive's word file (with foreign-letter flags where the language takes
     * English's rules) and clue texts.
     */
    public static Map<String, String> glosses(String lang) throws IOException {
        List<String> words = new ArrayList<String>();
        Map<String, String> glosses = new LinkedHashMap<String, String>();
        boolean flags = AppContext.getInstance().getDictionary(lang).getLanguageCode().equals("en");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("src/main/assets/raw/" + lang + "_0_000.zip"))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                ByteBuffer b = ByteBuffer.wrap(zip.readAllBytes());
                if (e.getName().equals("w")) {
                    b.position(122);
                    for (int j = 1; j <= 20; j++) {
                        int n = b.getInt();
                        for (int k = 0; k < n; k++) words.add(new String(b.array(), b.position() + k * j, j, StandardCharsets.ISO_8859_1));
                        b.position(b.position() + n * j + n * (b.get(0) + (flags ? 1 : 0)) + 4);
                    }
                } else if (e.getName().equals("d")) {
                    int n = b.getInt(), rowLength = b.getInt();
                    b.position(24 + n);
                    b.position(b.position() + 4 + 6 * b.getInt() + rowLength);
                    for (String word : words) {
                        byte[] text = new byte[b.get() & 0xFF];
                        b.get(text);
                        glosses.put(word, new String(text, StandardCharsets.UTF_8));
                    }
                }
            }
        }
        return glosses;
    }

    /** Vulgar words and slurs that WordNet leaves unmarked, with their inflections: left out. */
    static final String VULGAR = "(fuck|motherfuck|cunt|cocksuck|shit|bullshit|piss|wank|twat|slut|whore|fag|faggot|fagot"
        + "|nigg[ae]r|gook|chink|crap|turd|tit|boob|ass|dick|cock|bitch|damn|goddamn)(s|es|ed|ing|er|ers|y|ier|iest|ted|ting)?";

    /**
     * Reads the words and definitions from WordNet (Debian package wordnet-base: its index.* and
     * data.* files and the *.exc inflection lists) for the words of a plain word list (Debian
     * wamerican, /usr/share/dict/words): every all-lowercase word of 2 to 13 letters that is a
     * WordNet lemma, or an inflection of one (plural, -ed, -ing, -er, -est), keeps one definition:
     * the first of the word itself, else of the lemma it inflects, most used part of speech first
     * (WordNet's tagged sense counts), that is at most 90 characters up to a semicolon or colon
     * (less its asides in brackets), names no instance (a person or a place), is no slur or
     * obscenity (WordNet's usage marks and its gloss) and shares no word with it (the program's
     * clue check).
     */
    static TreeMap<String, String> wordNet(String dir, String wordList, Map<String, Integer> tagged) throws IOException {
        String[] parts = { "noun", "verb", "adj", "adv" };
        // Suffix rules per part of speech: an inflection, then the ending of its lemma.
        String[][] rules = { { "s", "", "ses", "s", "xes", "x", "zes", "z", "ches", "ch", "shes", "sh", "men", "man", "ies", "y" },
            { "s", "", "ies", "y", "es", "e", "es", "", "ed", "e", "ed", "", "ing", "e", "ing", "" },
            { "er", "", "est", "", "er", "e", "est", "e" }, {} };
        List<Map<String, String[]>> senses = new ArrayList<Map<String, String[]>>();
        List<Map<String, String>> inflections = new ArrayList<Map<String, String>>();
        for (int p = 0; p < parts.length; p++) {
            String part = parts[p];
            // per lemma: its tagged sense count, the part of speech, then its synsets' data offsets
            Map<String, String[]> index = new HashMap<String, String[]>();
            for (String line : Files.readAllLines(Paths.get(dir, "index." + part), StandardCharsets.ISO_8859_1)) {
                String[] f = line.split(" ");
                if (line.startsWith(" ") || !f[0].matches("[a-z]+")) continue;
                int pointers = Integer.parseInt(f[3]);
                String[] entry = Arrays.copyOfRange(f, 4 + pointers, 6 + pointers + Integer.parseInt(f[2]));
                entry[0] = entry[1];
                entry[1] = Integer.toString(p);
                index.put(f[0], entry);
            }
            senses.add(index);
            wordNetSenses.get(p).putAll(index);
            Map<String, String> exceptions = new HashMap<String, String>();
            for (String line : Files.readAllLines(Paths.get(dir, part + ".exc"), StandardCharsets.ISO_8859_1))
                exceptions.putIfAbsent(line.split(" ")[0], line.split(" ")[1]);
            inflections.add(exceptions);
        }
        TreeMap<String, String> words = new TreeMap<String, String>(
            (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        String[] data = wordNetData;
        for (int p = 0; p < parts.length; p++)
            data[p] = new String(Files.readAllBytes(Paths.get(dir, "data." + parts[p])), StandardCharsets.ISO_8859_1);
        // the tagged count of each lemma's first sense per part (adjective satellites are adjectives)
        for (String line : Files.readAllLines(Paths.get(dir, "cntlist.rev"), StandardCharsets.ISO_8859_1)) {
            String[] f = line.split(" ");
            if (f[1].equals("1")) firstSenses.put(f[0].substring(0, f[0].indexOf(':')).replace("%5", "%3"), Integer.parseInt(f[2]));
        }
        for (String word : Files.readAllLines(Paths.get(wordList), StandardCharsets.UTF_8)) {
            if (!word.matches("[a-z]{2,13}") || word.matches(VULGAR)) continue;
            // the word as a lemma, then the lemmas it inflects, each in its parts of speech and
            // most used (tagged) first
            List<String[]> lemmas = new ArrayList<String[]>(), inflected = new ArrayList<String[]>();
            for (int p = 0; p < parts.length; p++) {
                if (senses.get(p).containsKey(word)) lemmas.add(senses.get(p).get(word));
                List<String> forms = new ArrayList<String>(Arrays.asList(inflections.get(p).get(word)));
                for (int r = 0; r < rules[p].length; r += 2)
                    if (word.endsWith(rules[p][r]) && word.length() - rules[p][r].length() + rules[p][r + 1].length() > 1)
                        forms.add(word.substring(0, word.length() - rules[p][r].length()) + rules[p][r + 1]);
                for (String lemma : forms)
                    if (lemma != null && senses.get(p).containsKey(lemma)) inflected.add(senses.get(p).get(lemma));
            }
            lemmas.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
            inflected.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
            lemmas.addAll(inflected);
            int count = 0;
            for (String[] lemma : lemmas) count += Integer.parseInt(lemma[0]);
            tagged.put(word, count);
            search:
            for (String[] lemma : lemmas) {
                for (int i = 2; i < lemma.length; i++) {
                    String gloss = definition(word, lemma, i);
                    if (gloss != null) {
                        words.put(word, gloss);
                        break search;
                    }
                }
            }
        }
        return words;
    }

    /**
     * WordNet as wordNet read it: per part of speech (noun, verb, adj, adv), each lemma's entry
     * (its tagged sense count, the part, its synsets' data offsets), the data files, and the tagged
     * count of each lemma's first sense (by lemma%part, the part counted from 1).
     */
    static final List<Map<String, String[]>> wordNetSenses = List.of(new HashMap<String, String[]>(),
        new HashMap<String, String[]>(), new HashMap<String, String[]>(), new HashMap<String, String[]>());
    static final String[] wordNetData = new String[4];
    static final Map<String, Integer> firstSenses = new HashMap<String, Integer>();

    /**
     * A lemma's i-th entry item (its synset's) as a definition: the gloss up to a semicolon or
     * colon, less its asides in brackets, capitalised; none (null) where it is longer than 90
     * characters, names an instance (a person or a place), is a slur or obscenity (WordNet's usage
     * marks and its gloss) or shares a word with the word it is to define (the program's clue
     * check).
     */
    static String definition(String word, String[] lemma, int i) {
        String text = wordNetData[Integer.parseInt(lemma[1])];
        int start = Integer.parseInt(lemma[i]);
        String line = text.substring(start, text.indexOf('\n', start));
        String gloss = line.substring(line.indexOf(" | ") + 3).split("[;:]")[0].replaceAll(" ?\\([^)]*\\)", "").trim();
        if (!gloss.isEmpty() && gloss.length() <= 90 && !line.contains(" @i ") && !gloss.contains("\"")
                && !line.matches(MARKED) && !gloss.matches(OFFENSIVE) && !Clue.sharesWord(word, gloss))
            return Character.toUpperCase(gloss.charAt(0)) + gloss.substring(1);
        return null;
    }

    /** WordNet's usage marks of slurs and obscenities, and the words of glosses that name them. */
    static final String MARKED = ".*;u (06717170|07124340|06718862|07128527) .*",
        OFFENSIVE = "(?i).*(obscene|vulgar|offensive (term|name|word|slang)|derogatory|disparaging|slur).*";

    /** True where one of an English word's WordNet senses is a slur or obscenity (marked or glossed so). */
    static boolean obscene(String english) {
        for (int p = 0; p < wordNetSenses.size(); p++) {
            String[] lemma = wordNetSenses.get(p).get(english);
            for (int i = 2; lemma != null && i < lemma.length; i++) {
                int start = Integer.parseInt(lemma[i]);
                String line = wordNetData[p].substring(start, wordNetData[p].indexOf('\n', start));
                if (line.matches(MARKED) || line.substring(line.indexOf(" | ") + 3).matches(OFFENSIVE)) return true;
            }
        }
        return false;
    }

    /**
     * The definition (as {@link #definition}, for the given word) of an English word's first
     * WordNet sense as a lemma of one of the given parts of speech, the first part that has it,
     * where that sense is sure: the part's only one, or one that holds more than half of the
     * part's tagged senses, and two at least; else none.
     */
    static String sense(String word, String english, List<Integer> parts) {
        for (int p : parts) {
            String[] lemma = wordNetSenses.get(p).get(english);
            if (lemma == null) continue;
            int first = firstSenses.getOrDefault(english + "%" + (p + 1), 0);
            if (lemma.length == 3 || 2 * first > Integer.parseInt(lemma[0]) && first >= 2)
                return definition(word, lemma, 2);
            return null;
        }
        return null;
    }

    /**
     * Suffix rules per language: an inflection's ending, its headword's, then the parts of speech
     * the ending belongs to (plurals, feminines, verb forms and the like).
     */
    static final Map<String, String[]> inflections = Map.of(
        "fr", new String[] { "s", "", "n adj", "x", "", "n adj", "e", "", "adj", "es", "", "adj", "e", "er", "v", "es", "er", "v",
            "ent", "er", "v", "ez", "er", "v", "ons", "er", "v", "ai", "er", "v", "a", "er", "v", "as", "er", "v", "ais", "er", "v",
            "ait", "er", "v", "é", "er", "v", "ée", "er", "v", "és", "er", "v", "ées", "er", "v", "ant", "er", "v", "is", "ir", "v",
            "it", "ir", "v", "u", "re", "v", "us", "re", "v", "aux", "al", "n adj", "ve", "f", "adj", "se", "x", "adj",
            "lle", "l", "adj", "nne", "n", "adj" },
        "de", new String[] { "e", "", "n adj", "en", "", "n adj", "n", "", "n adj", "s", "", "n", "es", "", "n adj", "er", "", "adj",
            "t", "en", "v", "te", "en", "v", "st", "en", "v", "e", "en", "v", "", "en", "v", "et", "en", "v", "ten", "en", "v" },
        "nl", new String[] { "en", "", "n", "s", "", "n", "e", "", "adj", "t", "", "v", "te", "en", "v", "ten", "en", "v",
            "de", "en", "v", "den", "en", "v", "t", "en", "v", "", "en", "v" });

    /**
     * The languages whose words are glossed by part of speech (see freeDict): German. French and
     * Dutch keep the rule without parts of speech, since the words the parts leave them make too
     * few of their 8x8 grids fill in the generator's time.
     */
    static final Set<String> BY_PART = Set.of("de");

    /**
     * Reads the words of a plain word list (Debian wfrench, wngerman, wdutch) that a FreeDict
     * dictionary into English defines (Debian dict-freedict-*-eng: its .index lists each entry's
     * headword with its offset and length, in base 64, in the gzipped .dict.dz). Each word is
     * written in the letters its language's rules use, the 26 plain ones (GermanLanguage's
     * alphabet outside its umlaut mode, English's for French and Dutch): accents and umlauts
     * dropped and ß written s, so that a word keeps the length it has where ä, ö, ü and ß are
     * letters of their own (which sort beside a, o, u and s), and ligatures spelt out. Every word
     * of letters alone (a capital only in German, whose nouns have one) that gives 2 to 13 such
     * letters and is the headword of entries (as their first line writes it: the index has it in
     * small letters), or inflects one (the language's suffix rules: it takes the headword's
     * entries, as English's inflections take their lemma's definition), keeps the gloss of its
     * sense with the most examples (the first of equals): its translations, less the notes in
     * brackets, that are words of the English list in small letters (no name), no slur or
     * obscenity, and share no word with it (the program's clue check), up to 40 characters;
     * senses marked slang, vulgar or the like are skipped. A word none of whose translations is
     * kept takes the English definition of one that shares no word with it (a cognate's).
     * By part of speech (BY_PART), a word that no entry heads takes the entries, tagged with a part
     * its ending belongs to, of each headword of two letters or more it inflects in turn, then those of the verb whose
     * references give it with its persons ("{ich/er/sie ging}"), until one gives it a gloss; a
     * translation that WordNet has as a lemma of none of the entry's parts (but of others), that is
     * marked slang or the like, or that WordNet gives an obscene sense is not kept; and a cognate
     * takes WordNet's sure sense of the entry's parts, else the word is left out. Only the 20,000
     * shortest words stay, those with the most senses (senses counts them) first among equals.
     */
    static TreeMap<String, String> freeDict(String dictionary, String wordList, String lang, Set<String> english,
            Map<String, String> definitions, Map<String, Integer> senses) throws IOException {
        byte[] data;
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new FileInputStream(dictionary + ".dict.dz"))) {
            data = in.readAllBytes();
        }
        String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        Map<String, List<String>> entries = new HashMap<String, List<String>>();
        Map<String, String> forms = new HashMap<String, String>();
        boolean byPart = BY_PART.contains(lang);
        for (String line : Files.readAllLines(Paths.get(dictionary + ".index"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            long[] at = new long[2];
            for (int k = 0; k < 2; k++)
                for (char c : f[k + 1].toCharArray()) at[k] = at[k] * 64 + digits.indexOf(c);
            String entry = Normalizer.normalize(new String(data, (int) at[0], (int) at[1], StandardCharsets.UTF_8), Normalizer.Form.NFKC);
            String headword = entry.split("\n", 2)[0].replaceAll(" [/<].*", "").trim();
            entries.computeIfAbsent(headword, k -> new ArrayList<String>()).add(entry);
            // a verb's forms that its references give with their persons ("{ich/er/sie ging}")
            if (tagged(entry).contains(1))
                for (String form : entry.split("[{}]"))
                    if (form.matches("(ich|du|er|sie|es|wir|ihr)(/(ich|du|er|sie|es|wir|ihr))* \\p{L}+"))
                        forms.putIfAbsent(form.substring(form.indexOf(' ') + 1), headword);
        }
        TreeMap<String, String> words = new TreeMap<String, String>(
            (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        for (String word : Files.readAllLines(Paths.get(wordList), StandardCharsets.UTF_8)) {
            word = Normalizer.normalize(word, Normalizer.Form.NFKC);
            if (!word.matches("\\p{L}+") || !lang.equals("de") && !word.equals(word.toLowerCase())) continue;
            String letters = Normalizer.normalize(word.replace("ß", "s").replace("œ", "oe").replace("æ", "ae").replace("Œ", "Oe")
                .replace("Æ", "Ae"), Normalizer.Form.NFKD).replaceAll("\\p{M}", "").toLowerCase();
            if (!letters.matches("[a-z]{2,13}") || letters.matches(VULGAR) || words.containsKey(letters)) continue;
            // the word's entries, else those of the headword it inflects (by its part of speech: each
            // such headword of two letters or more in turn, read as the parts its ending belongs to,
            // then the verb it is a form of)
            String[] rule = inflections.get(lang);
            String gloss = null;
            int count = 0;
            boolean found = false;
            for (int r = -3; gloss == null && !(found && !byPart) && r <= (byPart ? rule.length : rule.length - 3)
                    && (r < 0 || !entries.containsKey(word)); r += 3) {
                List<String> headword = r < 0 ? entries.get(word) : r == rule.length ? entries.get(forms.get(word))
                    : word.endsWith(rule[r]) && word.length() - rule[r].length() > (byPart ? 1 : 0)
                    ? entries.get(word.substring(0, word.length() - rule[r].length()) + rule[r + 1]) : null;
                if (headword == null) continue;
                found = true;
                List<Integer> inflected = r < 0 ? null : parts(r == rule.length ? "v" : rule[r + 2]);
                // the senses: each line of an entry that is no example, note, synonym or reference
                String defined = null;
                int examples = -1;
                count = 0;
                for (String entry : headword) {
                    String[] lines = entry.split("\n");
                    // by part of speech, the parts the entry's tags name, of its ending's (else it is skipped)
                    List<Integer> parts = byPart ? tagged(entry) : null;
                    if (inflected != null && byPart) parts.retainAll(inflected);
                    if (inflected != null && byPart && parts.isEmpty()) continue;
                    for (int i = 1; i < lines.length; i++) {
                        if (lines[i].isBlank() || lines[i].startsWith("      \"") || lines[i].trim().matches("(Note|Synonyms?|see):.*")) continue;
                        count++;
                        int shown = 0;
                        while (i + shown + 1 < lines.length && lines[i + shown + 1].startsWith("      \"")) shown++;
                        // a sense marked slang or the like (by part of speech, a translation so marked)
                        String marks = "\\[(slang|vulg|pej|derog|obs|coll|euph|sl|abbr)[^\\]]*]";
                        if (shown <= examples || lines[i].matches((byPart ? "\\s*(\\[[^\\]]*]\\s*)*" : ".*") + marks + ".*")) continue;
                        String sense = lines[i].replaceAll("[^,]*" + marks + "[^,]*", "")
                            .replaceAll("^\\s*\\d+\\.|\\[[^\\]]*]|<[^>]*>|/[^/]*/|\\([^)]*\\)|\\{[^}]*}", "");
                        String text = null;
                        for (String item : sense.split(",")) {
                            item = item.trim().replaceAll(" +", " ");
                            // by part of speech, a translation that WordNet has as a lemma of other parts alone
                            // is dropped, and a cognate takes WordNet's sure sense of the parts; else the
                            // English definition
                            List<Integer> has = wordNetParts(item);
                            boolean fits = !byPart || parts.isEmpty() || has.isEmpty() || has.stream().anyMatch(parts::contains);
                            if (defined == null && byPart)
                                defined = sense(letters, item, parts);
                            if (defined == null && !byPart && definitions.containsKey(item) && !Clue.sharesWord(letters, definitions.get(item)))
                                defined = definitions.get(item);
                            boolean known = fits && !item.isEmpty() && !Clue.sharesWord(letters, item);
                            for (String part : item.split("[ -]"))
                                known &= english.contains(part) && !part.matches(VULGAR) && !(byPart && obscene(part));
                            if (known && (text == null || text.length() + 2 + item.length() <= 40))
                                text = text == null ? item : text + ", " + item;
                        }
                        if (text != null && text.length() <= 40) {
                            gloss = text;
                            examples = shown;
                        }
                    }
                }
                if (gloss == null) gloss = defined;
            }
            if (gloss == null) continue;
            words.put(letters, Character.toUpperCase(gloss.charAt(0)) + gloss.substring(1));
            senses.put(letters, count);
        }
        List<String> order = new ArrayList<String>(words.keySet());
        order.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : senses.get(b) - senses.get(a));
        for (String word : order.subList(Math.min(20000, order.size()), order.size())) words.remove(word);
        return words;
    }

    /** The parts of speech (WordNet's: 0 noun, 1 verb, 2 adj, 3 adv) that FreeDict tags or rules name. */
    static List<Integer> parts(String names) {
        List<Integer> parts = new ArrayList<Integer>();
        for (String name : names.split("[ ,]+")) {
            int p = Arrays.asList("n", "v", "adj", "adv").indexOf(name.replaceAll("^v[ti]$", "v"));
            if (p >= 0 && !parts.contains(p)) parts.add(p);
        }
        return parts;
    }

    /** The parts of speech that the tags of an entry's first line name ("<masc, n, sg>"). */
    static List<Integer> tagged(String entry) {
        return parts(entry.split("\n", 2)[0].replaceAll("^[^<]*<([^>]*)>.*$|^[^<]*$", "$1"));
    }

    /** The parts of speech of which WordNet has an English word as a lemma. */
    static List<Integer> wordNetParts(String english) {
        List<Integer> parts = new ArrayList<Integer>();
        for (int p = 0; p < wordNetSenses.size(); p++)
            if (wordNetSenses.get(p).containsKey(english)) parts.add(p);
        return parts;
    }

    /**
     * Ranks: the words by their counts (of WordNet's tagged senses, of FreeDict's senses), most
     * first, against the English word counts (500, 1000, 2000, 4000, 7000, 10000, 15000, 20000,
     * 30000); 9 beyond them.
     */
    static byte[] ranks(List<String> list, Map<String, Integer> counts) {
        Integer[] order = new Integer[list.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> counts.get(list.get(b)) - counts.get(list.get(a)));
        int[] limits = { 500, 1000, 2000, 4000, 7000, 10000, 15000, 20000, 30000 };
        byte[] ranks = new byte[list.size()];
        for (int place = 0; place < order.length; place++) {
            int rank = 0;
            while (rank < limits.length && place >= limits[rank]) rank++;
            ranks[order[place]] = (byte) rank;
        }
        return ranks;
    }

    /**
     * Writes the built-in English asset from WordNet and a word list (arguments: the WordNet
     * folder, the word list, the output folder), then the French, German and Dutch ones from the
     * word lists and FreeDict dictionaries under /usr/share/dict and /usr/share/dictd.
     */
    public static void main(String[] args) throws IOException {
        String dir = args.length > 2 ? args[2] : "src/main/assets/raw";
        Map<String, Integer> tagged = new HashMap<String, Integer>();
        TreeMap<String, String> english = wordNet(args.length > 0 ? args[0] : "/usr/share/wordnet",
            args.length > 1 ? args[1] : "/usr/share/dict/words", tagged);
        List<String> list = new ArrayList<String>(english.keySet()), definitions = new ArrayList<String>(english.values());
        // a word whose definition is one word of the list is linked from that word's record
        List<List<Integer>> links = new ArrayList<List<Integer>>();
        for (int i = 0; i < list.size(); i++) links.add(new ArrayList<Integer>());
        for (int i = 0; i < list.size(); i++) {
            int word = Collections.binarySearch(list, definitions.get(i).toLowerCase(), english.comparator());
            if (word >= 0 && links.get(word).size() < 254) links.get(word).add(i);
        }
        // a definition of two or more words of the list, of 20 letters at most (the longest a
        // search reads), is a phrase whose record links to the words it defines; in store order
        TreeMap<String, List<Integer>> phrases = new TreeMap<String, List<Integer>>((a, b) ->
            a.replace(" ", "").length() != b.replace(" ", "").length() ? a.replace(" ", "").length() - b.replace(" ", "").length() : a.compareTo(b));
        for (int i = 0; i < list.size(); i++) {
            String phrase = definitions.get(i).toLowerCase();
            if (phrase.matches("[a-z]+( [a-z]+)+") && phrase.replace(" ", "").length() <= 20
                    && Arrays.stream(phrase.split(" ")).allMatch(english::containsKey)) {
                List<Integer> defined = phrases.computeIfAbsent(phrase, k -> new ArrayList<Integer>());
                if (defined.size() < 254) defined.add(i);
            }
        }
        links.addAll(phrases.values());
        List<String> phraseList = new ArrayList<String>(phrases.keySet());
        // ranks: the words by WordNet's tagged sense counts
        byte[] ranks = ranks(list, tagged);
        new java.io.File(dir).mkdirs();
        try (FileOutputStream f = new FileOutputStream(dir + "/en_0_000.zip")) {
            f.write(language("en", list, definitions, phraseList, links, ranks));
        }
        // French, German and Dutch, with their English glosses as clues, in the English records
        Set<String> known = new HashSet<String>();
        for (String word : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "/usr/share/dict/words"), StandardCharsets.UTF_8))
            if (word.equals(word.toLowerCase())) known.add(word);
        String[][] others = { { "fr", "fra", "french" }, { "de", "deu", "ngerman" }, { "nl", "nld", "dutch" } };
        for (String[] other : others) {
            Map<String, Integer> senses = new HashMap<String, Integer>();
            TreeMap<String, String> glossed = freeDict("/usr/share/dictd/freedict-" + other[1] + "-eng",
                "/usr/share/dict/" + other[2], other[0], known, english, senses);
            List<String> words = new ArrayList<String>(glossed.keySet());
            try (FileOutputStream f = new FileOutputStream(dir + "/" + other[0] + "_0_000.zip")) {
                f.write(language(other[0], words, new ArrayList<String>(), ranks(words, senses),
                    placed(words, new ArrayList<String>(glossed.values()), links, list.size())));
            }
        }
        // The crossword-help app (code CH, edition 1) reads its own copies: the same language
        // archive and a shared archive with a variant per record.
        new java.io.File(dir + "/CH").mkdirs();
        for (String lang : new String[] { "en", "fr" })
            java.nio.file.Files.copy(Paths.get(dir, lang + "_0_000.zip"), Paths.get(dir, "CH/" + lang + "_1_000.zip"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        for (String path : new String[] { "/xx_0_000.zip", "/CH/xx_1_000.zip" })
            try (FileOutputStream f = new FileOutputStream(dir + path)) {
                f.write(shared(list, phraseList, path.startsWith("/CH"), links));
            }
    }
}
