package app.keyboard2;

import app.catalog.CountryRegistry;

/**
 * Country rules for scoring.
 */
public class LanguageCheck {
   /** North American players score by the alternative table. */
   public static boolean usesAltScoring(int countryId) {
      return CountryRegistry.isNorthAmericanId(countryId);
   }
}
