package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.core.StringIds;
import config.ConfigIds;
import app.crossword.CrosswordGame;
import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.crossword2.CrosswordGridView;
import app.crossword2.CrosswordScreen;
import app.economy.CurrencyWallet;
import app.screen.BaseGameView;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import app.screen.InfoDialog;
import app.screen.MainMenuScreen;
import app.core.GlobalContext;
import app.core.StringIds;
import app.screen.TitledInputScreen;
import game.offer.OfferListLayout;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import game.offer.OptionPopup;
import ui.list.ScrollList;
import app.economy.SaveFileInfo;
import app.layout.OptionList;
import java.util.ArrayList;
import java.util.Arrays;
import ui.widgets.Button;
import ui.widgets.Component;

/**
 * Playing a crossword from the start screen: Play opens the crossword view (with the day bonus on
 * the first visit), a tap on the grid selects a cell, keys type and erase letters, the toolbar
 * reveals a letter once its price can be paid, and the filled grid ends in the game-over dialog;
 * a half-done puzzle is there again when the app is opened anew; the load-game screen, opened
 * from the crossword, lists the saved games, loads one back, archives and deletes another; the clue
 * bar opens the clue list, where a tap picks a word, and its arrows go to the next and previous word; show wrong marks a wrong letter, clear wrong erases it;
 * the top bar shows (its coin count readable on the coin), the menu opens on the screen and its items do their work, as do the bar's Help and Definition; in
 * landscape the clue columns keep apart and the matches panel shows nothing of the crossword under its top bar,
 * its filters beside the matches and each kind name clear of its Details button.
 * With puzzle packs chosen in place of generated puzzles, Play opens the first puzzle of the first
 * pack, and Next game after a generated puzzle does too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrosswordPlayTest {

    @Before
    public void earlierRun() {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
    }

    private static void key(AppDriver app, int keyCode) {
        app.host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.frame();
    }

    /** Types every empty letter of the grid; the game timer then ends the game. */
    static void solve(AppDriver app, CrosswordScreen view, Grid grid) {
        for (puzzle.GridWord w : grid.getWords()) {
            for (Cell c : w.squares) {
                if (c.getUserLetterIndex() == -1) {
                    app.tapCell(view.getClueLayout(), c);
                    key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c.getLetter())));
                }
            }
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        app.frame();
    }

    /**
     * Play on the start screen, with generated puzzles chosen, opens the crossword view, once the
     * dictionary's loader (a thread of its own) has handed its dictionary to the generator: before
     * that, Play does nothing.
     */
    private static CrosswordScreen play(AppDriver app) throws Exception {
        assertTrue(app.screen() instanceof StartScreen);
        GridGenerator generator = (GridGenerator) AdRequestHelper.instance.getConfig();
        for (int i = 0; generator.getPuzzle() == null && i < 500; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        app.tap("OptionClick");
        app.tapChoice(1);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        assertTrue(app.screen() instanceof CrosswordScreen);
        return (CrosswordScreen) app.screen();
    }


    @Test
    public void playOpensTheCrosswordWhereTapsAndKeysFillTheGridToTheGameOver() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);

        // The first visit offers the day bonus; OK takes it and the next comes a day later.
        assertSame(AppDriver.field(view, BaseGameView.class, "awardDialog"), AdRequestHelper.instance.getOverlay());
        int coins = CurrencyWallet.getInstance().getBalance();
        app.tapItem(0);
        assertEquals(null, AdRequestHelper.instance.getOverlay());
        assertTrue(CurrencyWallet.getInstance().getBalance() > coins);
        GamePreferences settings = (GamePreferences) AdRequestHelper.instance.getGameContext();
        assertTrue(settings.getBonusTime() > System.currentTimeMillis() + 23 * 3600 * 1000L);

        Grid grid = app.newPuzzle(view);
        CrosswordGame game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        assertSame(grid, game.getBoard());
        assertTrue(grid.getWords().get(0).clue.matches("\\d+: .+"));

        CrosswordGridView gridView = view.getClueLayout();
        Cell cell = grid.getWords().get(0).squares[0];
        app.tapCell(gridView, cell);
        assertSame(cell, game.getCurrentCell());

        key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(cell.getLetter())));
        assertEquals(cell.getAnswerIndex(), cell.getUserLetterIndex());
        app.png("crossword-typed");
        key(app, KeyEvent.KEYCODE_DEL);
        key(app, KeyEvent.KEYCODE_DEL);
        assertEquals(-1, cell.getUserLetterIndex());

        // The toolbar offers to reveal the empty letter: without coins the price is shown as too
        // high; with them, the confirmed reveal gives the letter.
        app.tapCell(gridView, cell);
        Button first = ((Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons"))[0];
        assertEquals(ConfigIds.configIdF, first.getCommand());
        CurrencyWallet.getInstance().setBalance(0);
        app.tap(first);
        Component warning = (Component) AppDriver.field(view, BaseGameView.class, "errorDialog");
        assertSame(warning, AdRequestHelper.instance.getOverlay());
        // Its close mark takes the whole tap.
        app.tapAt(warning.posX + warning.width - 1, warning.posY + 1);
        assertEquals(null, AdRequestHelper.instance.getOverlay());
        assertEquals(-1, cell.getUserLetterIndex());

        CurrencyWallet.getInstance().setBalance(1000);
        app.tap(first);
        Object hint = AppDriver.field(view, BaseGameView.class, "hintDialog");
        assertSame(hint, AdRequestHelper.instance.getOverlay());
        assertTrue(((Button[]) AppDriver.field(hint, OptionPopup.class, "items"))[0].isTouchable());
        app.tapItem(0);
        assertTrue(cell.isGivenToUser());
        assertEquals(cell.getAnswerIndex(), cell.getUserLetterIndex());

        app.png("crossword-revealed");

        // Typing every other letter completes the puzzle; the game timer then ends the game and
        // shows the game-over dialog.
        solve(app, view, grid);
        assertTrue(game.isPending());
        assertSame(AppDriver.field(view, BaseGameView.class, "gameOverDialog"), AdRequestHelper.instance.getOverlay());
        app.png("crossword-solved");

        // With the game over, the menu offers to report the clue of the solved word: the report question, then thanks.
        Component over = (Component) AdRequestHelper.instance.getOverlay();
        app.tapAt(over.posX + over.width - 1, over.posY + 1);
        openMenu(app, view);
        app.tap(view.findButton(ConfigIds.configIdD));
        assertTrue(AdRequestHelper.instance.getOverlay() instanceof OptionPopup);
        app.tapItem(0);
        assertNotNull(AppDriver.field(view, CrosswordScreen.class, "popupMessage"));
    }

    @Test
    public void aHalfDonePuzzleResumesWhenTheAppIsOpenedAgain() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        if (AdRequestHelper.instance.getOverlay() == AppDriver.field(view, BaseGameView.class, "awardDialog")) {
            app.tapItem(0);
        }
        Grid grid = app.newPuzzle(view);
        Cell cell = grid.getWords().get(0).squares[0];
        CrosswordGame game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        game.setCurrentWord(grid.getWords().get(0));
        key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(cell.getLetter())));
        app.back();

        app = new AppDriver(29, false);
        view = play(app);
        game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        Cell again = game.getBoard().getColumns()[cell.x].cells[cell.y];
        assertEquals(cell.getAnswerIndex(), again.getUserLetterIndex());
        assertEquals(grid.getWords().get(0).clue, game.getBoard().getWords().get(0).clue);
    }

    /**
     * Opens the load-game screen from the crossword: without coins, revealing the cell warns and
     * offers coins, whose options dialog lists the saved games first.
     */
    private static LoadGameScreen openSavedGames(AppDriver app, CrosswordScreen view, Cell empty) {
        CrosswordGridView gridView = view.getClueLayout();
        app.tapCell(gridView, empty);
        CurrencyWallet.getInstance().setBalance(0);
        app.tap(((Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons"))[0]);
        app.tapItem(3);
        app.tapItem(0);
        assertTrue(app.screen() instanceof LoadGameScreen2);
        return ((LoadGameScreen2) app.screen()).gameContent;
    }

    /** The ids of the games the load-game screen lists. */
    private static ArrayList<Integer> listed(LoadGameScreen screen) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Object row : (Object[]) AppDriver.field(screen, LoadGameScreen.class, "gameEntries")) {
            ids.add(((SaveFileInfo) AppDriver.field(row, row.getClass(), "fileInfo")).id);
        }
        return ids;
    }

    /** Selects row i of the listed games and taps the given button of the bar (0 load, 1 delete, 4 show archive, 5 archive). */
    private static void act(AppDriver app, LoadGameScreen screen, int row, int button) {
        if (row >= 0) app.tapRow((ScrollList) AppDriver.field(screen, LoadGameScreen.class, "fileTable"), row + 1);
        OptionList bar = (OptionList) AppDriver.field(screen, LoadGameScreen.class, "actionBar");
        boolean[] enabled = (boolean[]) AppDriver.field(bar, OptionList.class, "enabled");
        assertTrue(enabled[button]);
        int gap = (Integer) AppDriver.field(bar, OptionList.class, "itemGap");
        int width = (Integer) AppDriver.field(bar, OptionList.class, "itemWidth");
        int x = bar.posX + gap + width / 2;
        for (int i = 0; i < button; i++) if (enabled[i]) x += gap + width;
        app.tapAt(x, bar.posY + bar.height / 2);
    }

    @Test
    public void aSavedGameIsListedLoadsBackIsArchivedAndDeleted() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        // The day bonus, if left, comes back each time the crossword is shown again.
        takeDayBonus(app, view);
        app.newPuzzle(view);
        takeDayBonus(app, view);
        int openingId = ((CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame")).getMaxValue();
        Grid first = app.newPuzzle(view);
        Cell cell = first.getWords().get(0).squares[0];
        CrosswordGame game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        int firstId = game.getMaxValue();
        game.setCurrentWord(first.getWords().get(0));
        key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(cell.getLetter())));

        // The saved games are listed; loading another game saves the one being left.
        LoadGameScreen screen = openSavedGames(app, view, first.getWords().get(0).squares[1]);
        ArrayList<Integer> ids = listed(screen);
        assertTrue(ids.contains(firstId) && ids.contains(openingId));
        act(app, screen, ids.indexOf(openingId), 0);
        assertSame(view, app.screen());
        assertEquals(openingId, ((CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame")).getMaxValue());

        // From the next puzzle, Load brings the first game back with its letter.
        Grid second = app.newPuzzle(view);
        screen = openSavedGames(app, view, second.getWords().get(0).squares[0]);
        act(app, screen, listed(screen).indexOf(firstId), 0);
        game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        assertEquals(firstId, game.getMaxValue());
        assertEquals(cell.getAnswerIndex(), game.getBoard().getColumns()[cell.x].cells[cell.y].getUserLetterIndex());
        assertEquals(first.getWords().get(0).clue, game.getBoard().getWords().get(0).clue);

        // Another game goes to the archive, shows there, and is deleted from it.
        screen = openSavedGames(app, view, game.getBoard().getWords().get(0).squares[1]);
        int count = listed(screen).size();
        act(app, screen, listed(screen).indexOf(openingId), 5);
        assertEquals(count - 1, listed(screen).size());
        assertFalse(listed(screen).contains(openingId));
        act(app, screen, -1, 4);
        assertEquals(Arrays.asList(openingId), listed(screen));
        act(app, screen, 0, 1);
        app.tapItem(0);
        assertTrue(listed(screen).isEmpty());
        app.png("load-game-archive");
    }

    /** Takes the day bonus if it is offered. */
    private static void takeDayBonus(AppDriver app, CrosswordScreen view) {
        Object award = AppDriver.field(view, BaseGameView.class, "awardDialog");
        if (award != null && AdRequestHelper.instance.getOverlay() == award) app.tapItem(0);
    }

    /** Play, the day bonus taken if offered, and a new puzzle with its first word selected. */
    private static CrosswordGame firstWord(AppDriver app, CrosswordScreen view) throws Exception {
        takeDayBonus(app, view);
        Grid grid = app.newPuzzle(view);
        takeDayBonus(app, view);
        CrosswordGame game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        game.setCurrentWord(grid.getWords().get(0));
        app.frame();
        return game;
    }

    @Test
    public void aTapOnTheClueBarOpensTheClueListWhereATapPicksAWord() throws Exception {
        // An earlier run stored the clue display "single clue beneath the grid", whose clue bar opens the list.
        new AppDriver(29, false);
        AppDriver.prefs().edit().putString("preferences.clueDisplayMode", "4").commit();
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        CrosswordGame game = firstWord(app, view);
        puzzle.GridWord across = game.getCurrentWord();
        for (puzzle.GridWord w : game.getBoard().getWords()) {
            if (w.orientation != puzzle.Orientation.HORIZONTAL && game.getCurrentWord() == across) game.setCurrentWord(w);
        }
        app.tap((Component) AppDriver.field(view, CrosswordScreen.class, "clueBar"));
        assertTrue((Boolean) AppDriver.field(view, CrosswordScreen.class, "showingClueList"));
        app.png("crossword-clue-list");

        // The list starts with the across clues: a tap on the first selects its word and closes the list.
        app.crossword2.Board list = (app.crossword2.Board) AppDriver.field(view, CrosswordScreen.class, "gridView");
        int line = (Integer) AppDriver.field(list, app.crossword2.Board.class, "lineHeight");
        app.tapAt(list.posX + list.width / 2, list.posY + line / 2 - (Integer) AppDriver.field(list, app.crossword2.Board.class, "scrollY"));
        assertSame(across, game.getCurrentWord());
        assertFalse((Boolean) AppDriver.field(view, CrosswordScreen.class, "showingClueList"));
    }

    /** Taps the menu button; the menu opens with every item it shows on the screen. */
    private static void openMenu(AppDriver app, CrosswordScreen view) {
        app.tap(view.getMenuBackground());
        OfferListLayout menu = view.getMenuPanel();
        assertSame(menu, AdRequestHelper.instance.getOverlay());
        for (Button item : menu.getAllItems()) {
            if (item.isTouchable()) {
                assertTrue(item.getText(), item.posX >= 0 && item.posY >= 0 && item.posX + item.width <= app.host.getWidth() && item.posY + item.height <= app.host.getHeight());
            }
        }
    }

    /** The bar's coin count is written on the coin, over no other mark (the count shows on the icon itself). */
    private static void assertCoinShowsItsCount(android.graphics.Bitmap shot, Component bar) {
        Component coin = (Component) AppDriver.field(bar, GameHud.class, "coinLabel");
        for (int x = coin.posX; x < coin.posX + coin.width; x++) {
            for (int y = coin.posY; y < coin.posY + coin.height; y++) {
                int p = shot.getPixel(x, y);
                assertTrue(x + "," + y, android.graphics.Color.red(p) + android.graphics.Color.green(p) + android.graphics.Color.blue(p) > 120);
            }
        }
    }

    @Test
    public void theTopBarShowsAndTheMenusHelpSettingsBackgroundAndSupporterItemsOpenTheirScreens() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        firstWord(app, view);
        Component bar = view.getGameView();
        assertTrue(bar.posY == 0 && bar.width == app.host.getWidth() && bar.height > 0);
        assertCoinShowsItsCount(app.png("crossword-top-bar"), bar);
        openMenu(app, view);
        app.png("crossword-menu");

        app.tap(view.findButton(StringIds.stringIdh1));
        InfoDialog help = view.getInfoDialog(view);
        assertSame(help, app.screen());
        assertEquals(GlobalContext.platform.getString(ConfigIds.configIdm), help.getMessage().getText());
        app.back();
        openMenu(app, view);
        app.tap(view.findButton(StringIds.stringIdL3));
        assertSame(view.getSettingsScreen(), app.screen());
        app.back();
        openMenu(app, view);
        app.tap(view.findButton(StringIds.background));
        Component list = ((TitledInputScreen) app.screen()).getContent();
        assertSame(view.createOptions(), AppDriver.field(list, SettingsListView.class, "selectionHolder"));
        app.back();

        // The free edition's menu offers the supporter screen (a phone's menu then leaves Help to the bar).
        app = new AppDriver(29, true);
        view = play(app);
        firstWord(app, view);
        openMenu(app, view);
        app.tap((Component) AppDriver.field(view, MainMenuScreen.class, "supporterButton"));
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof BecomeSupporter);
    }

    @Test
    public void showWrongMarksTheWrongLetterOfAFilledWordAndClearWrongErasesIt() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        CrosswordGame game = firstWord(app, view);
        Cell[] cells = game.getCurrentWord().squares;
        for (Cell c : cells) {
            char letter = c != cells[0] ? c.getLetter() : c.getLetter() == 'a' ? 'b' : 'a';
            key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(letter)));
        }
        Button[] toolbar = (Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons");
        assertEquals(dimension.DimensionIds.dimensionIdj0, toolbar[2].getCommand());
        CurrencyWallet.getInstance().setBalance(1000);
        app.tap(toolbar[2]);
        app.tapItem(0);
        assertTrue(cells[0].isWrong() && game.hasErrors());
        for (int i = 1; i < cells.length; i++) assertTrue(cells[i].isGivenToUser());

        assertEquals(dimension.DimensionIds.dimensionIdm, toolbar[2].getCommand());
        app.tap(toolbar[2]);
        assertEquals(-1, cells[0].getUserLetterIndex());
        assertFalse(cells[0].isWrong() || game.hasErrors());
        assertEquals(cells[1].getAnswerIndex(), cells[1].getUserLetterIndex());
    }

    @Test
    public void theArrowsUnderTheClueBarGoToTheNextAndPreviousWord() throws Exception {
        // An earlier run stored the clue display "single clue in portrait", which shows the arrows.
        new AppDriver(29, false);
        AppDriver.prefs().edit().putString("preferences.clueDisplayMode", "3").commit();
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        CrosswordGame game = firstWord(app, view);
        java.util.List<puzzle.GridWord> words = game.getBoard().getWords();
        Component arrows = (Component) AppDriver.field(view, CrosswordScreen.class, "clueSidePanel");
        app.tapAt(arrows.posX + arrows.width - 2, arrows.posY + arrows.height / 2);
        assertSame(words.get(1), game.getCurrentWord());
        app.tapAt(arrows.posX + 2, arrows.posY + arrows.height / 2);
        assertSame(words.get(0), game.getCurrentWord());
        // Before the first word comes the last.
        app.tapAt(arrows.posX + 2, arrows.posY + arrows.height / 2);
        assertSame(words.get(words.size() - 1), game.getCurrentWord());
    }

    @Test
    public void theBarsHelpAndDefinitionOpenTheHelpTextAndTheDefinitionPage() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        takeDayBonus(app, view);
        Grid grid = app.newPuzzle(view);
        CurrencyWallet.getInstance().setBalance(1000);
        // With no word selected the bar offers help.
        Button first = ((Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons"))[0];
        assertEquals(StringIds.stringIdh1, first.getCommand());
        app.tap(first);
        assertSame(view.getInfoDialog(view), app.screen());
        app.back();

        // A word typed in full and checked: the bar's first button is then Definition, and it opens the word's page.
        puzzle.GridWord word = grid.getWords().get(0);
        app.tapCell(view.getClueLayout(), word.squares[0]);
        for (Cell c : word.squares) key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c.getLetter())));
        assertEquals(ConfigIds.configIdR, first.getCommand());
        app.tap(first);
        app.tapItem(0);
        assertTrue(word.validated);
        assertEquals(StringIds.stringIdc0, first.getCommand());
        app.tap(first);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof wiki.WikiPage);
        app.png("crossword-definition");
    }

    @Test
    public void theMenusCheckLetterClearWrongAndRevealWordActOnTheSelectedWord() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        CrosswordGame game = firstWord(app, view);
        CurrencyWallet.getInstance().setBalance(1000);
        // The word typed in full with its last letter wrong; the cursor stays on that letter.
        Cell[] cells = game.getCurrentWord().squares;
        Cell last = cells[cells.length - 1];
        for (Cell c : cells) {
            char letter = c != last ? c.getLetter() : c.getLetter() == 'a' ? 'b' : 'a';
            key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(letter)));
        }
        openMenu(app, view);
        app.png("crossword-menu-word");
        app.tap(view.findButton(ConfigIds.configIdP));
        app.tapItem(0);
        assertTrue(last.isWrong());

        openMenu(app, view);
        app.tap(view.findButton(dimension.DimensionIds.dimensionIdm));
        assertEquals(-1, last.getUserLetterIndex());

        openMenu(app, view);
        app.tap(view.findButton(dimension.DimensionIds.dimensionIde0));
        app.tapItem(0);
        for (Cell c : cells) assertEquals(c.getAnswerIndex(), c.getUserLetterIndex());
        assertTrue(game.getCurrentWord().validated);
    }

    @Test
    public void withPuzzlePacksPlayOpensTheFirstPuzzleOfTheFirstPack() throws Exception {
        AppDriver app = new AppDriver(29, false);
        app.tap("OptionClick");
        app.tapChoice(0);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        CrosswordScreen view = (CrosswordScreen) app.screen();
        app.tapItem(0); // the first visit's day bonus
        CrosswordGame game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        assertEquals(1001000, game.getLessonId());
        assertEquals(1001000, game.getMaxValue());
        assertTrue(game.getBoard().getWords().get(0).clue.matches("\\d+: .+"));
        Cell cell = game.getBoard().getWords().get(0).squares[0];
        app.tapCell(view.getClueLayout(), cell);
        key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(cell.getLetter())));
        assertEquals(cell.getAnswerIndex(), cell.getUserLetterIndex());
        app.png("pack-play");
    }

    @Test
    @Config(qualifiers = "w700dp-h400dp-xhdpi")
    public void inLandscapeCluesKeepToTheirColumnsAndTheMenusMatchesOpensTheMatchesPanelClear() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        CrosswordGame game = firstWord(app, view);
        CurrencyWallet.getInstance().setBalance(1000);
        // A clue longer than its column breaks into lines within it, so nothing is drawn in the margin before the down clues.
        game.getCurrentWord().clue += " that runs on well past the width of its column";
        Cell cell = game.getCurrentWord().squares[0];
        key(app, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(cell.getLetter())));
        android.graphics.Bitmap shot = app.png("crossword-landscape");
        assertCoinShowsItsCount(shot, view.getGameView());
        app.crossword2.Board list = (app.crossword2.Board) AppDriver.field(view, CrosswordScreen.class, "gridView");
        int edge = list.posX + list.width / 2;
        for (int x = edge - (Integer) AppDriver.field(list, app.crossword2.Board.class, "lineHeight") / 8; x < edge; x++) {
            for (int y = list.posY; y < list.posY + list.height; y++) {
                int p = shot.getPixel(x, y);
                assertTrue(x + "," + y, android.graphics.Color.red(p) + android.graphics.Color.green(p) + android.graphics.Color.blue(p) > 300);
            }
        }

        // With a letter typed the menu offers the matches; their panel shows nothing of the crossword under its top bar.
        openMenu(app, view);
        app.png("crossword-landscape-menu");
        app.tap(view.findButton(dimension.DimensionIds.dimensionIdh0));
        app.tapItem(0);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof app.search.CrosswordHelpView);
        shot = app.png("crossword-landscape-matches");
        // The side panel of filters stands right of the matches, whose kind names keep clear of their buttons.
        Component matchList = (Component) AppDriver.field(app.screen(), app.search.CrosswordHelpView.class, "wordList");
        assertTrue(((Component) AppDriver.field(app.screen(), app.search.CrosswordHelpView.class, "sidePanel")).posX >= matchList.posX + matchList.width);
        CrosswordMatchesTest.assertKindNamesEndBeforeTheirButtons(app.screen());
        Component bar = view.getGameView();
        Component back = (Component) AppDriver.field(bar, app.shop.GameHud.class, "backButton");
        Component coins = (Component) AppDriver.field(bar, app.shop.GameHud.class, "coinLabel");
        for (int x = back.posX + back.width; x < coins.posX; x++) {
            for (int y = bar.posY; y < bar.posY + bar.height / 4; y++) assertEquals(x + "," + y, 0xFFFFFFFF, shot.getPixel(x, y));
        }
    }

    @Test
    @Config(qualifiers = "w700dp-h400dp-xhdpi")
    public void nextGameAfterAGeneratedPuzzleOpensTheFirstPuzzleOfTheFirstPack() throws Exception {
        AppDriver app = new AppDriver(29, false);
        CrosswordScreen view = play(app);
        app.tapItem(0); // the first visit's day bonus
        solve(app, view, app.newPuzzle(view));
        // The game-over dialog offers no next game outside a pack; the bar does.
        Component over = (Component) AdRequestHelper.instance.getOverlay();
        app.tapAt(over.posX + over.width - 1, over.posY + 1);
        Button next = ((Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons"))[1];
        assertEquals(StringIds.NEXT_GAME, next.getCommand());
        app.tap(next);
        CrosswordGame game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        assertEquals(1001000, game.getLessonId());
        assertEquals(1001000, game.getMaxValue());
        app.png("pack-next-game");
    }
}
