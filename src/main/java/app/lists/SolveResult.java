package app.lists;

import java.util.ArrayList;

/**
 * One page of a word search: the entries shown now, all entries found so far, the scan positions
 * to resume from for more, and how many of the found entries have been shown.
 */
public class SolveResult {
   public ArrayList<SavedPuzzle> page;
   public ArrayList<SavedPuzzle> results;
   public ArrayList<Coordinate> cursors;
   public int shownCount;

   public SolveResult(ArrayList<SavedPuzzle> page, ArrayList<SavedPuzzle> results, ArrayList<Coordinate> cursors, int shownCount) {
      this.page = page;
      this.results = results;
      this.cursors = cursors;
      this.shownCount = shownCount;
   }
}
