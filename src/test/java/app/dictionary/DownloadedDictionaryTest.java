package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.android.resource.AndroidPreferences;
import app.settings.PreferenceManager;
import com.havos.androidutil.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A dictionary chosen from the downloads is read from the dictionary folder at the next start,
 * unless its size is not the catalog's: then it is deleted and the built-in one is read.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedDictionaryTest {

    /** Starts the US crossword with the English download chosen and the given file downloaded. */
    private static File startWithDownload(byte[] download) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The choice as the chooser saves it; the stores stay cached for the whole run.
        if (PreferenceManager.getInstance().getProvider() == null) {
            PreferenceManager.getInstance().setProvider(new AndroidPreferences(application));
        }
        DictionaryInfoStore.getInstance().saveChoice(new LanguageChoice("en", StorageLocation.SDCard));
        // The apps keep their files in app storage.
        File file = new File(application.getFilesDir(), "AppFiles/Dictionaries/en_0_000.zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), download);
        // Another test of this run may have loaded a dictionary already.
        Field current = DictionaryManager.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(DictionaryManager.getInstance(), null);

        Intent intent = new Intent(application, MainActivity.class).putExtra("appId", 29);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The loader sets the current dictionary midway; the test ends once its thread is over
        // and its last step, posted to the main thread, has run.
        boolean loading = true;
        for (int i = 0; i < 400 && (loading || DictionaryManager.getInstance().getCurrent() == null); i++) {
            loading = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DictionaryLoader);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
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
