package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.crossword.CrosswordGame;
import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.crossword2.CrosswordGridView;
import app.crossword2.CrosswordScreen;
import app.graphics.Label;
import app.economy.CurrencyWallet;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.lists.DictionaryEntry;
import app.lists.SavedPuzzle;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.search.CrosswordHelpView;
import app.search.FilterableThingList;
import dimension.DimensionIds;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import ui.widgets.Button;
import ui.widgets.Component;
import ui.list.ScrollList;

/** The "show matches" panel of a crossword lists the dictionary words that fit the selected word's letters, each kind name clear of its Details button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrosswordMatchesTest {

    private AppDriver app;
    private GridWord word;
    private Cell cell;

    /**
     * From the start's Play, reveals the first letter of the grid's first word (the toolbar's first
     * action, paid and confirmed), then opens the matches (the second action, confirmed for a word
     * still wrong).
     */
    private CrosswordHelpView openMatches() throws Exception {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
        app = new AppDriver(29, false);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        CrosswordScreen view = (CrosswordScreen) app.screen();
        if (AdRequestHelper.instance.getOverlay() != null) app.tapItem(0);

        Grid grid = app.newPuzzle(view);
        CrosswordGame game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");

        CrosswordGridView gridView = view.getClueLayout();
        word = grid.getWords().get(0);
        cell = word.squares[0];
        app.tapCell(gridView, cell);
        assertSame(word, game.getCurrentWord());

        CurrencyWallet.getInstance().setBalance(1000);
        Button[] toolbar = (Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons");
        app.tap(toolbar[0]);
        app.tapItem(0);
        assertTrue(cell.isGivenToUser());
        Button matches = toolbar[1];
        assertEquals(DimensionIds.dimensionIdh0, matches.getCommand());
        app.tap(matches);
        assertSame(AppDriver.field(view, BaseGameView.class, "hintDialog"), AdRequestHelper.instance.getOverlay());
        app.tapItem(0);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof CrosswordHelpView);
        return (CrosswordHelpView) app.screen();
    }

    @SuppressWarnings("unchecked")
    private static List<SavedPuzzle> results(CrosswordHelpView panel) {
        return (List<SavedPuzzle>) AppDriver.field(panel, CrosswordHelpView.class, "results");
    }

    @Test
    public void showMatchesListsTheWordsThatFitTheSelectedSlot() throws Exception {
        CrosswordHelpView panel = openMatches();
        List<String> found = new ArrayList<String>();
        for (SavedPuzzle p : results(panel)) found.add(p.getTitle());
        // Every match has the slot's length and its revealed letter, once; the answer is one of
        // them when it sorts within this first page of matches.
        String answer = word.getWord(false);
        assertTrue(found.toString(), found.contains(answer) || answer.compareTo(found.get(found.size() - 1)) > 0);
        for (String match : found) assertTrue(match, match.length() == word.squares.length && match.charAt(0) == cell.getLetter());
        assertEquals(found.toString(), new java.util.HashSet<String>(found).size(), found.size());
        assertKindNamesEndBeforeTheirButtons(panel);
        app.png("crossword-matches");
    }

    /** A match's Details lists the word's own entry first (the phrases holding it follow); its flag shows the answer. */
    @Test
    public void aMatchsDetailsShowItsDictionaryEntry() throws Exception {
        CrosswordHelpView panel = openMatches();
        String first = results(panel).get(0).getTitle();
        ScrollList list = (ScrollList) AppDriver.field(panel, CrosswordHelpView.class, "wordList");
        Component details = (Component) AppDriver.field(panel, CrosswordHelpView.class, "rowButton");
        app.tapAt(details.posX + details.width / 2, list.posY + (Integer) AppDriver.field(panel, CrosswordHelpView.class, "rowHeight") / 2);
        FilterableThingList page = (FilterableThingList) app.screen();
        @SuppressWarnings("unchecked")
        ArrayList<DictionaryEntry> entries = (ArrayList<DictionaryEntry>) AppDriver.field(page, FilterableThingList.class, "items");
        assertEquals(first, entries.get(0).getName());
        // the shared flag button stands where the last row drew it
        ScrollList table = (ScrollList) AppDriver.field(page, FilterableThingList.class, "table");
        Component flag = (Component) AppDriver.field(table, app.lists.WordListView.class, "flagButton");
        int[] tops = (int[]) AppDriver.field(table, ScrollList.class, "rowTops");
        app.tapAt(flag.posX + flag.width / 2, flag.posY + flag.height / 2 - tops[tops.length - 2]);
        assertTrue(String.valueOf(app.screen()), app.screen() == page);
        assertEquals(first, entries.get(0).getHint());
        app.png("crossword-matches-details");
    }

    /** Each match's kind name ("Word") ends before its row's Details button: the panel has the dictionary's kind names. */
    static void assertKindNamesEndBeforeTheirButtons(BaseScreen panel) {
        Object list = AppDriver.field(panel, CrosswordHelpView.class, "wordList");
        Label text = (Label) AppDriver.field(panel, CrosswordHelpView.class, "textLabel");
        text.setTextSize((Integer) AppDriver.field(panel, CrosswordHelpView.class, "textHeight"));
        int x = (Integer) AppDriver.field(list, list.getClass(), "subtitleX"), button = (Integer) AppDriver.field(list, list.getClass(), "buttonX");
        for (SavedPuzzle p : (List<SavedPuzzle>) AppDriver.field(panel, CrosswordHelpView.class, "results"))
            assertTrue(p.getLocation(), x + text.measureWidth(p.getLocation()) < button);
    }
}
