package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.shop.AppDriver;

/**
 * A dictionary chosen from the downloads is read from the dictionary folder at the next start,
 * unless its size is not the catalog's: then it is deleted and the built-in one is read. One whose
 * file is gone and that no built-in file holds is downloaded again from the downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedDictionaryTest {
    private static final DictionaryData OFFERED = DictionaryCatalog.dataByAppCode.get("UC");

    @After
    public void offeredAgain() {
        DictionaryCatalog.dataByAppCode.put("UC", OFFERED);
    }

    /** Starts the US crossword with the language's download chosen (in an earlier run) and the given file downloaded, if any. */
    private static File startWithDownload(String lang, byte[] download) throws Exception {
        AppDriver.start(29, true);
        DictionaryInfoStore.getInstance().saveChoice(new LanguageChoice(lang, StorageLocation.SDCard));
        // The apps keep their files in app storage.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AppFiles/Dictionaries/" + lang + "_0_000.zip");
        file.getParentFile().mkdirs();
        if (download != null) Files.write(file.toPath(), download);
        AppDriver.start(29, true);
        return file;
    }

    private static byte[] asset(String lang) throws Exception {
        return Files.readAllBytes(new File("src/main/assets/raw/" + lang + "_0_000.zip").toPath());
    }

    @Test
    public void aDownloadOfTheCatalogSizeIsKeptAndRead() throws Exception {
        assertTrue(startWithDownload("de", asset("de")).exists());
        assertEquals("de", awaitDictionary("de"));
        assertEquals(StorageLocation.SDCard, DictionaryInfoStore.getInstance().loadChoice().getLocation());
    }

    @Test
    public void aDownloadOfAnotherSizeIsDeletedAndTheBuiltInOneRead() throws Exception {
        byte[] asset = asset("de");
        assertFalse(startWithDownload("de", Arrays.copyOf(asset, asset.length - 100)).exists());
        assertEquals("de", awaitDictionary("de"));
    }

    /**
     * Serves Spanish, which the catalog offers (for this test) and no built-in file holds, from a
     * new downloads folder: the English archive under its code.
     */
    private static void serveSpanish() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("src/main/assets/raw/en_0_000.zip"));
                ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // The info entry starts with the code as a string: a 2-byte length, then its letters.
                if (e.getName().equals("0")) System.arraycopy("es".getBytes("UTF-8"), 0, data, 2, 2);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
        DictionaryCatalog.dataByAppCode.put("UC", new DictionaryData("UC", new String[] { "en", "es" },
                new int[] { OFFERED.sizes[0], bytes.size() }));
        File downloads = Files.createTempDirectory("downloads").toFile();
        System.setProperty("downloads.dir", downloads.getPath());
        File file = new File(downloads, "Dictionaries/UC/es_0_000.zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes.toByteArray());
    }

    /** Lets the app run until its current dictionary is the language's (for ten seconds at most), and returns the current one's language. */
    private static String awaitDictionary(String lang) throws Exception {
        Dictionary current = DictionaryManager.getInstance().getCurrent();
        for (int i = 0; i < 400 && (current == null || !lang.equals(current.getInfo().getName())); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            current = DictionaryManager.getInstance().getCurrent();
        }
        assertNotNull("no dictionary loaded", current);
        return current.getInfo().getName();
    }

    @Test
    public void aDownloadWhoseFileIsGoneIsDownloadedAgain() throws Exception {
        serveSpanish();
        File file = startWithDownload("es", null);
        assertEquals("es", awaitDictionary("es"));
        assertTrue(file.exists());
    }
}
