package app.lists;

import puzzle.Grid;

/**
 * Notified of generation progress, its start (onReset2) and new grids; set through PuzzleSession.
 */
public interface PuzzleUpdateListener {

   void onSizeChanged(int size);

   void onReset2();

   void onPuzzleChanged(Grid grid);
}
