/*
 * Supplies Greek to the Dictionary base: a lowercase alphabet and frequency order without accents,
 * capital tables that include tonos and dialytika forms, and an encode that adjusts the last byte
 * of the inherited encoding. charset() names Windows-1253.
 */
package app.keyboard2;

import app.catalog.CategoryChecks;
import app.core.StringIds;

public class GreekLanguage extends Dictionary {
   public GreekLanguage() {
      super();
   }

   private static final String[] sectionNames = {
      "Ετυμολογία",
      "Μεταφράσεις",
      "Προφορά"
   };

   /**
    * Starts from "" so each + concatenates text; without it, char + char would add code points as
    * ints. The (char) casts on char literals change nothing. It holds 24 letters and no
    * final-sigma form.
    */
   private static String  greekAlphabetString =
                       "" + (char) 'α' + (char) 'β' + (char) 'γ' + (char) 'δ' + (char) 'ε' + (char) 'ζ' + (char) 'η' + (char) 'θ' + (char) 'ι' +
                       (char) 'κ' + (char) 'λ' +
                       (char) 'μ' + (char) 'ν' + (char) 'ξ' + (char) 'ο' + (char) 'π' + (char) 'ρ' + (char) 'σ' + (char) 'τ' + (char) 'υ' +
                       (char) 'φ' + (char) 'χ' + (char) 'ψ' + (char) 'ω';

   private static String  greekFrequencyOrder =
         "" + (char) 'α' + (char) 'ο' + (char) 'ε' + (char) 'τ' + (char) 'ι' + (char) 'ν' + (char) 'σ' + (char) 'ρ' +
         (char) 'κ' + (char) 'μ' + (char) 'υ' + (char) 'π' + (char) 'λ' + (char) 'η' + (char) 'ω' + 'γ' + (char) 'δ' + (char) 'φ' +
         (char) 'θ' + (char) 'χ' + (char) 'ζ' + (char) 'β' + (char) 'ξ' + (char) 'ψ';

   @Override
   public String lowerFrequencyOrder() { return greekFrequencyOrder; }

   @Override
   public String getLetters() {
      return    "" + (char) 'Α'  + (char) 'Ο' + (char) 'Σ' + (char) 'Ι'            + (char) 'Ρ' + (char) 'Τ' + (char) 'Ν' + (char) 'Κ' +
                     (char) 'Λ' + (char) 'Π' + 'Μ'             + (char) 'Ά'          + (char) 'Ε'  + (char) 'Ί' + 'Ό' + (char) 'Υ' +
                     (char) 'Γ' + (char) 'Δ' + (char) 'Έ'     + (char) 'Β' + (char) 'Η' + (char) 'Ύ' +
                     (char) 'Φ' + (char) 'Χ' + (char) 'Ζ'        + (char) 'Ή'          + (char) 'Ω' + (char) 'Θ'  + (char) 'Ξ' +
                     (char) 'Ώ'   + (char) 'Ϊ'  + (char) 'Ψ';
   }

   @Override
   public int getNameResId() { return (StringIds.languageGreek); }

   @Override
   public boolean acceptsCategory(int category) {
      return CategoryChecks.isLegacyGroup(category) ||
            category == 1 ||
            category == 33;
   }

   @Override
   public boolean isLayoutChar(char ch) {
      // && binds tighter than ||, giving two inclusive ranges; the split skips the one code point
      // between ρ and σ, and accented lowercase such as ά lies below α, so both return false.
      return (ch >= (char) 'α') && (ch <= (char) 'ρ') || (ch >= (char) 'σ') && (ch <= (char) 'ω');
   }

   @Override
   public String alphabet() { return greekAlphabetString; }

   @Override
   public int getRowCount() { return 3; }

   /*
    * A trailing final sigma byte (0xF2) is replaced by the
    * regular sigma byte (0xF3)
    */
   @Override
   public byte [] encode(String text) {
      byte [] retValue = super.encode(text);
      if (
          (retValue == null) ||
          (retValue.length == 0)
         )
         return retValue;
      // Java bytes are signed, so -14 is 0xF2 and -13 is 0xF3. Only the last byte is checked, and
      // the array from super.encode is changed in place; a null or empty result returns early, so
      // the index never goes negative.
      if (retValue[retValue.length - 1] == -14) retValue[retValue.length - 1] =
                                                        -13;
      return retValue;
   }

   @Override
   public String upperAlphabet() {
      // 33 capitals, each accented form right after its base letter; it holds Ϋ, which the
      // 32-entry getLetters lacks.
      return "" + (char) 'Α' + (char) 'Ά' + (char) 'Β' + (char) 'Γ' + (char) 'Δ' + (char) 'Ε' + (char) 'Έ' + (char) 'Ζ' +
                             (char) 'Η' + (char) 'Ή' + (char) 'Θ' + (char) 'Ι' + (char) 'Ί' +
                             (char) 'Ϊ' + (char) 'Κ' + (char) 'Λ' + (char) 'Μ' + (char) 'Ν' + (char) 'Ξ' + (char) 'Ο' + (char) 'Ό' +
                             (char) 'Π' + (char) 'Ρ' + (char) 'Σ' + (char) 'Τ' + (char) 'Υ' + (char) 'Ύ' + (char) 'Ϋ' +
                             (char) 'Φ' + (char) 'Χ' + (char) 'Ψ' + (char) 'Ω' + (char) 'Ώ';
   }

   @Override
   public int languageId() { return 16; }
   @Override
   public String charset() { return "Windows-1253"; }
   @Override
   public int getScript() { return 3; }
   @Override
   public String getLanguageCode() { return "el"; }
   @Override
   public String getDisplayName() { return "Ελληνικά"; }
}
