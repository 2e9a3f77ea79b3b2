/*
 * Tests the crossword-help screen and its search session under Robolectric. The setup starts app 1
 * and takes the help view and GridBridge session from AdRequestHelper. It installs callbacks that
 * forward every event to the view and also record each result page in pages. UI tests show the
 * screen, find the HostView in the window, draw a frame to lay it out, tap the pattern field and
 * send key codes, then read the view's private fields by reflection. The other tests call the
 * session directly and read the newest recorded page.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.android.graphics.HostView;
import app.dictionary.DictionaryManager;
import app.generator.GridBridge;
import app.lists.GameCallbacks;
import app.lists.PuzzleKind;
import app.lists.PuzzleList;
import app.lists.SavedPuzzle;
import app.lists.SearchCriteria;
import app.lists.SolveResult;
import app.lists.SolverChange;
import app.screen.AdRequestHelper;
import com.havos.androidutil.activity.MainActivity;
import wiki.WikiPage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.shop.AppDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrosswordHelpTest {
    private MainActivity activity;
    private CrosswordHelpView view;
    private GridBridge session;
    /** Every page of results the session sends; each still reaches the help view too. */
    private final List<SolveResult> pages = new ArrayList<SolveResult>();

    /** Starts the full edition of the crossword-help app (no consent prompt) and waits for its dictionary. */
    @Before
    public void start() throws Exception {
        // start returns only after the dictionary loader thread is gone; the assertion then checks
        // that a dictionary was set.
        activity = AppDriver.start(1, false);
        assertNotNull("no dictionary loaded", DictionaryManager.getInstance().getCurrent());
        view = (CrosswordHelpView) AdRequestHelper.instance.getTutorialLayer();
        session = (GridBridge) AdRequestHelper.instance.getConfig();
        // Both onPuzzleLoaded and onPuzzleUpdated append to pages, so the last element is the
        // newest page whichever call delivered it.
        session.setCallbacks(new GameCallbacks() {
            public void onNameEntered(String name) { view.onNameEntered(name); }
            public void onWordListReady(PuzzleList list) { view.onWordListReady(list); }
            public void onPuzzleLoaded(SolveResult result) { pages.add(result); view.onPuzzleLoaded(result); }
            public void onWordsFound(String[] words) { view.onWordsFound(words); }
            public void onPuzzleUpdated(SolveResult result) { pages.add(result); view.onPuzzleUpdated(result); }
            public void onSolverChanged(SolverChange info) { view.onSolverChanged(info); }
        });
    }

    /**
     * Titles are kept in page order, duplicates included.
     */
    private static List<String> titles(SolveResult result) {
        List<String> titles = new ArrayList<String>();
        for (SavedPuzzle word : result.page) titles.add(word.getTitle());
        return titles;
    }

    /** The filters as a new user has them: every word class, no extra filter. */
    private static SearchCriteria criteria(PuzzleKind kind) {
        SearchPreferences preferences = new SearchPreferences();
        preferences.attach(new PuzzleList());
        preferences.setSearchMode(kind, false);
        return preferences.getSettings();
    }

    private List<String> search(PuzzleKind kind, String pattern, String letters, int pageSize) {
        // The newest page is read straight after the call, so the page must already have arrived.
        // If no page has been recorded, get(-1) throws.
        session.onSearch("CH", "en", 0, pattern, letters, pageSize, 10, criteria(kind));
        return titles(pages.get(pages.size() - 1));
    }

    /**
     * Walks the window's view tree breadth first and returns the first HostView found, the one
     * nearest the decor view.
     */
    private HostView hostView() {
        ArrayList<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View next = views.remove(0);
            if (next instanceof HostView) return (HostView) next;
            if (next instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) next).getChildCount(); i++) views.add(((ViewGroup) next).getChildAt(i));
        }
        throw new AssertionError("no host view");
    }

    /** Shows the help screen, taps its pattern field and types "c t" (a space is an unknown letter). */
    private HostView typePattern() throws Exception {
        AdRequestHelper.instance.switchScreen(view);
        HostView host = hostView();
        // The frame lays the screen out, so the field's position and size are set before it is
        // tapped.
        frame(host);
        ui.widgets.Component pattern = (ui.widgets.Component) field("patternInput");
        // Taps the field's centre: a field at posX 20 with width 200 is tapped at x 120.
        tap(host, pattern.posX + pattern.width / 2, pattern.posY + pattern.height / 2);
        for (int code : new int[] { KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_T })
            host.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Advances the main looper's clock by 500 ms, so tasks that typing posted with a delay up
        // to that long now run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        frame(host);
        return host;
    }

    /** Draws a frame, which lays the screen out; taps within 350 ms of a change are dropped. */
    private static void frame(HostView host) throws Exception {
        host.draw(new Canvas(Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888)));
        // Both the looper's clock and wall time move on by 400 ms, past the 350 ms window
        // whichever clock measures it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
    }

    private static void tap(HostView host, int x, int y) {
        // Down and up share one time, a tap of zero length. idle then runs the work the tap
        // posted.
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPatternTypedIntoTheHelpScreenListsTheDictionaryWordsThatFitIt() throws Exception {
        typePattern();
        // "c t" is the pattern c?t, so this gives the same three words as the direct search below.
        assertEquals(Arrays.asList("cat", "cot", "cut"), words(titles(pages.get(pages.size() - 1))));
    }

    @Test
    public void anEmptyPatternShowsTheHintForTheModeInsteadOfMatches() throws Exception {
        HostView host = typePattern();
        // Three deletes remove c, the space and t, leaving the field empty.
        for (int i = 0; i < 3; i++) host.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        frame(host);
        ui.widgets.InfoLabel message = (ui.widgets.InfoLabel) field("messageLabel");
        assertTrue(message.isTouchable());
        assertEquals(app.core.GlobalContext.platform.getString(status.StatusCodes.CROSSWORD_HINT), message.getText());
        // This rules out a pass in which the expected text and the label were both empty.
        assertTrue(message.getText().length() > 0);
    }

    /** A pattern that no word fits is answered by one sentence, its suggestion after a comma. */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aPatternNoWordFitsIsAnsweredByOneSentence() throws Exception {
        // Typing x makes the pattern four letters long, and no word fits it.
        HostView host = typePattern();
        host.onKeyDown(KeyEvent.KEYCODE_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        frame(host);
        // the crossword-help app (edition 1) with its full dictionary off suggests that one
        assertEquals("No matches found, try the full dictionary.", ((ui.widgets.InfoLabel) field("messageLabel")).getText());
        // Draws a fresh frame and writes it as a PNG under target/screens, creating the folder
        // first. PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(bitmap));
        new java.io.File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/crossword-help-no-match.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Object field(String name) throws Exception {
        // Reads a private field of CrosswordHelpView from the current view. A renamed field throws
        // NoSuchFieldException and fails the test.
        java.lang.reflect.Field f = CrosswordHelpView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    /** Taps the button of a row of the matches, listed in one column at this size. */
    private void tapRowButton(HostView host, int row) throws Exception {
        ui.widgets.Component list = (ui.widgets.Component) field("wordList"), button = (ui.widgets.Component) field("rowButton");
        int height = (Integer) field("rowHeight");
        // x is the button column's centre, and y is the middle of the row: with rowHeight 60, row
        // 0 is tapped at list.posY + 30.
        tap(host, button.posX + button.width / 2, list.posY + height * row + height / 2);
    }

    @Test
    public void lookingUpAStandardWordOpensItsDefinitionPage() throws Exception {
        HostView host = typePattern();
        // The first row's button: "cat", a standard word (its own record is one), looked up online.
        tapRowButton(host, 0);
        // Real time passes so the lookup thread can post its work, which idle then runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(AdRequestHelper.instance.getCurrentScreen()), AdRequestHelper.instance.getCurrentScreen() instanceof WikiPage);
        // The session's lookup thread found the word in the dictionary and handed the page its address.
        java.lang.reflect.Field url = WikiPage.class.getDeclaredField("currentUrl");
        url.setAccessible(true);
        // Polls for the page's address for up to 80 × 25 ms, that is 2 seconds.
        for (int i = 0; i < 80 && url.get(AdRequestHelper.instance.getCurrentScreen()) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://en.wiktionary.org/wiki/cat", url.get(AdRequestHelper.instance.getCurrentScreen()));
    }

    /** The words of a page, each once: a word found as several kinds of entry is listed per kind. */
    private static List<String> words(List<String> titles) {
        // The TreeSet sorts and drops repeats: ["cut", "cat", "cat"] becomes ["cat", "cut"].
        return new ArrayList<String>(new java.util.TreeSet<String>(titles));
    }

    @Test
    public void aPatternMatchesEveryWordOfItsLengthWithTheKnownLettersInPlace() {
        // ? is an unknown letter, and a page size of 50 leaves room for every match.
        assertEquals(Arrays.asList("cat", "cot", "cut"), words(search(PuzzleKind.CROSSWORD, "c?t", "", 50)));
        assertEquals(Arrays.asList("dig", "dog", "dug"), words(search(PuzzleKind.CROSSWORD, "d?g", "", 50)));
        // Here the titles are not passed through words, so an empty page means no entry of any
        // kind.
        assertTrue(search(PuzzleKind.CROSSWORD, "q?x", "", 50).isEmpty());
    }

    @Test
    public void anAnagramListsTheWordsMadeOfExactlyItsLetters() {
        List<String> words = search(PuzzleKind.ANAGRAM, "tac", "", 50);
        assertTrue(words.toString(), words.containsAll(Arrays.asList("act", "cat")));
        // Sorting each word's letters gives "act", so every match uses t, a and c exactly once.
        for (String word : words) {
            char[] letters = word.toCharArray();
            Arrays.sort(letters);
            assertEquals("act", new String(letters));
        }
    }

    @Test
    public void aCodewordDigitStandsForTheSameLetterWhereverItRepeats() {
        // Digit 1 is the same letter at the first and last place, so it matches b…b, o…o and p…p,
        // with any letter at ?.
        assertEquals(Arrays.asList("blab", "blob", "oleo", "plop"), words(search(PuzzleKind.CODEWORD, "1l?1", "", 50)));
    }

    @Test
    public void turningAWordClassOffDropsItsEntriesFromTheMatches() {
        SearchPreferences preferences = new SearchPreferences();
        preferences.attach(new PuzzleList());
        // This is the only change from a new user's filters.
        preferences.setStandardEnabled(false);
        session.onSearch("CH", "en", 0, "c?t", "", 50, 10, preferences.getSettings());
        // c?t's three matches are all standard words
        assertTrue(pages.get(pages.size() - 1).page.isEmpty());
    }

    @Test
    public void aFullPageOffersMoreAndTheNextPageContinuesWhereItEnded() {
        // titles keeps page order without removing repeats, so the ten words of one search must
        // equal five words plus the five that continue from the last page's end: w1..w5 followed
        // by w6..w10.
        List<String> firstTen = search(PuzzleKind.CROSSWORD, "???", "", 10);
        List<String> pageOne = search(PuzzleKind.CROSSWORD, "???", "", 5);
        session.onAdvancedSearch("CH", "en", 0, "???", "", 5, 10, criteria(PuzzleKind.CROSSWORD), pages.get(pages.size() - 1));
        List<String> both = new ArrayList<String>(pageOne);
        both.addAll(titles(pages.get(pages.size() - 1)));
        assertEquals(firstTen, both);
    }
}
