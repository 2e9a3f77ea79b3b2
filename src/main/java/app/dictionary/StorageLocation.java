/*
 * Where a dictionary lives; Dictionary stores one through setStorage and getStorage.
 */
package app.dictionary;

public enum StorageLocation {
    BuiltIn, SDCard, Remote
}
