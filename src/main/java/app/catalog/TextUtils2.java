/*
 * Static text helpers for the catalog screens: capitalization by the current locale's dictionary,
 * zero padding, lookup of numbered platform strings, substitution into templates, and splitting a
 * label into two halves.
 */
package app.catalog;

import app.core.GlobalContext;
import app.core.StringIds;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;

public class TextUtils2 {

  /**
   * The string must be non-empty; only its first character is upper-cased, by the dictionary of
   * GameCatalog.defaultLocale.
   */
  public static String capitalize(String string) {
    Dictionary lang = AppContext.getInstance().getDictionary(GameCatalog.defaultLocale);
    char firstLetter = string.charAt(0);
    return lang.toUpperChar(firstLetter) + string.substring(1);
  }

  /**
   * Adds one zero for each extra power of ten that still fits below 10^maxDigits. Example: 7 with
   * 3 digits: 70 and 700 are below 1000, which gives 007. Zero is scaled as if it were 1, so it
   * gives 000.
   */
  public static String padNumber(int number, int maxDigits) {
    StringBuilder strBld = new StringBuilder();
    int base = 10;
    int nexp = (int) Math.pow(base, maxDigits);
    for (int scaled = (number == 0 ? 1 : number) * base; scaled < nexp; scaled *= base) {
      strBld.append('0');
    }
    strBld.append(number);
    return strBld.toString();
  }

  /**
   * Zero has its own id; other values map to 2 + 2i, so i = 3 reads string id 8.
   */
  public static String getStringById(int i) {
    if (i == 0) {
      return GlobalContext.platform.getString(StringIds.stringIda);
    } else {
      return GlobalContext.platform.getString(2 + i * 2);
    }
  }

  /**
   * Replaces every 123 placeholder in template id with the text for arg, wrapped in bold tags when
   * hint is set.
   */
  public static String formatWithHighlight(int id, int arg, boolean hint) {
    String num_text = getStringById(arg);
    if (hint) {
      num_text = "<B>" + num_text + "</B>";
    }
    return GlobalContext.platform.getString(id).replace("123", num_text);
  }

  /**
   * In verbose mode, text with two or more spaces is split at every space. Otherwise it picks the
   * space or hyphen that leaves the two sides most nearly equal, counting a space as taking one
   * character from the left side, and drops that separator. Example: ab cd gives |2 - 1 - 2| = 1
   * at the space, so the result is ab and cd. The text needs at least one space or hyphen, and
   * ties keep the earliest position because the comparison is strict.
   */
  public static String[] splitLabel(String str) {
    int bestWordIndex = -1;
    int diff = str.length();
    if (AppState.isVerbose && str.contains(" ")) {
      int first = str.indexOf(" ");
      int last = str.lastIndexOf(" ");
      if (first != last) {
        return str.split(" ");
      }
    }

    int endOffset = 1;
    for (int i = 0; i < str.length(); i++) {
      char chh = str.charAt(i);
      if (chh == ' ' || chh == '-') {
        int diff1 = Math.abs(i - (chh == '-' ? 0 : endOffset) - (str.length() - i - endOffset));
        if (diff1 < diff) {
          diff = diff1;
          bestWordIndex = i;
        }
      }
    }
    String head = str.substring(0, bestWordIndex);
    String tail = str.substring(bestWordIndex + 1);
    return new String[] { head, tail };
  }
}
