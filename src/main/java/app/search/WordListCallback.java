package app.search;

import java.util.ArrayList;

import app.lists.DictionaryEntry;

/**
 * Receiver for search results.
 */
public interface WordListCallback {
  /**
   * Called with the entries found by a search.
   */
  void onWordsFound(ArrayList<DictionaryEntry> words);
}
