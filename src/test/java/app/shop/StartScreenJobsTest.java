/*
 * Robolectric tests that drive the start screen and the screens it opens through AppDriver taps,
 * by listener name or by component, and check what follows: the screen shown, the popup held by
 * AdRequestHelper.instance, the intents taken from the activity's shadow, the stored preferences,
 * or pixels of a rendered frame. Each test builds its own AppDriver after the preferences it needs
 * are written. The promo tests build several drivers in a row, so the later runs see the keys that
 * earlier runs stored.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.StringIds;
import app.screen.InfoDialog;
import app.screen.AdRequestHelper;
import app.screen.TitledInputScreen;
import app.settings.ChoiceList;
import app.settings.FilterableChoices;
import app.settings.SettingsValue;
import game.offer.OptionPopup;
import ui.widgets.Button;
import ui.widgets.Component;
import ui.widgets.StyledLabel;
import ui.widgets.ToggleButton;

/**
 * The start screen's jobs, run from MainActivity through taps on the host view. Unless a test says
 * otherwise the app (US crossword) starts as an earlier run of this version left it: no what's-new
 * page, no tutorial prompt and no consent prompt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenJobsTest {

    @Before
    public void earlierRun() {
        // Tests that need another start overwrite these keys before building their AppDriver, as
        // the what's-new test does with "1.0".
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so two calls in one test see
     * two successive starts. With none queued, the test fails with "no activity started".
     */
    private static Intent started(AppDriver app) {
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    @Test
    public void aChoiceMadeInTheSettingsIsStoredAndShownAfterReopening() {
        AppDriver app = new AppDriver(29, false);
        assertTrue(app.screen() instanceof StartScreen);
        app.tap("SettingsClick");
        TitledInputScreen settingsScreen = (TitledInputScreen) app.screen();
        SettingsPage page = (SettingsPage) settingsScreen.getContent();
        @SuppressWarnings("unchecked")
        ArrayList<Object> rows = (ArrayList<Object>) AppDriver.field(page, SettingsPage.class, "items");
        int row = 0;
        // the first plain choice: no filter box, no listener of its own
        while (!(rows.get(row) instanceof SettingsValue && ((SettingsValue) rows.get(row)).getType() instanceof ChoiceList
                && !(((SettingsValue) rows.get(row)).getType() instanceof FilterableChoices)
                && ((SettingsValue) rows.get(row)).getType().getMenu() == null))
            row++;
        SettingsValue value = (SettingsValue) rows.get(row);
        // Picks a choice other than the current one, so the tap is a real change: a current value
        // of 1 gives 2, and any other value gives 1.
        int choice = value.getValue() == 1 ? 2 : 1;
        // Tapping the row opens a SettingsListView of its choices, and the row tapped below is the
        // one with the chosen index.
        app.tapRow(page, row);

        SettingsListView list = (SettingsListView) ((TitledInputScreen) app.screen()).getContent();
        app.tapRow(list, choice);
        // After the pick, control comes back to the same settings screen instance, and the row's
        // text follows the new label.
        assertSame(settingsScreen, app.screen());
        String label = ((ChoiceList) value.getType()).getItemLabel(choice);
        assertEquals(label, value.getText());
        assertTrue(AppDriver.prefs().contains(value.getKey()));

        app.back();
        assertTrue(app.screen() instanceof StartScreen);
        app.tap("SettingsClick");
        // Reopening gives the same screen instance, so value is the same object, and the check
        // below shows the choice survived leaving and returning.
        assertSame(settingsScreen, app.screen());
        assertEquals(choice, value.getValue());
    }

    @Test
    public void shareSendsTheAppsLinkThroughAChooser() {
        AppDriver app = new AppDriver(29, false);
        app.tap("ShareClick");
        Intent chooser = started(app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT, and that intent holds the
        // shared text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
    }

    /** The crossword-help app names itself on its start screen and when shared, and its Help tells how to search. */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void theCrosswordHelpAppShowsItsOwnNameAndHelp() throws Exception {
        // Stores the crossword-help catalog's version, so this app also starts without the
        // what's-new page.
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildCrosswordHelp().version).commit();
        AppDriver app = new AppDriver(1, false);
        assertEquals("Crossword Help", ((StyledLabel) AppDriver.field(app.screen(), StartScreen.class, "titleLabel")).getText());
        app.png("crossword-help-start");
        app.tap("ShareClick");
        assertTrue(started(app).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("Crossword Help"));
        app.tap("TutorialClick");
        assertEquals(GlobalContext.platform.getString(StringIds.crosswordHelpText), ((InfoDialog) app.screen()).getMessage().getText());
        app.png("crossword-help-help");
    }

    @Test
    public void aboutRatesTheAppAndMailsFeedbackAfterConfirming() {
        AppDriver app = new AppDriver(29, false);
        app.tap("AboutClick");
        assertTrue(app.screen() instanceof AboutScreen);

        // Rating starts a VIEW intent whose data string contains the app's package name.
        app.tap("RateAction");
        Intent rate = started(app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString(), rate.getDataString().contains(app.activity.getPackageName()));

        // Feedback first asks through an OptionPopup, and only its item 0 leads to the mail
        // intent.
        app.tap("FeedbackAction");
        assertTrue(AdRequestHelper.instance.getOverlay() instanceof OptionPopup);
        app.tapItem(0);
        Intent mail = started(app);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("developer@examplesoft.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aboutNamesTheUsCrossword() throws Exception {
        AppDriver app = new AppDriver(29, false);
        app.tap("AboutClick");
        assertEquals("Rate US Crossword +", ((Button) AppDriver.field(app.screen(), AboutScreen.class, "featureButton")).getText());
        app.png("about-us-crossword");
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aboutListsTheOtherAppsOfTheCatalog() throws Exception {
        AppDriver app = new AppDriver(29, false);
        app.tap("AboutClick");
        app.tap("OpenNextScreenAction");
        AppStoreList list = (AppStoreList) ((TitledInputScreen) app.screen()).getContent();
        // a row's description stands beside its icon, and "Available on" is written in a colour the list is not
        Object row = ((Object[]) AppDriver.field(list, AppStoreList.class, "rows"))[0];
        // The row's fields are read through its runtime class, because the row is typed only as
        // Object here.
        Component description = (Component) AppDriver.field(row, row.getClass(), "rowView");
        app.graphics.Image icon = (app.graphics.Image) AppDriver.field(row, row.getClass(), "icon");
        // The description must start at least one icon width to the right of the list's left edge,
        // so it cannot overlap the icon.
        assertTrue(description.posX >= list.posX + icon.getWidth());
        app.graphics.Color available = list.subtitleStyle.getColor();
        assertTrue(available != null && available.getArgb() != list.getBackgroundPaint().getColor().getArgb());
        app.png("more-apps");
    }

    private static String title(AppDriver app) {
        return ((StyledLabel) AppDriver.field(app.screen(), TitledInputScreen.class, "titleLabel")).getText();
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aScreenOpenedAgainAfterTheBackKeyKeepsItsTitle() throws Exception {
        AppDriver app = new AppDriver(29, false);
        // For each opener, the title is read, the screen is left with back and opened again, and
        // the two titles must match.
        for (String opener : new String[] {"SettingsClick", "HighScoresClick"}) {
            app.tap(opener);
            String title = title(app);
            assertTrue(title, title != null && title.length() > 0);
            app.back();
            app.tap(opener);
            assertEquals(title, title(app));
            app.png("reopened-" + opener);
            app.back();
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void theStatisticsTabShowsItsPanelInPlaceOfTheScoresAndItsTextOnItsCheckedBody() throws Exception {
        AppDriver app = new AppDriver(29, false);
        app.tap("HighScoresClick");
        HighScoresScreen scores = (HighScoresScreen) ((TitledInputScreen) app.screen()).getContent();
        ToggleButton statistics = ((ToggleButton[]) AppDriver.field(scores, HighScoresScreen.class, "tabButtons"))[1];
        app.tap(statistics);
        Component panel = (Component) AppDriver.field(scores, HighScoresScreen.class, "socialPanel");
        assertFalse(((Component) AppDriver.field(scores, HighScoresScreen.class, "localPanel")).isTouchable());
        assertTrue(panel.width > 0 && panel.height > 0 && panel.posY >= statistics.posY + statistics.height);
        Bitmap frame = app.png("high-scores-statistics");
        // The colour 2 pixels inside the tab's top-left corner stands for the checked body that
        // text is measured against.
        int body = frame.getPixel(statistics.posX + 2, statistics.posY + 2);
        int ink = 0;
        for (int x = statistics.posX; x < statistics.posX + statistics.width; x++)
            for (int y = statistics.posY; y < statistics.posY + statistics.height; y++) {
                int pixel = frame.getPixel(x, y);
                // A pixel counts as ink when its summed red, green and blue distance from the body
                // exceeds 300 of a possible 765. White on a body of (40, 80, 160), for example,
                // gives 215 + 175 + 95 = 485.
                if (Math.abs((pixel >> 16 & 0xff) - (body >> 16 & 0xff)) + Math.abs((pixel >> 8 & 0xff) - (body >> 8 & 0xff))
                        + Math.abs((pixel & 0xff) - (body & 0xff)) > 300)
                    ink++;
            }
        // More than 50 ink pixels inside the tab shows that its label is drawn on the checked
        // body.
        assertTrue("text pixels: " + ink, ink > 50);
    }

    @Test
    public void whatsNewShowsOnceTheStoredVersionDiffersAndLeadsToTheStartScreen() {
        // A stored version that differs from the current one makes the app open on the what's-new
        // page.
        AppDriver.prefs().edit().putString("newMessage.versionName", "1.0").commit();
        AppDriver app = new AppDriver(29, false);
        assertTrue(app.screen() instanceof WhatsNewDialog);
        // The current version is stored as soon as the page shows, so a later run would not show
        // it again.
        assertEquals(GameCatalog.getSelectedApp().version, AppDriver.prefs().getString("newMessage.versionName", null));
        app.tap("DontShowAgainListener");
        assertTrue(app.screen() instanceof StartScreen);
        // DontShowAgainListener stores showAgain as false and leads on to the start screen.
        assertFalse(AppDriver.prefs().getBoolean("newMessage.showAgain", true));
    }

    @Test
    public void highScoresOpenTheirScreen() {
        AppDriver app = new AppDriver(29, false);
        app.tap("HighScoresClick");
        assertTrue(((TitledInputScreen) app.screen()).getContent() instanceof HighScoresScreen);
        app.back();
        assertTrue(app.screen() instanceof StartScreen);
    }

    @Test
    public void theOptionPickerStoresTheChosenOption() {
        AppDriver app = new AppDriver(29, false);
        app.tap("OptionClick");
        app.tapChoice(1);
        // Here the tapped index 1 is stored as the string "2".
        assertEquals("2", AppDriver.prefs().getString("preferences.gameSource", null));
    }

    @Test
    public void aDueSharePromoAsksAndSharesOnYes() {
        // Two days in milliseconds: 2 * 24 * 3600 gives 172800 as an int, and times 1000L gives
        // 172800000 as a long.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        // dont_show_again is set as in aDeclinedRatePromoIsNotShownAgain, where no prompt then
        // appears, so the popup expected here comes from the share date.
        AppDriver.prefs().edit().putLong("Share_date_firstlaunch", twoDaysAgo).putBoolean("dont_show_again", true).commit();
        AppDriver app = new AppDriver(29, false);
        assertTrue(AdRequestHelper.instance.getOverlay() instanceof OptionPopup);
        app.tapItem(0);
        assertEquals(Intent.ACTION_CHOOSER, started(app).getAction());
        // Answering yes starts the chooser and stores Share_dont_show_again.
        assertTrue(AppDriver.prefs().getBoolean("Share_dont_show_again", false));
    }

    @Test
    public void aPromoIsShownAtMostOnceADay() {
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        AppDriver.prefs().edit().putLong("Share_date_firstlaunch", twoDaysAgo).putLong("Products_date_firstlaunch", twoDaysAgo)
                .putBoolean("dont_show_again", true).commit();
        AppDriver app = new AppDriver(29, false);
        // The first run's promo is answered with its item 2, and a second run right after shows no
        // overlay.
        app.tapItem(2);
        new AppDriver(29, false);
        assertEquals(null, AdRequestHelper.instance.getOverlay());
        // Moving last_promote_time two days back makes a promo due again on the next run.
        AppDriver.prefs().edit().putLong("last_promote_time", twoDaysAgo).commit();
        new AppDriver(29, false);
        assertTrue(AdRequestHelper.instance.getOverlay() instanceof OptionPopup);
    }

    @Test
    public void aDeclinedRatePromoIsNotShownAgain() {
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        AppDriver.prefs().edit().putLong("date_firstlaunch", twoDaysAgo).putBoolean("dont_show_again", true).commit();
        AppDriver app = new AppDriver(29, false);
        // With the rate promo declined and its first-launch date long past, the run starts no
        // activity and shows no popup.
        assertEquals(null, shadowOf(app.activity).getNextStartedActivity());
        assertEquals(null, AdRequestHelper.instance.getOverlay());
    }
}
