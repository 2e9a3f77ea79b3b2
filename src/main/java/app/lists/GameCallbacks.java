/*
 * Callback set that a PuzzleController reports to; BasePuzzleScreen registers itself through
 * setCallbacks.
 */
package app.lists;

public interface GameCallbacks {

   void onNameEntered(String name);

   void onWordListReady(PuzzleList list);

   void onPuzzleLoaded(SolveResult result);

   void onWordsFound(String[] words);

   void onPuzzleUpdated(SolveResult result);

   void onSolverChanged(SolverChange info);
}
