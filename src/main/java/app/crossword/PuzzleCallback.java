/*
 * Receives a crossword screen's selection changes, each loaded puzzle with its word and cell, and
 * resets.
 */
package app.crossword;

import app.economy.Refreshable;
import puzzle.Cell;
import puzzle.GridWord;

public interface PuzzleCallback extends Refreshable {

    void onSelectionChanged(int x, int y);

    void onPuzzleLoaded(CrosswordPuzzle puzzle, GridWord word, Cell square);

    void onReset();
}
