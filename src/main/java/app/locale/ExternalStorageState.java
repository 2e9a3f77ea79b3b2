/*
 * Storage access levels; StoragePaths treats READ_ONLY as read-only and UNREADABLE as unavailable.
 */
package app.locale;

public enum ExternalStorageState {
    READ_WRITE,
    READ_ONLY,
    UNREADABLE
}
