package app.lists;

import puzzle.Grid;

/**
 * Notified of grid size changes, resets and new grids; set through PuzzleSession.
 */
public interface PuzzleUpdateListener {

   void onSizeChanged(int size);

   void onReset();

   void onPuzzleChanged(Grid grid);
}
