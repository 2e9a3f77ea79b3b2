/*
 * Contract for comparing two grid words on a grid and ranking letters.
 */
package app.arrow;

import puzzle.Grid;
import puzzle.GridWord;

public interface Ranker {
    public boolean compare(GridWord w1, GridWord w2, Grid grid);

    public int rankOf(byte ch);

    public int getCount();
}
