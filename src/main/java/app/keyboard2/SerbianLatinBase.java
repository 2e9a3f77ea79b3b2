/*
 * Shared base for Latin-script Serbian: it holds the letter tables and, on the inherited useAscii
 * flag, switches between a 31-letter alphabet and frequency order and their plain-ASCII
 * counterparts.
 */
package app.keyboard2;

abstract class SerbianLatinBase extends Dictionary {
   private static String  latinAlphabetString =
      "abc" + '\u010D' + '\u0107' + "d" + '\u0111' + "efghijkl" +
              'm' + 'n' + 'o' + 'p' + 'q' + 'r' + 's' + '\u0161' + 't' +
      'u' + 'v' + 'w' + 'x' + 'y' + 'z' + '\u017E'
   ;

   private static String  latinFrequencyOrder            = "aionetrsjlkpvumd" + 'z' + 'b' + 'g' + '\u010D' + 'c' + '\u0161' +
                                                           '\u017E' + 'h' + '\u0107' + 'f' + '\u0111' + 'w' + 'q' + 'y' + 'x';
   /**
    * 26 ASCII letters only; byteMap() and ranks() still return the 31-entry tables, which line up
    * with latinFrequencyOrder and not with this string.
    */
   private static String  latinFrequencyOrderAscii       = "aionetrsjlkpvum" +  "dzbgch" + 'f' + 'w' + 'q' + 'y' + 'x';

   /* ISO-8859-2 bytes of the letters in frequency order */
   private static byte latinByteMap [] = {
       'a', 'i', 'o', 'n', 'e', 't', 'r', 's', 'j', 'l', 'k', 'p', 'v', 'u',
       'm', 'd', 'z', 'b', 'g', -24, 'c', -71, -66, 'h', -26, 'f',
       -16, 'w', 'q', 'y', 'x'
    };

    /**
     * Entry i is the index in latinAlphabetString of the i-th letter of latinFrequencyOrder; for
     * example 'o' is third in the order and sits at index 17, so entry 2 is 17.
     */
    private static byte latinRanks[] = {
       0, 11, 17, 16, 7, 23, 20, 21, 12, 14, 13, 18, 25, 24, 15, 5, 29, 1,
       9, 3, 2, 22, 30, 10, 4, 8, 6, 26, 19, 28, 27
    };

   @Override
   public String lowerFrequencyOrder() {
      return (useAscii ? latinFrequencyOrderAscii : latinFrequencyOrder);
   }

   @Override
   public byte[] byteMap() { return latinByteMap; }
   @Override
   public byte[] ranks() { return latinRanks; }

   @Override
   public String getLetters() {
      // 26 capitals, with none of Q, W, X or Y, the letters that rareLetters() returns.
      return "AIROEKNLTJSVUPMDBCGZ" + (char) '\u010C' +
      (char) '\u0160'+ (char) '\u017D'+ 'H' + 'F'  + (char) '\u0106';
   }

   @Override
   public boolean usesSpecialSort() { return false;    }

   @Override
   public String alphabet() {
      return (useAscii ? super.alphabet() : latinAlphabetString);
   }

   @Override
   public String charset() { return "ISO-8859-2"; }
   @Override
   public String fallbackCode() { return null; }
   private static char [] extraLetters = new char [] {
      'q', 'w', 'x', 'y'
   };

   @Override
   public char [] rareLetters() { return extraLetters; }
}
