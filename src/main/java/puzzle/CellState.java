/*
 * The kinds of grid square: Cell sets CLUE, BLACK or EMPTY as words are attached, detached or
 * cleared.
 */
package puzzle;

public enum CellState {

	BLACK, EMPTY, EDGE, LETTER, CLUE;
}
