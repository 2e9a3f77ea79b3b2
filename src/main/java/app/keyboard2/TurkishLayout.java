package app.keyboard2;

import app.catalog.CategoryChecks;
import app.core.StringIds;

public class TurkishLayout extends Dictionary {
  private static String lowerAlphabet = "abcçdefgğhiıjklmnoöpqrsştuüvwxyz";
  private static String letterOrder = "aeilrnımdktysuzşobğücgçpvhöfjqwx";
  // Used instead of letterOrder in the compact layout.
  private static String shortLetterOrder = "aeilrnmdktysuzobcgvhfjqwx";
  // Windows-1254 codes of the first letters of letterOrder.
  private static byte[] letterCodes = { 97, 101, 105, 108, 114, 110, -3, 109, 100, 107, 116, 121, 115, 117, 122, -2, 111,
  98, -16, -4, 99, 103, -25, 112, 118, 104, -10, 102, 106 };
  /**
   * 29 entries, one per letterCodes entry, holding each value 0 to 28 exactly once. getLetters
   * also has 29 letters.
   */
  private static byte[] letterPositions =
  { 0, 5, 10, 14, 20, 16, 11, 15, 4, 13, 23, 27, 21, 24, 28, 22, 17, 1, 8, 25, 2, 7, 3, 19, 26, 9, 18, 6, 12 };
  private static char[] specialChars = { 'q', 'w', 'x' };

  @Override
  public String lowerFrequencyOrder() {
    // useAscii is inherited and picks the shorter order.
    return useAscii ? shortLetterOrder : letterOrder;
  }

  @Override
  public byte[] byteMap() {
    return letterCodes;
  }

  @Override
  public byte[] ranks() {
    return letterPositions;
  }


  @Override
  public String getLetters() {
    return "AEKRNİLTSMOUYIBDPZÜÇVGŞHCĞFÖJ";
  }

  @Override
  public int languageId() {
    return 14;
  }

  @Override
  public boolean acceptsCategory(int cp) {
    return CategoryChecks.isLegacyGroup(cp) || (cp == 1) || (cp == 33);
  }

  @Override
  public int getNameResId() {
    return StringIds.languageTurkish;
  }

  @Override
  public boolean isLayoutChar(char c) {
    if ((c >= 'a') && (c <= 'z')) return true;
    return "çğıöşü".indexOf(c) != -1;
  }

  @Override
  public char toLowerChar(char c) {
    // A regular I converts to the Turkish dotless ı.
    if (c == "I".charAt(0)) return "ı".charAt(0);
    // Lower case Turkish uppercase İ changes to regular i
    if (c == "İ".charAt(0)) return "i".charAt(0);
    // otherwise use the standard tolower method.
    return Character.toLowerCase(c);
  }

  @Override
  public String toLowerString(String s) {
    char[] letters = s.toCharArray();
    for (int i = 0; i < letters.length; i++)
      letters[i] = this.toLowerChar(letters[i]);
    return new String(letters);
  }

  @Override
  public String alphabet() {
    // The compact layout takes the base class letters instead of the 32-letter Turkish alphabet.
    return useAscii ? super.alphabet() : lowerAlphabet;
  }

  @Override
  public String charset() {
    return "Windows-1254";
  }

  @Override
  public char toUpperChar(char c) {
    // Convert a Turkish lowercase I to uppercase
    if (c == "ı".charAt(0)) return "I".charAt(0);
    // Convert the regular i to Turkish uppercase I
    if (c == "i".charAt(0)) return "İ".charAt(0);
    // otherwise use the standard method of changing case.
    char[] in = new char[] { c };
    // Only the first char is kept, so a letter whose uppercase is longer, like ß to "SS", yields
    // just 'S'.
    return new String(in).toUpperCase().charAt(0);
  }

  @Override
  public String upperCaseText(String s) {
    char[] letters = s.toCharArray();
    for (int i = 0; i < letters.length; i++)
      letters[i] = this.toUpperChar(letters[i]);
    return new String(letters);
  }

  @Override
  public String getLanguageCode() {
    return "tr";
  }

  @Override
  public String getDisplayName() {
    return "Türkçe";
  }

  @Override
  public char[] rareLetters() {
    return specialChars;
  }

  @Override
  public boolean usesSpecialSort() {
    return false;
  }
}
