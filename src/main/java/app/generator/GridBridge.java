/*
 * Routes puzzle-list, search, answer-lookup and save requests to a dictionary and a solver, then
 * hands each result to a callback. Every request finds its dictionary the same way: the instance's
 * puzzle if one was set, otherwise the shared static map under the key text + "-" + mode, so text
 * "a" with mode "b" reads key "a-b". Results go to the GameCallbacks given to setCallbacks and
 * found words to the WordListCallback given to setListener, so each must be set before its
 * requests arrive.
 */
package app.generator;

import app.clues.Clue;
import app.core.GlobalContext;
import app.core.Platform;
import app.dictionary.Dictionary;
import app.lists.GameCallbacks;
import app.lists.PuzzleList;
import app.lists.SavedPuzzle;
import app.lists.SearchCriteria;
import app.lists.SolveResult;
import app.lists.SolverChange;
import app.search.SearchPresenter;
import app.search.WordListCallback;
import game.storage.GameStorage;
import game.storage.GameStorageManager;
import solver.CrosswordSolver;

import java.util.HashMap;
import java.util.Iterator;

public class GridBridge extends GameStorage implements SearchPresenter {
	/**
	 * Static, so shared by every instance; consulted only while puzzle is null.
	 */
	protected static HashMap<String, Dictionary> puzzles;
	/**
	 * Solver cached by sessionFor; it is used only while puzzle is set.
	 */
	private CrosswordSolver session;
	private GameCallbacks callback;
	private WordListCallback listener;
	protected Dictionary puzzle;

	public GridBridge(GameStorageManager storage) {
		super(storage);
	}

	/**
	 * Letter sets are disabled exactly when isCacheEnabled returns true, which this class never
	 * does, though subclasses may override it.
	 */
	private CrosswordSolver newSession(Dictionary dict, int type, String language) { 
		CrosswordSolver solver = new CrosswordSolver(dict, type, language);
		solver.setLetterSetDisabled(isCacheEnabled());
		return solver;
	}

	@Override
	public void onNewPuzzle(String mode, String text, int type, int code, String param) { 
		// A null change means the clue had no label, and then the callback is not called.
		SolverChange result = lookupAnswer(mode, text, type, param);
		if(result==null) { 
			return;
		}
		callback.onSolverChanged(result);
	}

	@Override
	public void onSettingsChanged(String ctx, String id) {
		PuzzleList info = buildInfo(ctx, id);
		callback.onWordListReady(info);
	}

	protected boolean isCacheEnabled() { 
		return false;
	}
	
	public Dictionary getPuzzle() {
		return puzzle;
	}

	public SolveResult prepareFetch(String mode, String text, int code, String seed, String mirror, int paging, int index, SearchCriteria criteria) {
		Dictionary dict = puzzle;
		if(dict==null) {
			dict = puzzles.get(text + "-" + mode);
		}
		
		CrosswordSolver solver = sessionFor(dict, code, mode);
		return solver.solve(dict, seed, mirror, paging, criteria);
	}

	public SolveResult prepareUpdate(String mode, String text, int code, String token, String mirror, int paging, int index, SearchCriteria criteria, SolveResult result) {
		Dictionary dict = puzzle;
		if(dict==null) {
			dict = puzzles.get(text + "-" + mode);
		}

		// On App Engine each saved result gets the dictionary's collator before solveNext
		// continues from those results.
		if(GlobalContext.platform.getPlatform()==Platform.APP_ENGINE) {
			app.keyboard2.Dictionary collator = dict.getCollator();
			Iterator<SavedPuzzle> iterator = result.results.iterator();
			while(iterator.hasNext()) {
				iterator.next().dictionary = collator;
			}
		}
		CrosswordSolver solver = sessionFor(dict, code, mode);
		return solver.solveNext(mode, text, token, mirror, paging, index, criteria, result);
	}

	public PuzzleList buildInfo(String mode, String text) {
		Dictionary dict = puzzle;
		if(dict==null) {
			dict = puzzles.get(text + "-" + mode);
		}

		PuzzleList info = new PuzzleList();
		info.title = text;
		info.setPuzzles(dict.getSecondaryEntries());
		info.setSortedPuzzles(dict.getPrimaryEntries());
		info.setWords(dict.getTypeNames(), dict.getTypeIds());
		return info;
	}

	public String[] getLabels(String mode, String text) {
		Dictionary dict = puzzle;
		if(dict==null) {
			dict = puzzles.get(text + "-" + mode);
		}

		// index 0 stays empty, labels are stored at 1..5
		String[] list = new String[6];
		// Asks getWordName for 1 through 5, so list[n] holds the name for n.
		for(int n=1;n<=5;n++) {
			list[n] = dict.getWordName(n);
		}
		return list;
	}

	public SolverChange lookupAnswer(String mode, String text, int type, String code) {
		Dictionary dict = puzzle;
		if(dict==null) {
			dict = puzzles.get(text + "-" + mode);
		}

		// The record is chosen by type; buildLabel with false gives the answer text, and a null
		// label ends the lookup with no change.
		Clue clue = dict.getReader().getRecord(dict, type);
		String answer = clue.buildLabel(dict, false);
		if(answer==null) {
			return null;
		}
		return new SolverChange(clue.getName(), answer, true);
	}

	protected CrosswordSolver sessionFor(Dictionary dict, int type, String language) {
		// Without a fixed puzzle the dictionary can differ per request, so a fresh solver is built
		// on every call and nothing is cached.
		if(puzzle==null) {
			return newSession(dict, type, language);
		}

		// reuse the cached solver while it still works on the same dictionary
		CrosswordSolver solver = this.session;
		// Identity comparison: any other Dictionary object, even an equal one, replaces the cached
		// session.
		if(solver==null || solver.getContext()!=dict) {
			this.session = newSession(dict, type, language);
		}
		return this.session;
	}

	public void setPuzzle(Dictionary dict) {
		puzzle = dict;
	}

	@Override
	public void onSearch(String mode, String text, int type, String code, String param, int length, int limit, SearchCriteria criteria) {
		// Arguments shift position here: type becomes the solver code, code the seed, param the
		// mirror, length the paging value and limit the index.
		SolveResult result = prepareFetch(mode, text, type, code, param, length, limit, criteria);
		callback.onPuzzleLoaded(result);
	}

	@Override
	public void setCallbacks(GameCallbacks callback) {
		this.callback = callback;
	}

	@Override
	public void onAdvancedSearch(String mode, String text, int type, String code, String param, int code2, int value, SearchCriteria criteria, SolveResult result) {
		// Same shift as onSearch, with the earlier result passed on so the solver can continue
		// from it.
		SolveResult result2 = prepareUpdate(mode, text, type, code, param, code2, value, criteria, result);
		callback.onPuzzleUpdated(result2);
	}

	@Override
	public void onPuzzleSaved(String mode, String source, boolean visible, String title, String code, String param) {
		Dictionary dict = puzzle;
		// Saving goes ahead when either source of dictionaries exists; the map key here is built
		// from title, not text.
		if(dict!=null || puzzles!=null) { 
			if(dict==null) {
				dict = puzzles.get(title + "-" + mode);
			}
			// The save runs on its own thread and reports through the callback held at this
			// moment.
			new SaveThread(dict, source, visible, title, code, param, callback).start();
		}
	}

	@Override
	public void setListener(WordListCallback listener) {
		this.listener = listener;
	}

	/**
	 * Hands the listener the dictionary entries behind one found word: its id is the word's
	 * column and its kind, the entry level, its row.
	 */
	@Override
	public void search(String mode, String text, SavedPuzzle word, SearchCriteria criteria) {
		Dictionary dict = puzzle;
		if(dict==null) {
			dict = puzzles.get(text + "-" + mode);
		}
		listener.onWordsFound(dict.getReader().collectEntries(dict, word.getColumns(), word.getRows(), false, criteria));
	}

	@Override
	public void onWordAdded(String mode, String text) {
		String[] list = getLabels(mode, text);
		callback.onWordsFound(list);
	}
}
