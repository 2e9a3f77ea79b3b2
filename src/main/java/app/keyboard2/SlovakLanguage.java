/*
 * Supplies Slovak to the Dictionary base through parallel tables: a 43-letter alphabet, a
 * frequency order over the same letters, an ISO-8859-2 byte map and a rank array, with shorter
 * ASCII variants chosen by the inherited useAscii flag. getLetters, frequencyLimits and
 * rareLetters add the capital set, nine thresholds and the rare letters q and w.
 */
package app.keyboard2;

import app.catalog.CategoryChecks;
import app.core.StringIds;

public class SlovakLanguage extends Dictionary {
   private static final String[] sectionNames = {
      "výslovnost",
      "dělení",
      "předchozí/následující",
      "etymologie",
      "překlady"
   };

   public SlovakLanguage() {
      super();
   }

   static  private String slovakAlphabetString =
      "a" + '\u00E1' + '\u00E4' + "bc" + '\u010D' + "d" + '\u010F' + "e" + '\u00E9' +  "fghi" + '\u00ED' + "jkl" +
            '\u013A' + '\u013E' + "mn" + '\u0148' + "o" + '\u00F3' + '\u00F4' + "pq" + 'r' + '\u0155' + 's' + '\u0161' + 't' + '\u0165' + 'u' + '\u00FA' + "vwxy" + '\u00FD' +
            "z" + '\u017E';

   /**
    * Starts with the String "o", so every following + concatenates instead of adding char codes;
    * it lists the 43 letters of slovakAlphabetString in another order.
    */
   private static String  slovakFrequencyOrder =
         "o" + 'a' + 'e' + 'n' + 'i' + 'r' + 'v' + 't' + 'l' + 's' + 'k' + 'p' + 'd' + 'm' + 'u' + 'c' + 'h' + 'á' + 'z' + 'j' + 'b' +
         'y' + 'í' + 'ý' + 'ú' + (char) 'č' + (char) 'é' + (char) 'š' + (char) 'ť' + (char) 'ž' + 'g' + 'f' + (char) 'ľ' + (char) 'ň' +
         (char) 'ó' + 'x' + (char) 'ô' + 'w' + (char) 'ä' + (char) 'ď' + '\u013A' + '\u0155' + 'q';

   /**
    * 26 ASCII letters; byteMap() and ranks() do not switch with useAscii, so they match only the
    * 43-entry order.
    */
   private static String  slovakAsciiOrder =
                                             "oaenirvtlskpdmuch" + 'z' + 'j' + 'b' + 'y' + 'g' + 'f' + 'x' + 'w' + 'q';

   /* ISO-8859-2 bytes of the letters in frequency order */
   private static byte slovakByteMap [] = {
       'o', 'a', 'e', 'n', 'i', 'r', 'v', 't', 'l', 's', 'k', 'p', 'd', 'm',
       'u', 'c', 'h', -31, 'z', 'j', 'b', 'y', -19, -3,
      -6, -24, -23, -71, -69, -66,
           'g', 'f', -75, -14, -13, 'x',
      -12, 'w', -28, -17, -27,
           -32, 'q'
    };

    /**
     * Entry i is the index of the i-th frequency letter in slovakAlphabetString: 'o' sits at index
     * 23, so entry 0 is 23, and 'a' at index 0 gives entry 1. Reordering either string means
     * rebuilding this table and the byte map.
     */
    private static byte slovakRanks[] = {
       23, 0, 8, 21, 13, 28, 36, 32, 17, 30, 16, 26, 6, 20, 34, 4, 12, 1,
       41, 15, 3, 39, 14, 40, 35, 5, 9, 31, 33, 42, 11, 10, 19, 22, 24, 38,
       25, 37, 2, 7, 18, 29, 27
    };

   @Override
   public String lowerFrequencyOrder() {
      return (useAscii ? slovakAsciiOrder : slovakFrequencyOrder);
   }

   @Override
   public byte[] byteMap() { return slovakByteMap; }
   @Override
   public byte[] ranks() { return slovakRanks; }

   @Override
   public String getLetters() {
      // 38 capitals, five fewer than the alphabet; Q, W and X are among those left out.
      return "" + 'A' + (char) 'K' + 'O' + 'E' + 'R' + 'N' + 'I' + 'L' + 'S' + 'T' + (char) 'V' + (char) 'Á' + (char) 'P' + (char) 'C' + (char) 'B' +
           (char) 'M' + (char) 'D' + (char) 'U' + (char) 'H' + (char) 'Č' + (char) 'Y' + (char) 'Í' +
           (char) 'Š' + (char) 'Z' + (char) 'J' + (char) 'Ý' + (char) 'Ž' +
           (char) 'Ľ' + (char) 'G' + (char) 'É' + (char) 'Ň' + (char) 'F' + (char) 'Ú' + (char) 'Ó' + (char) 'Ô' +
           (char) 'Ť' + (char) 'Ď' + (char) 'Ä';
   }

   /**
    * Nine ascending thresholds, shared as one static array.
    */
   static private int [] frequencyLimits = new int [] {
      500, 1000, 2000, 4500, 7000, 10000, 17000, 24000, 32000
   };

   @Override
   public int [] frequencyLimits() { return frequencyLimits; }

   @Override
   public int getNameResId() { return (StringIds.languageSlovak); }

   @Override
   public boolean acceptsCategory(int category) {
      return CategoryChecks.isLegacyGroup(category) ||
            category == 1 ||
            category == 33;
   }

   @Override
   public boolean usesSpecialSort() { return false; }
   @Override
   public String alphabet() {
      return (useAscii ? super.alphabet() : slovakAlphabetString);
   }

   @Override
   public String fallbackCode() { return null; }

   @Override
   public int languageId() { return 27; }

   @Override
   public String charset() { return "ISO-8859-2"; }
   @Override
   public String getLanguageCode() { return "sk"; }
   @Override
   public String getDisplayName() { return "Slovenčina"; }

   private static char [] extraLetters = new char [] {
      'q', 'w'
   };

   @Override
   public char [] rareLetters() { return extraLetters; }
}
