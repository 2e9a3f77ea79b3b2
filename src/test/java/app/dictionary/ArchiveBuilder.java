package app.dictionary;

import app.clues.Clue;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * Run main once to write the built-in English asset (src/main/assets/raw/en_0_000.zip,
 * xx_0_000.zip and the crossword-help app's CH/xx_0_000.zip).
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
        String[] tags = { "w", "m", "c", "u", "d" };
        return zip(new String[] { "0", "w", "m", "c", "u", "d" }, new byte[][] {
            info(lang, 0, tags, new int[] { 2, 1, 6, 3, 4 }), words(list, lang.equals("en"), ranks),
            new ArchiveBuilder().zeros(10).toBytes(), new ArchiveBuilder().i32(0).toBytes(),
            multiWords(0, list, phrases), records(list, definitions, links) });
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
     * their definitions: read back from the asset's word file and clue texts.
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
        assetWords = new ArrayList<String>();
        assetDefinitions = new ArrayList<String>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("src/main/assets/raw/en_0_000.zip"))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                ByteBuffer b = ByteBuffer.wrap(zip.readAllBytes());
                if (e.getName().equals("w")) {
                    b.position(122);
                    for (int j = 1; j <= 20; j++) {
                        int n = b.getInt();
                        for (int k = 0; k < n; k++) assetWords.add(new String(b.array(), b.position() + k * j, j, StandardCharsets.ISO_8859_1));
                        b.position(b.position() + n * j + n * (b.get(0) + 1) + 4);
                    }
                } else if (e.getName().equals("d")) {
                    int n = b.getInt(), rowLength = b.getInt();
                    b.position(24 + n + 4 + rowLength);
                    for (int k = 0; k < assetWords.size(); k++) {
                        byte[] text = new byte[b.get() & 0xFF];
                        b.get(text);
                        assetDefinitions.add(new String(text, StandardCharsets.UTF_8));
                    }
                }
            }
        }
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
            Map<String, String> exceptions = new HashMap<String, String>();
            for (String line : Files.readAllLines(Paths.get(dir, part + ".exc"), StandardCharsets.ISO_8859_1))
                exceptions.putIfAbsent(line.split(" ")[0], line.split(" ")[1]);
            inflections.add(exceptions);
        }
        TreeMap<String, String> words = new TreeMap<String, String>(
            (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
        String[] data = new String[parts.length];
        for (int p = 0; p < parts.length; p++)
            data[p] = new String(Files.readAllBytes(Paths.get(dir, "data." + parts[p])), StandardCharsets.ISO_8859_1);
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
                    String text = data[Integer.parseInt(lemma[1])];
                    int start = Integer.parseInt(lemma[i]);
                    String line = text.substring(start, text.indexOf('\n', start));
                    String gloss = line.substring(line.indexOf(" | ") + 3).split("[;:]")[0].replaceAll(" ?\\([^)]*\\)", "").trim();
                    if (!gloss.isEmpty() && gloss.length() <= 90 && !line.contains(" @i ") && !gloss.contains("\"")
                            && !line.matches(".*;u (06717170|07124340|06718862|07128527) .*") && !gloss.matches(
                                "(?i).*(obscene|vulgar|offensive (term|name|word|slang)|derogatory|disparaging|slur).*")
                            && !Clue.sharesWord(word, gloss)) {
                        words.put(word, Character.toUpperCase(gloss.charAt(0)) + gloss.substring(1));
                        break search;
                    }
                }
            }
        }
        return words;
    }

    /**
     * Writes the built-in English asset from WordNet and a word list (arguments: the WordNet
     * folder, the word list, the output folder).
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
        // ranks: the words by WordNet's tagged sense counts, most used first, against the English
        // word counts (500, 1000, 2000, 4000, 7000, 10000, 15000, 20000, 30000); 9 beyond them
        Integer[] order = new Integer[list.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> tagged.get(list.get(b)) - tagged.get(list.get(a)));
        int[] limits = { 500, 1000, 2000, 4000, 7000, 10000, 15000, 20000, 30000 };
        byte[] ranks = new byte[list.size()];
        for (int place = 0; place < order.length; place++) {
            int rank = 0;
            while (rank < limits.length && place >= limits[rank]) rank++;
            ranks[order[place]] = (byte) rank;
        }
        new java.io.File(dir).mkdirs();
        try (FileOutputStream f = new FileOutputStream(dir + "/en_0_000.zip")) {
            f.write(language("en", list, definitions, phraseList, links, ranks));
        }
        // The crossword-help app (code CH, edition 1) reads its own copies: the same language
        // archive and a shared archive with a variant per record.
        new java.io.File(dir + "/CH").mkdirs();
        java.nio.file.Files.copy(Paths.get(dir, "en_0_000.zip"), Paths.get(dir, "CH/en_1_000.zip"),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        for (String path : new String[] { "/xx_0_000.zip", "/CH/xx_1_000.zip" })
            try (FileOutputStream f = new FileOutputStream(dir + path)) {
                f.write(shared(list, phraseList, path.startsWith("/CH"), links));
            }
    }
}
