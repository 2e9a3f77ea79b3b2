/*
 * A DataSource that also reports a name, as DataHandle.getSource returns.
 */
package app.locale;

public interface NamedDataSource extends DataSource {

    String getName();
}
