/*
 * Maps list indices to language codes: 4 to 8 give de, fr, it, la and es, and every other index,
 * including 3, gives en.
 */
package app.lists;

public class LanguageCodes {

   public static String getLanguageCode(int index) {
      return switch (index) {
         case 4 -> "de";
         case 5 -> "fr";
         case 6 -> "it";
         case 7 -> "la";
         case 8 -> "es";
         default -> "en";
      };
   }

   public static boolean isLanguageIndex(int index) {
      return index >= 3 && index <= 8;
   }
}
