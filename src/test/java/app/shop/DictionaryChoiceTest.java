package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import dimension.DimensionIds;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryCatalog;
import app.dictionary.DictionaryData;
import app.dictionary.DictionaryInfoStore;
import app.dictionary.DictionaryLoader;
import app.dictionary.DictionaryManager;
import app.dictionary.StorageLocation;
import app.generator.GridBridge;
import app.screen.AdRequestHelper;
import app.screen.TitledInputScreen;
import app.settings.ChoiceList;
import app.settings.SettingsValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Choosing another interface language in the settings has the dictionary chooser load that
 * language's dictionary: one downloaded earlier, one it downloads, or none when the download
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class DictionaryChoiceTest {

    @Test
    public void choosingGermanInTheSettingsLoadsTheDownloadedGermanDictionary() throws Exception {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
        // The English asset under the German name, as a download of the app's German dictionary.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AppFiles/Dictionaries/de_0_000.zip");
        file.getParentFile().mkdirs();
        byte[] download = renamed("src/main/assets/raw/en_0_000.zip", "de");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(download);
        }
        DictionaryData offered = DictionaryCatalog.dataByAppCode.get("UC");
        DictionaryCatalog.dataByAppCode.put("UC", new DictionaryData("UC", new String[] { "en", "de" },
                new int[] { offered.sizes[0], download.length }));
        try {
            AppDriver app = new AppDriver(29, false);

            chooseLanguage(app, "de");

            Dictionary dictionary = awaitDictionary("de");
            assertEquals("de", dictionary.getCollator().getLanguageCode());
            assertSame(dictionary, ((GridBridge) AdRequestHelper.instance.getConfig()).getPuzzle());
            assertEquals("de", DictionaryInfoStore.getInstance().loadChoice().getLangCode());
            assertEquals(StorageLocation.SDCard, DictionaryInfoStore.getInstance().loadChoice().getLocation());
        } finally {
            DictionaryCatalog.dataByAppCode.put("UC", offered);
        }
    }

    /** Opens Settings from the start screen, then App language, and taps the language's cell. */
    private static void chooseLanguage(AppDriver app, String code) {
        app.tap("SettingsClick");
        SettingsPage page = (SettingsPage) ((TitledInputScreen) app.screen()).getContent();
        ArrayList<?> rows = (ArrayList<?>) AppDriver.field(page, SettingsPage.class, "items");
        int row = 0;
        while (!(rows.get(row) instanceof SettingsValue && ((SettingsValue) rows.get(row)).getKey().endsWith("interface.locale")))
            row++;
        app.tapRow(page, row);
        SettingsListView languages = (SettingsListView) ((TitledInputScreen) app.screen()).getContent();
        ChoiceList choices = (ChoiceList) AppDriver.field(languages, SettingsListView.class, "model");
        int choice = 0;
        while (!choices.getItemLabel(choice).equals(LanguageManager.getInstance().lookupString(code)))
            choice++;
        // The languages stand in columns: tap the language's cell.
        int columns = (Integer) AppDriver.field(languages, SettingsListView.class, "columns");
        languages.scrollTo(choice / columns);
        int top = ((int[]) AppDriver.field(languages, ui.list.ScrollList.class, "rowTops"))[choice / columns]
                - (Integer) AppDriver.field(languages, ui.list.ScrollList.class, "scrollOffset");
        app.tapAt(languages.posX + languages.width * (choice % columns * 2 + 1) / (columns * 2),
                languages.posY + top + languages.getRowHeight(choice / columns) / 2);
    }

    /** Starts the US crossword (English loaded) with downloads served from a new folder. */
    private static AppDriver startWithDownloads(File downloads) throws Exception {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
        System.setProperty("downloads.dir", downloads.getPath());
        AppDriver app = new AppDriver(29, false);
        return app;
    }

    @Test
    public void choosingFrenchDownloadsItsDictionaryFromTheDownloads() throws Exception {
        File downloads = java.nio.file.Files.createTempDirectory("downloads").toFile();
        File served = new File(downloads, "Dictionaries/UC/fr_0_000.zip");
        served.getParentFile().mkdirs();
        java.nio.file.Files.write(served.toPath(), renamed("src/main/assets/raw/en_0_000.zip", "fr"));
        AppDriver app = startWithDownloads(downloads);
        chooseLanguage(app, "fr");
        assertSame(awaitDictionary("fr"), ((GridBridge) AdRequestHelper.instance.getConfig()).getPuzzle());
        assertEquals("fr", DictionaryInfoStore.getInstance().loadChoice().getLangCode());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "AppFiles/Dictionaries/fr_0_000.zip").exists());
        app.png("language-downloaded");
    }

    @Test
    public void choosingDutchWithNothingToDownloadSaysTheDownloadFailed() throws Exception {
        AppDriver app = startWithDownloads(java.nio.file.Files.createTempDirectory("downloads").toFile());
        chooseLanguage(app, "nl");
        for (int i = 0; i < 200 && !(AdRequestHelper.instance.getOverlay() instanceof game.offer.OptionPopup); i++) {
            Thread.sleep(25);
            app.frame();
        }
        Object title = AppDriver.field(AdRequestHelper.instance.getOverlay(), game.offer.OptionPopup.class, "titleLabel");
        assertEquals(GlobalContext.platform.getString(DimensionIds.downloadFailed), ((ui.widgets.InfoLabel) title).getText());
        assertEquals("en", DictionaryManager.getInstance().getCurrent().getInfo().getName());
        app.png("language-download-failed");
    }

    /**
     * Waits for the dictionary of the language to be the current one and its load to be over:
     * the loader sets it as current midway, and only its last step, posted to the main thread,
     * hands it to the generator.
     */
    private static Dictionary awaitDictionary(String lang) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            boolean loading = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DictionaryLoader);
            shadowOf(Looper.getMainLooper()).idle();
            Dictionary current = DictionaryManager.getInstance().getCurrent();
            if (!loading && current != null && current.getInfo().getName().equals(lang)) return current;
            Thread.sleep(25);
        }
        throw new AssertionError("no " + lang + " dictionary loaded");
    }

    /**
     * The English archive as another language's: the code of its info entry replaced, and its
     * word file without the foreign-letter flags that only word files of English's rules carry.
     */
    private static byte[] renamed(String archive, String lang) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
                ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // The info entry starts with the code as a string: a 2-byte length, then its letters.
                if (e.getName().equals("0")) System.arraycopy(lang.getBytes("UTF-8"), 0, data, 2, 2);
                // a language with English's rules reads English's flags
                if (e.getName().equals("w") && !app.keyboard2.AppContext.getInstance().getDictionary(lang).getLanguageCode().equals("en"))
                    data = withoutFlags(data);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Word file: 2 flags, 2 x 20 counts of 3 bytes, then per length n, n words, n foreign-letter
     * flags, n ranks, no exceptions.
     */
    private static byte[] withoutFlags(byte[] words) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(words, 0, 122);
        int at = 122;
        for (int length = 1; length <= 20; length++) {
            int n = java.nio.ByteBuffer.wrap(words, at, 4).getInt();
            out.write(words, at, 4 + n * length);
            at += 4 + n * length + n;
            out.write(words, at, n + 4);
            at += n + 4;
        }
        return out.toByteArray();
    }
}
