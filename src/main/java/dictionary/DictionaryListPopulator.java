/*
 * For each language code in the selected app's dictionary data, looks for that language's zip in
 * the dictionary folder. Every file found and not already listed is loaded through the dictionary
 * manager and appended to the caller's list, marked as SD-card storage with id 3. A file that
 * cannot be read is reported on standard output and left out, and the loop goes on.
 */
package dictionary;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryCatalog;
import app.dictionary.DictionaryData;
import app.dictionary.DictionaryManager;
import app.dictionary.StorageLocation;
import com.havos.word.dictionary.data.UnreadableFileException;
import app.keyboard2.AppContext;
import app.locale.PlatformHolder;
import app.locale.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Adds a row for each downloaded dictionary of the selected app found in the dictionary folder,
 * unless its language already has a row.
 */
public class DictionaryListPopulator {
    private StoragePaths dictionaryDir;

    public DictionaryListPopulator(StoragePaths dictionaryDir) {
        this.dictionaryDir = dictionaryDir;
    }

    public void populate(ArrayList<Dictionary> rows, DictionaryManager manager) {
        AppInfo appInfo = GameCatalog.getSelectedApp();
        DictionaryData data = DictionaryCatalog.dataByAppCode.get(appInfo.code);
        // With no data for the app's code, or no storage path, the list is left unchanged.
        if (data == null || dictionaryDir.getStoragePath() == null) {
            return;
        }
        for (String langCode : data.langCodes) {
            File file = new File(dictionaryDir.getStoragePath(), Dictionary.buildZipName(appInfo, langCode));
            // A missing file, or a language that already has a row, skips only that code.
            if (!file.exists() || hasRow(rows, langCode)) {
                continue;
            }
            // This keyboard dictionary is handed to the loader and also decides the display name
            // below.
            app.keyboard2.Dictionary language = AppContext.getInstance().getDictionary(langCode);
            try {
                Dictionary dict = manager.loadDictionary(PlatformHolder.platform.openFileSession(file), true, null,
                        language, appInfo);
                dict.setFile(file);
                dict.setStorage(StorageLocation.SDCard);
                dict.setId(3);
                // a language that takes another's rules has its own name
                dict.setDisplayName(language.getLanguageCode().equals(langCode)
                        ? GlobalContext.platform.getString(language.getNameResId())
                        : LanguageManager.getInstance().lookupString(langCode),
                        AppContext.getInstance().getDictionary(GameCatalog.defaultLocale));
                rows.add(dict);
            } catch (UnreadableFileException ex) {
                System.out.println("DictionaryListPopulator: unreadable " + file);
            }
        }
    }

    private boolean hasRow(ArrayList<Dictionary> rows, String langCode) {
        for (Dictionary row : rows) {
            // A row counts only when its id is null and its info's name equals the language code.
            if (row.getId() == null && row.getInfo() != null && row.getInfo().getName().equals(langCode)) {
                return true;
            }
        }
        return false;
    }
}
