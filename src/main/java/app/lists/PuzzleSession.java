/*
 * PuzzleController that also accepts a PuzzleUpdateListener for update notifications.
 */
package app.lists;

public interface PuzzleSession extends PuzzleController {

   void setUpdateListener(PuzzleUpdateListener listener);
}
