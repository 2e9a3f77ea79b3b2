/*
 * Resolves and creates a named app directory plus a UserCategories sibling under the platform's
 * data or cache path, recording whether storage is available and read-only. The constructor does
 * all the work; the getters only report its results.
 */
package app.locale;

import app.catalog.GameCatalog;

public class StoragePaths {

    private String storagePath;
    private String userCategoriesPath;
    private boolean available;
    private boolean readOnly;

    public StoragePaths(String dirName) {
        StorageService service = PlatformHolder.platform;
        ExternalStorageState externalStorageState = service.getStorageState();
        // Storage state is logged only after more than three launches.
        if (GameCatalog.launchCount > 3) {
            System.out.println(String.format("externalStorageState: %s\n", externalStorageState == ExternalStorageState.READ_ONLY ? "RO" : (externalStorageState == ExternalStorageState.READ_WRITE ? "RW" : "None")));
        }
        String path = null;
        // Dictionaries use the cache path only when the selected app asks for it; a null cache
        // path falls back to the data path.
        if (GameCatalog.getSelectedApp() != null && GameCatalog.getSelectedApp().useCachePathForDictionaries && dirName.equals("Dictionaries")) {
            path = PlatformHolder.platform.getCachePath();
        }
        if (path == null) {
            path = PlatformHolder.platform.getDataPath();
        }
        if (externalStorageState != ExternalStorageState.UNREADABLE) {
            this.available = true;
            this.readOnly = externalStorageState == ExternalStorageState.READ_ONLY;
            // Replaces the provisional true with the creation result, so storagePath stays null
            // when creation fails.
            this.available = FileUtils.ensureAppSubdirectory(path, dirName);
            if (this.available) {
                this.storagePath = path + "/AppFiles/" + dirName;
                // The UserCategories result is ignored; its path is recorded whenever the main
                // directory exists.
                FileUtils.ensureAppSubdirectory(path, "UserCategories");
                this.userCategoriesPath = path + "/AppFiles/UserCategories";
            }
        }
    }

    /**
     * Returns null when there is no cache path or the subdirectory cannot be created.
     */
    public String getCacheSubdirectoryPath(String dirName) {
        String path = PlatformHolder.platform.getCachePath();
        if (path == null || !FileUtils.ensureAppSubdirectory(path, dirName)) {
            return null;
        }
        return path + "/AppFiles/" + dirName;
    }

    public String getStoragePath() {
        return this.storagePath;
    }

    /**
     * Requires available and writable; unreadable storage leaves both flags false.
     */
    public boolean isUsable() {
        return this.available && !this.readOnly;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }
}
