package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.shop.AppDriver;

/**
 * A dictionary chosen from the downloads is read from the dictionary folder at the next start,
 * unless its size is not the catalog's: then it is deleted and the built-in one is read.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedDictionaryTest {

    /** Starts the US crossword with the English download chosen (in an earlier run) and the given file downloaded. */
    private static File startWithDownload(byte[] download) throws Exception {
        AppDriver.start(29, true);
        DictionaryInfoStore.getInstance().saveChoice(new LanguageChoice("en", StorageLocation.SDCard));
        // The apps keep their files in app storage.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AppFiles/Dictionaries/en_0_000.zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), download);
        AppDriver.start(29, true);
        assertNotNull("no dictionary loaded", DictionaryManager.getInstance().getCurrent());
        assertEquals("en", DictionaryManager.getInstance().getCurrent().getInfo().getName());
        return file;
    }

    private static byte[] asset() throws Exception {
        return Files.readAllBytes(new File("src/main/assets/raw/en_0_000.zip").toPath());
    }

    @Test
    public void aDownloadOfTheCatalogSizeIsKeptAndRead() throws Exception {
        assertTrue(startWithDownload(asset()).exists());
    }

    @Test
    public void aDownloadOfAnotherSizeIsDeletedAndTheBuiltInOneRead() throws Exception {
        byte[] asset = asset();
        assertFalse(startWithDownload(Arrays.copyOf(asset, asset.length - 100)).exists());
    }
}
