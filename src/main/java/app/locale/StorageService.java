/*
 * Platform services for opening assets, files, packs and sessions as data sources or handles,
 * reporting storage state and the data and cache paths, and creating translators and line readers.
 */
package app.locale;

import java.io.File;

public interface StorageService {

    DataSource openAsset(String name);

    String getDataPath();

    DataHandle openNamedSession(String possibleHasName, String name);

    StringTable createTranslator(EventListener listener);

    DataSource openFile(File file);

    DataHandle openSession(String name);

    LineReader createLineReader(DataSource src, String encoding);

    ExternalStorageState getStorageState();

    String getCachePath();

    DataHandle openFileSession(File file);

    DataSource openPack(String name, String possibleHash, int version);
}
