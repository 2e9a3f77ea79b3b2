/*
 * Builds a Dictionary from the two zip archives on disk once, and caches it with the set of its
 * words. load reads the language archive with step 0 and then the shared archive with step 1,
 * passing each entry to the WordDataReader method its name selects. It then builds the hashes,
 * entries and index, and collects the words of index sections 1 to 20. words() calls load first,
 * so the set is filled before it is returned, and both fields are static, so one load serves every
 * later call.
 */
package app.dictionary;

import app.catalog.GameCatalog;
import app.index.store.IndexLine;
import app.index.store.WordDataReader;
import app.locale.DataSource;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Test helper: the built-in English dictionary read as the loader reads it (the language archive,
 * then the shared one), without the platform that fetches the files.
 */
public class EnglishAsset {
    /**
     * Null until a load has finished; after that, load returns it without reading the archives
     * again.
     */
    private static Dictionary dictionary;
    private static HashSet<String> words = new HashSet<String>();

    public static Dictionary load() throws Exception {
        if (dictionary != null) return dictionary;
        GameCatalog.initCatalog();
        GameCatalog.selectAppById(29);
        Dictionary d = new Dictionary(GameCatalog.getSelectedApp());
        FileInfo info = new FileInfo();
        info.setName("en");
        d.setInfo(info);
        read(d, "src/main/assets/raw/en_0_000.zip", 0);
        // The shared archive is read second, so its entries go into a dictionary that already
        // holds the language archive's data.
        read(d, "src/main/assets/raw/xx_0_000.zip", 1);
        // These three steps run only after both archives are read, so they see the data of both.
        d.getIndexHolder().buildHashes();
        d.initEntries();
        d.getReader().buildIndex(d, d.isTypeOf(1));
        IndexLine[] lines = d.getIndexHolder().getSections();
        // Section i holds words of length i packed back to back with no separator, so row r starts
        // at byte r*i: section 3, row 2 is bytes 6 to 8. ISO-8859-1 turns each byte into one char,
        // so every string has length i.
        for (int i = 1; i <= 20; i++) {
            for (int row = 0; row < lines[i].count; row++) {
                words.add(new String(lines[i].data, row * i, i, "ISO-8859-1"));
            }
        }
        return dictionary = d;
    }

    /** Every word of the dictionary. */
    public static HashSet<String> words() throws Exception {
        load();
        return words;
    }

    private static void read(Dictionary d, String archive, int step) throws Exception {
        WordDataReader reader = new WordDataReader();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // readAllBytes reads only up to the end of the current entry, so each entry gets
                // its own source, even one that the switch then ignores.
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

    /**
     * Wraps the in-memory bytes of one entry as a DataSource.
     */
    private static DataSource source(byte[] data) {
        final ByteArrayInputStream in = new ByteArrayInputStream(data);
        return new DataSource() {
            public int read(byte[] buffer) { return in.read(buffer, 0, buffer.length); }
            public int readChunk(byte[] buffer, int position, int available, int marker, boolean last) {
                // Moves the available unread bytes from position to the front, then fills the rest
                // of the buffer: with a 100-byte buffer, position 80 and 20 available, bytes 80 to
                // 99 move to 0 to 19 and up to 80 new bytes land at 20 onwards. Math.max turns the
                // -1 of an exhausted stream into 0, so the result is never less than available.
                System.arraycopy(buffer, position, buffer, 0, available);
                return available + Math.max(in.read(buffer, available, buffer.length - available), 0);
            }
            public void close() {}
        };
    }
}
