/*
 * Receives either a screen with a selected item string or a chosen saved puzzle.
 */
package app.lists;

import app.screen.BaseScreen;

public interface SavedPuzzleListener {

   void onItemSelected(BaseScreen screen, String item);

   void onSavedPuzzleSelected(SavedPuzzle puzzle);
}
