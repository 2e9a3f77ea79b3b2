package app.loader;

import app.generator.GridBridge;
import app.lists.BasePuzzleScreen;

/**
 * The word store side of a puzzle view: loads the word data the view's generator lacks, then
 * lets the view go on.
 */
public interface PuzzleLoader {

   void load(BasePuzzleScreen view, GridBridge bridge);
}
