package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.crossword.CrosswordGame;
import app.crossword2.CrosswordScreen;
import app.dictionary.ArchiveBuilder;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryLoader;
import app.dictionary.DictionaryManager;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.TitledInputScreen;
import app.settings.ChoiceList;
import app.settings.SettingsValue;
import keyboard.KeypadView;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridWord;
import ui.widgets.Component;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Choosing another interface language in the settings has the dictionary chooser load that
 * language's built-in dictionary (French, German and Dutch ship with the US crossword): the next
 * Play makes a grid of its words, and it stays chosen after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class DictionaryChoiceTest {

    @Before
    public void earlierRun() {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
    }

    @Test
    public void choosingDutchMakesTheNextPlayAGridOfDutchWordsAndGlossesTypedOnTheKeypad() throws Exception {
        AppDriver app = new AppDriver(29, false);
        chooseLanguage(app, "nl");
        awaitDictionary("nl");
        assertEquals("nl", AppContext.getLanguage());
        Map<String, String> dutch = ArchiveBuilder.glosses("nl");
        CrosswordScreen view = play(app);
        Grid grid = ((CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame")).getBoard();
        for (GridWord word : grid.getWords())
            assertEquals(word.getWord(false), dutch.get(word.getWord(false)), word.clue.replaceFirst("^\\d+: ", ""));
        // the first letter, tapped on the keypad under the grid where its key stands
        Cell cell = grid.getWords().get(0).squares[0];
        app.tapCell(view.getClueLayout(), cell);
        KeypadView keypad = (KeypadView) AppDriver.field(view, CrosswordScreen.class, "keyboardView");
        Method key = KeypadView.class.getDeclaredMethod("charAt", int.class, int.class);
        key.setAccessible(true);
        for (int y = keypad.posY + 5; y < keypad.posY + keypad.height && cell.getUserLetterIndex() == -1; y += 10)
            for (int x = keypad.posX + 5; x < keypad.posX + keypad.width && cell.getUserLetterIndex() == -1; x += 10)
                if (Character.toLowerCase((Character) key.invoke(keypad, x, y)) == cell.getLetter()) app.tapAt(x, y);
        assertEquals(cell.getAnswerIndex(), cell.getUserLetterIndex());
        app.png("language-dutch-grid");
    }

    @Test
    public void aChosenLanguageStaysAfterARestartAndEnglishChosenAgainComesBack() throws Exception {
        chooseLanguage(new AppDriver(29, false), "nl");
        awaitDictionary("nl");
        AppDriver app = new AppDriver(29, false);
        assertEquals("nl", DictionaryManager.getInstance().getCurrent().getInfo().getName());
        assertEquals("nl", AppContext.getLanguage());
        Map<String, String> dutch = ArchiveBuilder.glosses("nl");
        CrosswordScreen view = play(app);
        for (GridWord word : ((CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame")).getBoard().getWords())
            assertTrue(word.getWord(false), dutch.containsKey(word.getWord(false)));
        app.back();
        chooseLanguage(app, "en");
        awaitDictionary("en");
        assertEquals("en", AppContext.getLanguage());
        app.png("language-english-again");
    }

    /**
     * Play on the start screen, with generated puzzles chosen, opens the crossword view (the day
     * bonus taken), which shows the grid the generator's thread makes.
     */
    private static CrosswordScreen play(AppDriver app) throws Exception {
        while (!(app.screen() instanceof StartScreen)) app.back();
        app.tap("OptionClick");
        app.tapChoice(1);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        CrosswordScreen view = (CrosswordScreen) app.screen();
        if (AdRequestHelper.instance.getOverlay() != null) app.tapItem(0);
        for (int i = 0; i < 500 && ((CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame")).getBoard() == null; i++) {
            Thread.sleep(20);
            app.frame();
        }
        assertNotNull("no grid", ((CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame")).getBoard());
        // the grid shown: taps reach it once the moment after the change is over
        app.frame();
        return view;
    }

    /** Opens Settings from the start screen, then App language, and taps the language's cell. */
    private static void chooseLanguage(AppDriver app, String code) {
        app.tap("SettingsClick");
        SettingsPage page = (SettingsPage) ((TitledInputScreen) app.screen()).getContent();
        ArrayList<?> rows = (ArrayList<?>) AppDriver.field(page, SettingsPage.class, "items");
        int row = 0;
        while (!(rows.get(row) instanceof SettingsValue && ((SettingsValue) rows.get(row)).getKey().endsWith("interface.locale")))
            row++;
        app.tapRow(page, row);
        SettingsListView languages = (SettingsListView) ((TitledInputScreen) app.screen()).getContent();
        ChoiceList choices = (ChoiceList) AppDriver.field(languages, SettingsListView.class, "model");
        int choice = 0;
        while (!choices.getItemLabel(choice).equals(LanguageManager.getInstance().lookupString(code)))
            choice++;
        // The languages stand in columns: tap the language's cell.
        int columns = (Integer) AppDriver.field(languages, SettingsListView.class, "columns");
        languages.scrollTo(choice / columns);
        int top = ((int[]) AppDriver.field(languages, ui.list.ScrollList.class, "rowTops"))[choice / columns]
                - (Integer) AppDriver.field(languages, ui.list.ScrollList.class, "scrollOffset");
        app.tapAt(languages.posX + languages.width * (choice % columns * 2 + 1) / (columns * 2),
                languages.posY + top + languages.getRowHeight(choice / columns) / 2);
    }

    /**
     * Waits for the dictionary of the language to be the current one and its load to be over:
     * the loader sets it as current midway, and only its last step, posted to the main thread,
     * hands it to the generator.
     */
    private static Dictionary awaitDictionary(String lang) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            boolean loading = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DictionaryLoader);
            shadowOf(Looper.getMainLooper()).idle();
            Dictionary current = DictionaryManager.getInstance().getCurrent();
            if (!loading && current != null && current.getInfo().getName().equals(lang)) return current;
            Thread.sleep(25);
        }
        throw new AssertionError("no " + lang + " dictionary loaded");
    }
}
