package app.lists;

import puzzle.Grid;

/**
 * Notified of generation progress, its start (onGenerationStarted) and new grids; set through
 * PuzzleSession.
 */
public interface PuzzleUpdateListener {

   void onSizeChanged(int size);

   void onGenerationStarted();

   void onPuzzleChanged(Grid grid);
}
