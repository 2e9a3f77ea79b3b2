/*
 * Supplies German rules to the Dictionary base: frequency tables and an alphabet that switch
 * together on the static umlautMode flag, adjectival name forms, a feminine suffix and uppercasing
 * that special-cases (char) 223. appendName writes the base first and the addon second.
 */
package app.keyboard2;

import app.catalog.CategoryChecks;
import app.core.StringIds;
import java.util.Locale;

public class GermanLanguage extends Dictionary {
   public GermanLanguage() {
         super();
   }

   /**
    * Static, so it is shared by every instance; frequencyChars and alphabet both read it, so their
    * results change together.
    */
   private static boolean umlautMode = false;

   @Override
   public char [] frequencyChars() {
      return (umlautMode ? frequencyOrderUmlaut : frequencyOrder);
   }

   private static char [] frequencyOrder = new char [] {
      'e', 'n', 'r', 's', 't', 'i', 'a', 'l', 'h', 'u', 'g', 'c', 'o',
      'd', 'm', 'b', 'k', 'f', 'p', 'z', 'w', 'v', 'y', 'j', 'x', 'q'
   };

   /**
    * The plain order with (char) 228, 246 and 252 inserted after 'v' and (char) 223 after 'y',
    * giving 30 entries against 26.
    */
   private static char [] frequencyOrderUmlaut = new char [] {
      'e', 'n', 'r', 's', 't', 'i', 'a', 'l', 'h', 'u', 'g', 'c', 'o',
      'd', 'm', 'b', 'k', 'f', 'p', 'z', 'w', 'v', (char) 228, (char) 246, (char) 252,
             'y',
      (char) 223, 'j', 'x', 'q'
   };

   @Override
   public String getLetters() {
      return "EARS" + "NLITHOUCKBMGPDFWZ" +
            (char) 196 + 'V' + (char) 220 + 'Y' +
            (char) 214 + "JX" + (char) 223 + 'Q';
   }

   @Override
   public int getNameResId() { return (StringIds.languageGerman); }
   @Override
   public boolean acceptsCategory(int category) {
      return CategoryChecks.isLegacyGroup(category) ||
            CategoryChecks.isFreeOrBasic(category);
   }
   @Override
   public boolean supportsCompounds() { return true; }

   /* Adds the feminine suffix "-in" when requested */
   @Override
   public String applyFeminine(String base, boolean feminine) {
      if (base == null)
         return base;

      // Example: "Lehrer" with feminine true becomes "Lehrerin"; "Lehrerin" is left as is, and
      // feminine false returns base unchanged.
      return (feminine && (!base.endsWith("in")) ? base + "in" : base);
   }

   @Override
   public void appendName(StringBuilder buffer, String base,
                   String addon, int kind, boolean male) {

   if (base != null) {
      buffer.append(base);

      // An empty base makes charAt(-1) throw. A base ending in a capital, such as "USA", gets no
      // suffix; otherwise "Berlin" becomes "Berliner", or "Berline" for kindTwo.
      if (!Character.isUpperCase(base.charAt(base.length() - 1))) {
         if (kind != ArticleKinds.kindTwo)
            buffer.append("er");
         else
            buffer.append('e');
         }
      }

      if (base != null && addon != null) buffer.append(' ');
      if (addon != null) buffer.append(addon);
   }

   @Override
   public void appendTitled(StringBuilder buffer, String base,
                                                   String addon) {
      // A null addon throws here; for "Film" only base is written and the addon is dropped.
      if (addon.equals("Film"))
         buffer.append(base);
      else
         super.appendTitled(buffer, base, addon);
   }

   @Override
   public String alphabet() {
      return "abcdefghijklmnopqrstuvwxyz" + (umlautMode ? "" + (char) 228 + (char) 246 + (char) 252 + (char) 223 : "");
   }

   @Override
   public int languageId() { return 2; }

   @Override
   public String fallbackCode() { return null; }
   @Override
   public String upperAlphabet() { return "A" + (char) 196 + "BCDEFGHIJKLMNO" + (char) 214 + "PQRS" + (char) 223 + "TU" + (char) 220 + "VWXYZ"; }
   @Override
   public String upperCaseText(String str) {
      // String.toUpperCase turns (char) 223 into two letters, so when that char is present each
      // char goes through toUpperChar instead, keeping the length unchanged.
      if (str.indexOf((char)223) < 0) return (str.toUpperCase(Locale.ROOT));
      char [] array = str.toCharArray();
      for (int i = 0; i < array.length; i++)
         array[i] = toUpperChar(array[i]);
      return new String(array);
   }
   @Override
   public String getLanguageCode() { return "de"; }
   @Override
   public String getDisplayName() { return "Deutsch"; }
}
