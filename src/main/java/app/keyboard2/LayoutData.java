package app.keyboard2;

import java.util.ArrayList;

/**
 * One keyboard: its letter keys and symbol keys, each with the key count of every row.
 */
public class LayoutData {
   public String language;
   public ArrayList<Character> chars;
   public int[] rowSizes;
   public ArrayList<Character> altChars;
   public int[] altRowSizes;
   /** Set for layouts that are not plain QWERTY (de, fr). */
   public boolean nonLatin;

   public LayoutData(String language, ArrayList<Character> chars, int[] rowSizes,
         ArrayList<Character> altChars, int[] altRowSizes, boolean nonLatin) {
      this.language = language;
      this.chars = chars;
      this.rowSizes = rowSizes;
      this.altChars = altChars;
      this.altRowSizes = altRowSizes;
      this.nonLatin = nonLatin;
   }

   public ArrayList<Character> getChars() { return chars; }
}
