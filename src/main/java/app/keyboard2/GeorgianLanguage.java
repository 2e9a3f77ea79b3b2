/*
 * Describes Georgian for the Dictionary base: a script without case variants that accepts no
 * category at all, with layout membership decided by code-point ranges rather than by the
 * getLetters table.
 */
package app.keyboard2;

import app.core.StringIds;

public class GeorgianLanguage extends Dictionary {
   @Override
   public String getLetters() {
      return "\u10d8\u10d0\u10d4\u10e0\u10dc\u10dd\u10da\u10e1\u10db\u10e3\u10d5\u10d9\u10e2\u10d1\u10d3\u10d7\u10d2\u10ee\u10de\u10e4\u10d6\u10e8\u10e5\u10ef\u10e9\u10ea\u10e6\u10ec\u10e7\u10f0\u10eb\u10ed\u10df";
   }

   @Override
   public int getNameResId() { return (StringIds.languageGeorgian); }

   @Override
   public boolean hasCaseVariants() { return false; }

   @Override
   public boolean acceptsCategory(int category) { return false; }
   @Override
   public boolean isLayoutChar(char ch) {
      /* Georgian and Georgian Supplement blocks */
      return (ch >= '\u10A0' && ch <= '\u10FF') ||
             (ch >= '\u2D00' && ch <= '\u2D2F');
   }

   @Override
   public int getRowCount() { return 12; }
   @Override
   public int languageId() { return 44; }
   @Override
   public String getLanguageCode() { return "ka"; }
   @Override
   public String getDisplayName() { return "ქართული"; }
}
