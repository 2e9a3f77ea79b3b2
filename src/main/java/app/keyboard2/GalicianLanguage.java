/*
 * Supplies Galician data to the shared Dictionary base: a 26-letter frequency order, a capital
 * letter set, nine frequency thresholds, the accepted categories and two name builders. appendName
 * puts the addon before the base, while appendTitled joins addon and base with " de ".
 */
package app.keyboard2;

import app.catalog.CategoryChecks;
import app.core.StringIds;

public class GalicianLanguage extends Dictionary {
   public GalicianLanguage() {
      super();
   }

   /**
    * Nine ascending thresholds; frequencyLimits() hands out this same static array, so a write
    * through it affects every instance.
    */
   private static int[] frequencyLimits = new int[] {
      500, 1500, 4000, 7000, 10000, 16000, 24000, 33000, 43000
   };

   @Override
   public String lowerFrequencyOrder() { return "aeriosnctdlmupbxfvghzqkwyj"; }
   @Override
   public String getLetters() { return "AERIOSNCTDLMUPBXFVG\u00d3\u00cd\u00c1H\u00d1ZQ\u00daKWYJ"; }

   @Override
   public int [] frequencyLimits() { return frequencyLimits; }

   @Override
   public int getNameResId() { return (StringIds.languageGalician); }

   @Override
   public boolean acceptsCategory(int category) {
      return CategoryChecks.isLegacyGroup(category) ||
            category == 1 ||
            category == 33;
   }

   @Override
   public void appendName(StringBuilder buffer, String base,
                   String addon, int kind, boolean male) {
      // kind and male are ignored. Example: addon "X" and base "Y" give "X Y"; a null part is
      // skipped along with the space, and when both are null nothing is appended.
      if (addon != null) {
         buffer.append(addon);
      }

      if (addon != null && base != null)
         buffer.append(' ');
      if (base != null)
         buffer.append(base);
   }

   @Override
   public void appendTitled(StringBuilder buffer, String base,
                                                   String addon) {
      // Neither argument is checked; StringBuilder writes a null String as the text null.
      buffer.append(addon);

      buffer.append(" de ");

      buffer.append(base);
   }

   @Override
   public int languageId() { return 51; }
   @Override
   public String getLanguageCode() { return "gl"; }
   @Override
   public String getDisplayName() { return "Galego"; }

   private static char[] rareLetters = new char[] {
      'j', 'k', 'w', 'y'
   };

   @Override
   public char[] rareLetters() { return rareLetters; }
};
