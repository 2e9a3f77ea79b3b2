/*
 * Refresh callback taking two flags; BasePuzzleScreen autosaves when it fires.
 */
package app.lists;

public interface RefreshListener {

   void onRefresh(boolean first, boolean second);
}
