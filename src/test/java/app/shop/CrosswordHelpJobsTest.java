/*
 * Drives the crossword-help app through an AppDriver under Robolectric. Before each test it writes
 * preferences that skip the what's-new page and the consent prompt, taps Play by position and
 * focuses the pattern input. Tests then type by tapping computed keypad key centres and call
 * settle() so matches can arrive. Finally they read the view's private fields (results, total,
 * wordList, the inputs) by reflection to check what is listed, its count, layout on rotation,
 * dictionary filters and locale, saving a screenshot on the way.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.graphics.Label;
import app.keyboard2.AppContext;
import app.lists.SavedPuzzle;
import app.search.CrosswordHelpView;
import app.screen.AdRequestHelper;
import app.screen.TitledInputScreen;
import app.settings.SettingsValue;
import keyboard.KeypadView;
import ui.list.ScrollList;
import ui.widgets.Component;
import ui.widgets.TextInputWidget;

/**
 * The crossword-help app (id 1) at the phone size, from its start screen's Play, typing on its own
 * keypad.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class CrosswordHelpJobsTest {
    /**
     * Shared by every helper; openHelp reassigns it, including its second call inside the French
     * test.
     */
    private AppDriver app;
    private CrosswordHelpView help;

    @Before
    public void openHelp() throws Exception {
        // Committed before the driver starts the app, so that start already sees the message as
        // seen and consent as handled.
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildCrosswordHelp().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
        app = new AppDriver(1, false);
        // Play is hit by screen position rather than by field: the middle of the host width, 510
        // pixels down.
        app.tapAt(app.host.getWidth() / 2, 510);
        help = (CrosswordHelpView) app.screen();
        // Focusing the pattern input sends keypad taps into it; the clue tests tap clueInput for
        // the same reason.
        app.tap((Component) field("patternInput"));
    }

    /**
     * Reads a private field of the help view as declared on CrosswordHelpView, whatever subclass
     * the screen is.
     */
    private Object field(String name) {
        return AppDriver.field(help, CrosswordHelpView.class, name);
    }

    /** Taps the keypad key whose centre is at (half columns, half rows) of its 10 x 4 cells. */
    private void key(int halfColumns, int halfRows) throws Exception {
        KeypadView keypad = (KeypadView) field("keypad");
        // Integer division leaves a margin, split evenly on both sides; counting in half cells
        // lets odd values hit key centres. For a width of 400: cell 39, margin (400 - 390) / 2 =
        // 5, and halfColumns 9 gives x = posX + 5 + 175, the centre of the fifth column.
        int cell = (keypad.width - 3) / 10, row = (keypad.height - 3) / 4;
        app.tapAt(keypad.posX + (keypad.width - cell * 10) / 2 + cell * halfColumns / 2,
                keypad.posY + (keypad.height - row * 4) / 2 + row * halfRows / 2);
    }

    /** Types C, ? and T on the keypad and waits for the matches. */
    private void typeCQuestionT() throws Exception {
        key(8, 5);
        key(10, 7);
        key(9, 1);
        settle();
    }

    private void settle() throws Exception {
        // Forty sleeps of 25 ms with a frame after each, about a second, so results delivered
        // while the test waits get drawn and listed.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            app.frame();
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<SavedPuzzle> results() {
        return (ArrayList<SavedPuzzle>) field("results");
    }

    @Test
    public void matchesThatArriveWhileTheListIsShownAreListed() throws Exception {
        typeCQuestionT();
        // The pattern then reads C?, so this key deletes the last letter, widening the search
        // while C?T's matches are still listed.
        key(18, 5);
        settle();
        assertEquals("C?", ((TextInputWidget) field("patternInput")).getText());
        ScrollList list = (ScrollList) field("wordList");
        // rowTops holds one more entry than there are rows, so five matches give six tops; every
        // result must have a row in the list.
        assertEquals(results().size(), ((int[]) AppDriver.field(list, ScrollList.class, "rowTops")).length - 1);
        // more than c?t's three
        assertTrue(results().size() > 3);
        assertEachWordOnceWithItsCount();
        app.png("help-results-arrive");
    }

    /** Each match is listed once, and the count over the list ("Matches: n") is theirs. */
    private void assertEachWordOnceWithItsCount() {
        // The set's size equals the list's size only when no title repeats; on failure the message
        // prints the titles.
        assertEquals(titles().toString(), new java.util.HashSet<String>(titles()).size(), titles().size());
        // total is the count shown over the list and must match the titles listed.
        assertEquals(titles().size(), (int) (Integer) field("total"));
    }

    @Test
    public void anAnagramListsEachWordOnceWithItsCount() throws Exception {
        app.tap((Component) field("modeButton"));
        // Choice 2 of the mode button is the anagram mode, going by what this test expects.
        app.tapChoice(2);
        // N O L E M
        for (int[] k : new int[][] { { 14, 5 }, { 17, 1 }, { 18, 3 }, { 5, 1 }, { 16, 5 } }) key(k[0], k[1]);
        settle();
        assertEquals("NOLEM", ((TextInputWidget) field("patternInput")).getText());
        // Exact order too: lemon before melon.
        assertEquals(java.util.Arrays.asList("lemon", "melon"), titles());
        assertEachWordOnceWithItsCount();
        app.png("help-anagram");
    }

    /** With the full dictionary on, no filter is left to suggest: the no-match line ends in its full stop. */
    @Test
    public void withTheFullDictionaryOnANoMatchLineIsASentence() throws Exception {
        // Toggled before typing, so the very first search already runs on the full dictionary.
        app.tap((Component) field("fullDictionaryToggle"));
        typeCQuestionT();
        // X: no word fits C?TX
        key(6, 5);
        settle();
        assertEquals("No matches found.", ((ui.widgets.InfoLabel) field("messageLabel")).getText());
        app.png("help-no-match-full-dictionary");
    }

    @Test
    public void inPortraitTheBarPatternMatchesAndKeypadStandOneAboveTheOther() throws Exception {
        typeCQuestionT();
        Component mode = (Component) field("modeButton"), pattern = (Component) field("patternInput"), list = (Component) field("wordList"), keypad = (Component) field("keypad");
        // Each component's bottom edge lies at or above the next one's top: mode, pattern, list,
        // keypad.
        assertTrue(mode.posY + mode.height <= pattern.posY && pattern.posY + pattern.height <= list.posY && list.posY + list.height <= keypad.posY);
        assertEquals(app.host.getWidth(), keypad.width);
        app.png("help-portrait");
    }

    @Test
    public void turningTheDeviceKeepsTheSearchInTheOtherLayout() throws Exception {
        typeCQuestionT();
        ArrayList<String> found = titles();
        app.turn("+land");
        // The same view instance survives the turn, so the search state is the one already typed.
        assertTrue(app.screen() == help);
        assertEquals("C?T", ((TextInputWidget) field("patternInput")).getText());
        assertEquals(found, titles());
        // Width over height confirms landscape; the view must also span the new width and not have
        // finished.
        assertTrue(app.host.getWidth() > app.host.getHeight() && help.width == app.host.getWidth() && !help.isFinished());
        app.png("help-turned");
    }

    @Test
    public void titlesTooWideForTwoColumnsAreListedInOneReadableColumn() throws Exception {
        typeCQuestionT();
        ScrollList list = (ScrollList) field("wordList");
        Label text = (Label) field("textLabel");
        // The label is set to the list's text height first, so the measured widths match the drawn
        // titles.
        text.setTextSize((Integer) field("textHeight"));
        for (SavedPuzzle word : results())
            assertTrue(word.getTitle(), text.measureWidth(word.getTitle()) <= (Integer) AppDriver.field(list, list.getClass(), "titleMaxWidth"));
        app.png("help-columns");
    }

    @Test
    public void theQuestionMarkKeyShowsItsLabelAndTypesIt() throws Exception {
        typeCQuestionT();
        assertEquals("C?T", ((TextInputWidget) field("patternInput")).getText());
        // the key between "123" and the dismiss key, in the middle of the bottom row, shows "?"
        KeypadView keypad = (KeypadView) field("keypad");
        Bitmap shown = app.png("help-question-key");
        // The point sampled is the keypad's horizontal centre at seven eighths of its height, the
        // centre of the bottom of its four rows.
        int dark = 0, x = keypad.posX + keypad.width / 2, y = keypad.posY + keypad.height * 7 / 8;
        for (int dx = -20; dx <= 20; dx++)
            for (int dy = -20; dy <= 20; dy++)
                if ((shown.getPixel(x + dx, y + dy) & 0xFF) < 0x40) dark++;
        assertTrue("no ? drawn", dark > 10);
    }

    private ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<String>();
        // Kept in results order, so the anagram and French tests can compare whole lists.
        for (SavedPuzzle word : results()) titles.add(word.getTitle());
        return titles;
    }

    @Test
    public void aClueSearchFindsTheWordsItIsTheClueOf() throws Exception {
        app.tap((Component) field("modeButton"));
        // Choice 1 switches to clue search, whose text goes into clueInput, not the pattern.
        app.tapChoice(1);
        app.tap((Component) field("clueInput"));
        // D W E L L: "Dwell" is the definition of "bide"
        for (int[] k : new int[][] { { 6, 3 }, { 3, 1 }, { 5, 1 }, { 18, 3 }, { 18, 3 } }) key(k[0], k[1]);
        settle();
        assertEquals("DWELL", ((TextInputWidget) field("clueInput")).getText());
        assertTrue(titles().toString(), titles().contains("bide"));
        assertEachWordOnceWithItsCount();
        app.png("help-clue-search");
    }

    @Test
    public void aClueOfTwoWordsFindsTheWordsItIsTheClueOf() throws Exception {
        app.tap((Component) field("modeButton"));
        app.tapChoice(1);
        app.tap((Component) field("clueInput"));
        // M A L E, the bar, C A T: "Male cat" is the definition of "tom" and "tomcat"
        for (int[] k : new int[][] { { 16, 5 }, { 2, 3 }, { 18, 3 }, { 5, 1 }, { 10, 7 }, { 8, 5 }, { 2, 3 }, { 9, 1 } }) key(k[0], k[1]);
        settle();
        assertEquals("MALE CAT", ((TextInputWidget) field("clueInput")).getText());
        assertTrue(titles().toString(), titles().contains("tom") && titles().contains("tomcat"));
        app.png("help-two-word-clue");
    }

    @Test
    public void aSmallerDictionaryNarrowsTheMatches() throws Exception {
        typeCQuestionT();
        assertTrue(titles().contains("cot"));
        // The menu background opens the overlay menu; only the item whose command is
        // EXTRA_FILTERS_MENU is tapped.
        app.tap((Component) help.getMenuBackground());
        for (ui.widgets.Button item : ((app.layout.FlexLayout) AdRequestHelper.instance.getOverlay()).getAllItems())
            if (item.getCommand() == status.StatusCodes.EXTRA_FILTERS_MENU) app.tap(item);
        SettingsPage page = (SettingsPage) ((TitledInputScreen) app.screen()).getContent();
        ArrayList<?> rows = (ArrayList<?>) AppDriver.field(page, SettingsPage.class, "items");
        int row = 0;
        // Walks the settings rows up to the value whose key ends in standardWordRank; if none
        // matches, rows.get throws and the test fails.
        while (!(rows.get(row) instanceof SettingsValue && ((SettingsValue) rows.get(row)).getKey().endsWith("standardWordRank")))
            row++;
        app.tapRow(page, row);
        // the 500 most used words
        app.tapRow((SettingsListView) ((TitledInputScreen) app.screen()).getContent(), 0);
        // Back on the help view, the settle reruns the search against the narrower dictionary.
        app.back();
        settle();
        assertTrue(app.screen() == help);
        // cut stays among the matches while cot drops out.
        assertTrue(titles().toString(), titles().contains("cut") && !titles().contains("cot"));
        app.png("help-dictionary-size");
    }

    @Test
    public void onADeviceInFrenchSearchesFindFrenchWords() throws Exception {
        // The default locale is saved here and restored in finally, so later tests run in the
        // device language again.
        java.util.Locale device = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.FRENCH);
        try {
            // A second start, now in French; the one from @Before ran in the earlier language.
            openHelp();
            assertEquals("fr", AppContext.getLanguage());
            // M, ? and R (the keypad keeps the QWERTY layout of the earlier start in English)
            key(16, 5);
            key(10, 7);
            key(7, 1);
            settle();
            assertEquals("M?R", ((TextInputWidget) field("patternInput")).getText());
            assertEquals(java.util.Arrays.asList("mer", "mur"), titles());
            app.png("help-french");
        } finally {
            java.util.Locale.setDefault(device);
        }
    }
}
