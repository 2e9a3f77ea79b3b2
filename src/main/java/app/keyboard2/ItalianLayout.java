/*
 * Provides the Italian dictionary: a frequency order of lowercase letters, a keyboard letter
 * string, category filtering and Italian-style joining of name parts.
 */
package app.keyboard2;

import app.catalog.CategoryChecks;
import app.core.StringIds;

public class ItalianLayout extends Dictionary {
  private static final String[] labels = new String[] { "Pronuncia", "Sillabazione", "Traduzione",
  "Etimologia / Derivazione", "Etimologia", "Derivazione" };
  private static final char[] letterOrder =
  new char[] { 'i', 'a', 'e', 'r', 'o', 't', 's', 'n', 'c', 'm', 'l', 'g', 'p', 'd', 'v', 'u', 'b', 'z', 'f', 'h',
  'q', 'k', 'x', 'y', 'w', 'j' };

  @Override
  public char[] frequencyChars() {
    return letterOrder;
  }

  @Override
  public String getLetters() {
    return "AOIERTCLNSPGMDUBFVZHQ";
  }

  @Override
  public boolean acceptsCategory(int cp) {
    return CategoryChecks.isLegacyGroup(cp) || CategoryChecks.isBasicGroup(cp);
  }

  @Override
  public void appendName(StringBuilder buf, String s1, String s2, int phase, boolean isPlural) {
    // Puts s2 before s1 and ignores phase and isPlural. For example, s1 "Rossi" with s2 "Mario"
    // gives "Mario Rossi". A null on either side drops that part and the space.
    if (s2 != null) buf.append(s2);
    if ((s2 != null) && (s1 != null)) buf.append(' ');
    if (s1 != null) buf.append(s1);
  }

  @Override
  public void appendTitled(StringBuilder buf, String s1, String s2) {
    // Joins as s2, then " di ", then s1, so s1 "A" with s2 "B" gives "B di A".
    buf.append(s2);
    buf.append(" di ");
    buf.append(s1);
  }

  @Override
  public int languageId() {
    return 5;
  }

  @Override
  public int getNameResId() {
    return StringIds.languageItalian;
  }

  @Override
  public String getLanguageCode() {
    return "it";
  }

  @Override
  public String getDisplayName() {
    return "Italiano";
  }
}
