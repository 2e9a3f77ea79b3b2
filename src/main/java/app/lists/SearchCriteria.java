/*
 * Serializable search filter with prefix, contains, suffix, length, regex, category and limit
 * fields; it defaults to CROSSWORD with a limit of 10.
 */
package app.lists;

import app.catalog.GameCatalog;
import java.io.Serializable;

public class SearchCriteria implements Serializable {
   public int lengthFilter;
   public boolean useRegex;
   public String startsWith;
   public String containsText;
   public String endsWith;
   public boolean includeCommon;
   public boolean includeRare;
   public boolean includeProper;
   public boolean includeForeign;
   public boolean excludeUsed;
   public int minLength;
   public int maxLength;
   public int minWords;
   public boolean caseSensitive;
   public PuzzleKind puzzleType;
   public int resultLimit;


   public SearchCriteria() {
      this.puzzleType = PuzzleKind.CROSSWORD;
      this.resultLimit = 10;
   }

   public boolean isRestricted() {
      // Restricted when any of the four include flags is off. When all are on and the selected
      // app's category is 1, any change from excludeUsed true, limit 10, null texts, lengthFilter
      // 99 or regex off also counts.
      boolean restricted = !(this.includeCommon && this.includeRare && this.includeProper && this.includeForeign);
      if(!restricted && GameCatalog.getSelectedApp().categoryId == 1) {
         return !this.excludeUsed || this.resultLimit != 10 || this.endsWith != null || this.containsText != null || this.startsWith != null || this.lengthFilter != 99 || this.useRegex;
      }
      return restricted;
   }

   public boolean isFiltered() {
      // A new object has lengthFilter 0, not 99, so it reports true until lengthFilter is set to
      // 99.
      return this.resultLimit != 10 || this.startsWith != null || this.containsText != null || this.endsWith != null || this.lengthFilter != 99 || this.useRegex;
   }
}
