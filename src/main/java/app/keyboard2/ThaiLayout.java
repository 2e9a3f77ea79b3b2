/*
 * Describes Thai text to the keyboard: letter strings, a combining-mark test over two code point
 * ranges, and a word-break search that steps over those marks. It reports no case variants, no
 * spacing between words, support for input and a charset name, and rejects every category.
 */
package app.keyboard2;

import app.core.StringIds;

public class ThaiLayout extends Dictionary {
  @Override
  public boolean acceptsCategory(int cp) {
    return false;
  }

  @Override
  public String alphabet() {
    return "\u0e01\u0e02\u0e04\u0e07\u0e08\u0e09\u0e0a\u0e0b\u0e0c\u0e0d\u0e14\u0e15\u0e16\u0e17\u0e18\u0e19\u0e1a\u0e1b\u0e1c\u0e1e\u0e1f\u0e21\u0e22\u0e23\u0e24\u0e25\u0e27\u0e28\u0e29\u0e2a\u0e2b\u0e2d\u0e2e\u0e30\u0e32\u0e40\u0e41\u0e42\u0e44";
  }

  @Override
  public String getSecondaryLetters() {
    return "\u0e01\u0e02\u0e04\u0e07\u0e08\u0e0a\u0e0b\u0e14\u0e15\u0e17\u0e19\u0e1a\u0e1b\u0e1c\u0e1e\u0e1f\u0e20\u0e21\u0e22\u0e23\u0e25\u0e27\u0e28\u0e29\u0e2a\u0e2b\u0e2d\u0e30\u0e32\u0e40\u0e41\u0e42\u0e44";
  }

  @Override
  public int getRowCount() {
    return 9;
  }

  @Override
  public String getLetters() {
    return "\u0e23\u0e32\u0e19\u0e2d\u0e40\u0e01\u0e25\u0e21\u0e34\u0e4c\u0e31\u0e35\u0e27\u0e2a\u0e14\u0e15\u0e07\u0e22\u0e49\u0e42\u0e1a\u0e41\u0e17\u0e04\u0e1b\u0e2b\u0e30\u0e48\u0e0b\u0e39\u0e08\u0e1e\u0e0a\u0e1f\u0e44\u0e38\u0e37\u0e02\u0e10\u0e2e\u0e16\u0e47\u0e33\u0e28\u0e4a\u0e1c\u0e20\u0e18\u0e29\u0e1d\u0e43\u0e2c\u0e13\u0e0d";
  }

  @Override
  public int getNameResId() {
    return StringIds.languageThai;
  }

  @Override
  public boolean isLayoutChar(char ch) {
    return ((int) ch >= 0x0E00 && ((int) ch <= 0x0E7F));
  }

  @Override
  public boolean usesWordBreaks() {
    return true;
  }

  /**
   * Returns the nearest index at or left of cursor, down to 1, whose char is not a combining mark.
   * Index 0 is only checked by the right scan. If every char from cursor down to 1 is a mark, it
   * scans right from cursor and returns -1 when nothing is found. For example, cursor 2 on a mark
   * with a base letter at 1 gives 1. The cursor must stay below word.length(), or charAt throws.
   */
  @Override
  public int findWordBreak(String word, int cursor) {
    // Left search.
    for (int i = cursor; i >= 1; i--) {
      char c1 = word.charAt(i);
      if (!this.isCombiningMark(c1))
        return i;
    }
    // Right search.
    for (int i = cursor; i < word.length(); i++) {
      char c1 = word.charAt(i);
      if (!this.isCombiningMark(c1))
        return i;
    }
    return -1;
  }

  @Override
  public boolean hasCaseVariants() {
    return false;
  }

  @Override
  public int languageId() {
    return 33;
  }

  @Override
  public boolean isCombiningMark(int ch) {
    // Both ranges are inclusive int bounds, so a char argument is widened and compared by its code
    // point value.
    if (ch >= 0x0E31 && ch <= 0x0E3E)
      return true;
    if (ch >= 0x0E47 && ch <= 0x0E4E)
      return true;
    return false;
  }

  @Override
  public boolean isSpaced() {
    return false;
  }

  @Override
  public boolean supportsInput() {
    return true;
  }

  @Override
  public String charset() {
    return "ISO-8859-11";
  }

  @Override
  public String getLanguageCode() {
    return "th";
  }

  @Override
  public String getDisplayName() {
    return "ไทย";
  }
}
