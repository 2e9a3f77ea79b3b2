/*
 * Runs word searches against the loaded English dictionary through CrosswordSolver and compares
 * the titles of the returned page, joined by single spaces, with the expected words. The paging
 * test hands the first result back to solveNext to get the page that follows it.
 */
package solver;

import static org.junit.Assert.assertEquals;

import app.dictionary.Dictionary;
import app.dictionary.EnglishAsset;
import app.lists.PuzzleKind;
import app.lists.SavedPuzzle;
import app.lists.SearchCriteria;
import app.lists.SolveResult;
import java.util.ArrayList;
import org.junit.Test;

/** Crossword-help searches on the English dictionary: pattern, anagram and codeword, and paging. */
public class CrosswordSolverTest {

    /**
     * Allows both common and rare words with a limit of 10 and a length filter of 99; only the
     * puzzle kind differs between searches.
     */
    private static SearchCriteria criteria(PuzzleKind kind) {
        SearchCriteria criteria = new SearchCriteria();
        criteria.puzzleType = kind;
        criteria.includeCommon = true;
        criteria.includeRare = true;
        criteria.resultLimit = 10;
        criteria.lengthFilter = 99;
        return criteria;
    }

    private static String titles(SolveResult result) {
        ArrayList<String> titles = new ArrayList<String>();
        for (SavedPuzzle entry : result.page) titles.add(entry.getTitle());
        return String.join(" ", titles);
    }

    /**
     * Each call loads the dictionary and builds its own solver, so no state carries from one
     * search to the next.
     */
    private static String search(PuzzleKind kind, String pattern) throws Exception {
        Dictionary english = EnglishAsset.load();
        return titles(new CrosswordSolver(english, 0, "US").solve(english, pattern, "", 20, criteria(kind)));
    }

    @Test
    public void patternAnagramAndCodewordSearchesFindTheFittingWords() throws Exception {
        assertEquals("cat cot cut", search(PuzzleKind.CROSSWORD, "c?t"));
        assertEquals("act cat", search(PuzzleKind.ANAGRAM, "tac"));
        // digits stand for letters: the first and last letters are the same
        assertEquals("eye", search(PuzzleKind.CODEWORD, "1y1"));
    }

    @Test
    public void aCodewordPatternLongerThanTheLongestWordFindsNothing() throws Exception {
        // Twenty-one pattern characters; an empty page joins to the empty string, which is what is
        // expected.
        assertEquals("", search(PuzzleKind.CODEWORD, "123456789012345678901"));
    }

    @Test
    public void morePagesGoOnWhereTheLastOneStopped() throws Exception {
        Dictionary english = EnglishAsset.load();
        CrosswordSolver solver = new CrosswordSolver(english, 0, "US");
        SearchCriteria criteria = criteria(PuzzleKind.CROSSWORD);
        // Passing 1 where search passes 20 gives a first page holding only cat, so the next page
        // has to resume at cot.
        SolveResult first = solver.solve(english, "c?t", "", 1, criteria);
        assertEquals("cat", titles(first));
        SolveResult next = solver.solveNext("CW", "en", "c?t", "", 1, 0, criteria, first);
        assertEquals("cot", titles(next));
        // The count covers both pages so far: cat on the first and cot on the second make 2.
        assertEquals(2, next.shownCount);
    }
}
