package app.search;

import app.lists.PuzzleController;
import app.lists.SavedPuzzle;
import app.lists.SearchCriteria;

/**
 * Presenter for searching words list.
 */
public interface SearchPresenter extends PuzzleController {
  /**
   * Set the receiver for search results.
   */
  void setListener(WordListCallback listener);

  /**
   * Begin search for given word list.
   */
  void search(String language, String opponentId, SavedPuzzle games, SearchCriteria filters);
}
