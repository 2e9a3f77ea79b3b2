/*
 * Exposes a named data source together with a close call for it.
 */
package app.locale;

public interface DataHandle {

    NamedDataSource getSource();

    void close();
}
