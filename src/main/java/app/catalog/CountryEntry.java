/*
 * One country or region record whose languageId is looked up from its language code at
 * construction and whose order comes from a static counter, so sorting by compareTo follows
 * creation sequence.
 */
package app.catalog;

// Represents a registered country with its identifying metadata
public class CountryEntry implements Comparable<CountryEntry> {
  public String code;
  public int id;
  public String name;
  public String nativeName;
  public String language;
  public int languageId;
  private static int nextOrder = 0;
  public int order;

  public CountryEntry(String code, int id, String name, String nativeName, String language) {
    this.code = code;
    this.id = id;
    this.name = name;
    this.nativeName = nativeName;
    this.language = language;
    this.languageId = CountryRegistry.languageId(language);
    // Hidden entries also take a number here, so order values across the public countries list can
    // have gaps.
    this.order = nextOrder++;
  }

  @Override
  public int compareTo(CountryEntry other) {
    return Integer.compare(this.order, other.order);
  }
}
