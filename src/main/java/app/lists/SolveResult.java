package app.lists;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a word search: the words shown now, every word found so far in order, and the scan
 * cursors and shown count that the next page continues from.
 */
public class SolveResult implements Serializable {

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
