/*
 * Supplies Serbian in Cyrillic script to CyrillicLanguageBase through four parallel tables: the
 * alphabet, a frequency order, a byte map and a rank array, each 40 entries long and ending in the
 * Latin letters i, v and x. ranks ties the frequency order back to alphabet positions, and
 * extraLetters returns a 13-entry subset.
 */
package app.keyboard2;

import app.catalog.CategoryChecks;
import app.core.StringIds;

public class SerbianCyrillicLanguage extends CyrillicLanguageBase {
   @Override
   public String extraLetters() {
      return cyrillicExtraString;
   }

   public SerbianCyrillicLanguage() {
      super();
   }

   @Override
   public String lowerFrequencyOrder() { return cyrillicFrequencyOrder; }
   @Override
   public byte[] byteMap() { return cyrillicByteMap; }
   @Override
   public byte[] ranks() { return cyrillicRanks; }
   @Override
   public String getLetters() {
      return "\u0410\u0418\u0420\u041e\u0415\u041a\u041d\u0422\u041b\u0421\u0412\u0423\u0408\u041c\u041f\u0414\u0411\u0413\u0426\u0427\u0417\u0428\u040a\u0425\u0409\u040f\u0424\u0416\u040b";
   }

   /**
    * Nine ascending thresholds, returned as the same shared array on every call.
    */
   private static int[] frequencyLimits = new int[] {
      500, 1000, 2000, 3000, 4000, 8000, 12000, 18000, 30000
   };

   @Override
   public int [] frequencyLimits() { return frequencyLimits; }

   @Override
   public int getNameResId() { return (StringIds.languageSerbianCyrillic); }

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
      return cyrillicAlphabetString;
   }

   @Override
   public String fallbackCode() { return null; }

   @Override
   public int languageId() { return 23; }
   @Override
   public String getLanguageCode() { return "sr"; }
   @Override
   public String getDisplayName() { return "\u0421\u0440\u043F\u0441\u043A\u0438"; }

   static  private String cyrillicAlphabetString =
      "" + '\u0430' + '\u0431' + '\u0432' + '\u0433' + '\u0434' + '\u0452' +
      '\u0435' + '\u0436' + '\u0437' +
      '\u0438' + '\u0458' + '\u043A' + '\u043B' + '\u043C' + '\u043D' + '\u045A' +
      '\u0459' + '\u043E' +
      '\u043F' + '\u0440' + '\u0441' + '\u0442' + '\u045B' + '\u0443' +
      '\u0444' + '\u0445' + '\u0446' +
      '\u0447' + '\u045F' + '\u0448' + '\u044E' + '\u044F' + '\u044B' + '\u044C' + '\u044D' +
      '\u0439' + '\u0449' + 'i' + 'v' + 'x'
   ;

   static  private String cyrillicExtraString =
      "" + '\u0459' + '\u044e' + '\u044f' + '\u044b' + '\u044c' + '\u044d' + '\u0439' +
      '\u0449' + '\u0443' + '\u0445' + 'i' + 'v' + 'x'
   ;

   /**
    * The same 40 characters as cyrillicAlphabetString, reordered; any edit here must be mirrored
    * in cyrillicByteMap and cyrillicRanks at the same index.
    */
   static  private String cyrillicFrequencyOrder =
            "" + '\u0430' + '\u0438' + '\u0435' +
            '\u043E' + '\u0440' + '\u043D' + '\u0442' + '\u0441' + '\u0432' +
            '\u043A' + '\u043B' + '\u043C' + '\u043F' + '\u0434' + '\u0458' + '\u0437' +
            '\u0433' + '\u0431' + '\u0446' + '\u0447' + '\u045A' + '\u0448' +
            '\u0444' + '\u0459' + '\u0436' + '\u045B' + '\u0452' +
            '\u0443' + '\u0445' + '\u045F' +
            '\u044E' + '\u044F' + '\u044B' + '\u044C' + '\u044D' + '\u0439' + '\u0449' + 'i' + 'v' + 'x'
   ;

   /**
    * Index i holds the byte for the i-th letter of cyrillicFrequencyOrder; Java bytes are signed,
    * so values from 128 up appear negative, while the last three are plain ASCII.
    */
   static private byte cyrillicByteMap [] = {
      -48, -40, -43, -34, -32, -35, -30, -31, -46, -38,
      -37, -36, -33, -44, -8, -41, -45, -47, -26, -25,
      -6, -24, -28, -7, -42, -5, -14, -29, -27, -1,
      -18, -17, -21, -20, -19, -39, -23,
      'i', 'v', 'x'
   };

   static private byte cyrillicRanks[] = {
      0, 9, 6, 17, 19, 14, 21, 20, 2, 11, 12, 13, 18, 4, 10, 8, 3, 1, 26, 27,
      15, 29, 24, 16, 7, 22, 5, 23, 25, 28, 30, 31, 32, 33, 34, 35, 36, 37,
      38, 39
   };
}
