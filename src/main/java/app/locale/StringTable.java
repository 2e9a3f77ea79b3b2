/*
 * Looks up and tests string keys and accepts categorized reports with message, segment and value.
 */
package app.locale;

public interface StringTable {

    void report(int category, String message, String segment, Object value, boolean flag);

    String lookup(String key);

    boolean contains(String key);
}
