/*
 * Categories a search can use; the constants carry no data of their own.
 */
package app.lists;

public enum SearchCategory {
   STANDARD,
   PEOPLE,
   PLACES,
   RARE,
   SELECTED_LANGUAGE,
   SELECTED_PROFESSION,
   SELECTED_NATIONALITY,
   SELECTED_PLACE_TYPE,
   STANDARD_RANK,
   WORD_SEARCH_MODE,
   PATTERN,
   EXTRA_CRITERIA,
   OTHER;
}
