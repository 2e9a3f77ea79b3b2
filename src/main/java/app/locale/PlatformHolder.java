/*
 * Holds the process-wide StorageService, which must be assigned before any StoragePaths is
 * constructed.
 */
package app.locale;

public class PlatformHolder {
    public static StorageService platform;
}
