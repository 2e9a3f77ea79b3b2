/*
 * Operations a screen sends to the puzzle engine: new puzzles, setting changes, plain and advanced
 * searches, saves and added words. Save storage is inherited from SaveStore. setCallbacks sets the
 * GameCallbacks receiver.
 */
package app.lists;

import app.economy.SaveStore;

public interface PuzzleController extends SaveStore {

   void onNewPuzzle(String key, String name, int first, int second, String extra);

   void onSettingsChanged(String key, String value);

   void onSearch(String userId, String query, int mode, String locale, String language, int minLength, int maxLength, SearchCriteria criteria);

   void setCallbacks(GameCallbacks callbacks);

   void onAdvancedSearch(String userId, String query, int mode, String locale, String language, int minLength, int maxLength, SearchCriteria criteria, SolveResult result);

   void onPuzzleSaved(String userId, String title, boolean isPrimary, String locale, String languageName, String language);

   void onWordAdded(String userId, String word);
}
