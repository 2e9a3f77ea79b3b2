/*
 * Registers the Latin-script Serbian variant: it inherits every letter table from SerbianLatinBase
 * and adds only its name resource, accepted categories (legacy group, 1 or 33), id 24, code "sh"
 * and display name.
 */
package app.keyboard2;

import app.core.StringIds;
import app.catalog.CategoryChecks;

public class SerbianLatinLanguage extends SerbianLatinBase {
   public SerbianLatinLanguage() {
      super();
   }

   @Override
   public int getNameResId() { return (StringIds.languageSerbianLatin); }

   @Override
   public boolean acceptsCategory(int category) {
      return CategoryChecks.isLegacyGroup(category) ||
            category == 1 ||
            category == 33;
   }

   @Override
   public int languageId() { return 24; }
   @Override
   public String getLanguageCode() { return "sh"; }
   @Override
   public String getDisplayName() { return "Srpski"; }
}
