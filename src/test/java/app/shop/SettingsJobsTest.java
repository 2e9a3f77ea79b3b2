/*
 * Opens Settings from the start screen through a fresh app driver, finds a row by its setting's
 * key or by the class of its type, scrolls it into view and taps it on the host view. The checks
 * cover a stored toggle value, a storage recovery page that copies a saved game, the order of the
 * difficulty list, the privacy policy web view after a second start, and the supporter screen.
 * Each test must call openSettings before rowOf or tapRow, since both work on the page it stores.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.screen.PolicyScreen;
import app.screen.TitledInputScreen;
import app.settings.ChoiceList;
import app.settings.SettingsValue;
import app.settings.ToggleSetting;
import ui.widgets.InfoLabel;

/**
 * The rows of the settings page that do more than pick from a list, tapped on the host view after
 * opening Settings from the start screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
    /**
     * The driver, screen and page are all set together by openSettings. A second call replaces all
     * three with a new driver's.
     */
    private AppDriver app;
    private TitledInputScreen settings;
    private SettingsPage page;

    /**
     * Runs before each test, so every driver starts with the news message and consent already
     * dealt with.
     */
    @Before
    public void earlierRun() {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
    }

    private void openSettings(boolean filtered) {
        app = new AppDriver(29, filtered);
        app.tap("SettingsClick");
        settings = (TitledInputScreen) app.screen();
        page = (SettingsPage) settings.getContent();
    }

    /** The first row whose setting is of the given class (or whose key is the given text). */
    private int rowOf(Object typeOrKey) {
        // The page's row list is read from its private field. Rows that hold no SettingsValue,
        // such as headers, are skipped.
        ArrayList<?> rows = (ArrayList<?>) AppDriver.field(page, SettingsPage.class, "items");
        for (int row = 0; row < rows.size(); row++)
            if (rows.get(row) instanceof SettingsValue) {
                SettingsValue value = (SettingsValue) rows.get(row);
                // Rows are checked in list order and the first match wins. With a Class, for
                // example ToggleSetting.class, a row matches when its setting's type is an
                // instance of that class. With a String, the key must be equal.
                if (typeOrKey.equals(value.getKey()) || typeOrKey instanceof Class && ((Class<?>) typeOrKey).isInstance(value.getType()))
                    return row;
            }
        // With no match the test fails here, not with an index out of range.
        throw new AssertionError("no row for " + typeOrKey);
    }

    /** Scrolls the row into view and taps it. */
    private void tapRow(int row) {
        // Scrolling comes first, so the row is in view before the driver taps it.
        page.scrollTo(row);
        app.tapRow(page, row);
    }

    @Test
    public void aToggleRowFlipsItsStoredValue() {
        openSettings(false);
        int row = rowOf(ToggleSetting.class);
        String key = ((SettingsValue) ((ArrayList<?>) AppDriver.field(page, SettingsPage.class, "items")).get(row)).getKey();
        // An unset key reads as false both before and after the tap.
        boolean before = AppDriver.prefs().getBoolean(key, false);
        tapRow(row);
        assertEquals(!before, AppDriver.prefs().getBoolean(key, false));
        // Flipping a toggle leaves the settings screen up.
        assertSame(settings, app.screen());
    }

    /** A game left in the shared Downloads folder (where the app saved without app storage) is copied into the app's storage. */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void recoverStorageCopiesTheSavedGamesOfTheSharedFolder() throws Exception {
        // A 3-byte game file is put in the shared Downloads folder, under the same relative path
        // that is expected later under the app's files folder.
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppFiles/Games/UC");
        shared.mkdirs();
        Files.write(new File(shared, "000007.hgf").toPath(), new byte[] {1, 2, 3});
        openSettings(false);
        tapRow(rowOf(app.settings.DefaultAction.class));
        assertTrue(app.screen() instanceof RecoverStoragePage);
        // Before any step runs, the status label takes no taps.
        assertFalse(((InfoLabel) AppDriver.field(app.screen(), RecoverStoragePage.class, "statusLabel")).isTouchable());
        // The steps list is a static field, so it is read with no target object.
        Object step = ((ArrayList<?>) AppDriver.field(null, RecoverStoragePage.class, "steps")).get(0);
        InfoLabel count = (InfoLabel) AppDriver.field(step, step.getClass(), "countLabel");
        // The count label ends ": 1" for the one file found, and ": 0" once the file has been
        // copied.
        assertTrue(count.getText(), count.getText().endsWith(": 1"));
        // The step is tapped through the simple name of its class.
        app.tap(step.getClass().getSimpleName());
        assertTrue(new File(app.activity.getFilesDir(), "AppFiles/Games/UC/000007.hgf").exists());
        assertTrue(count.getText(), count.getText().endsWith(": 0"));
        app.png("recover-storage");
        // Back from the recovery page returns to the same settings screen.
        app.back();
        assertSame(settings, app.screen());
    }

    /** The difficulty levels are listed from the easiest to the hardest. */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void theDifficultyListRunsFromEasyToHard() throws Exception {
        openSettings(false);
        tapRow(rowOf("preferences.difficulty"));
        SettingsListView list = (SettingsListView) ((TitledInputScreen) app.screen()).getContent();
        ChoiceList levels = (ChoiceList) AppDriver.field(list, SettingsListView.class, "model");
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < levels.getItemCount(); i++)
            labels.add(levels.getItemLabel(i));
        // Only the last seven labels are compared, so any entries listed before them do not affect
        // the result.
        assertEquals(Arrays.asList("Easy", "Medium", "Hard", "Very hard", "Expert", "Master", "Grandmaster"), labels.subList(labels.size() - 7, labels.size()));
        app.png("difficulty-levels");
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when there
     * is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void thePrivacyPolicyOpensFromTheSettingsAlsoOnceTheActivityIsCreatedAgain() throws Exception {
        openSettings(false);
        tapRow(rowOf("privacyPolicyNotUsed"));
        assertTrue(app.screen() instanceof PolicyScreen);
        // MainActivity created again in the same process, as on rotation: the page shows in the new one
        openSettings(false);
        tapRow(rowOf("privacyPolicyNotUsed"));
        // The web view is searched for in the new driver's activity window, not in the first
        // one's.
        WebView page = webView(app.activity.getWindow().getDecorView());
        assertNotNull("no web view in the activity", page);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The Robolectric shadow records the last URL the web view loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("privacy_policy.html"));
        app.png("privacy-policy-again");
    }

    /** The supporter screen's header names the running app. */
    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void zoomOffersTheSupporterPurchaseInTheFreeEdition() throws Exception {
        // Passing true starts the free edition, the one in which zoom leads to the supporter
        // purchase.
        openSettings(true);
        tapRow(rowOf(app.settings.ZoomSetting.class));
        // A leading number and underscore, if present, is stripped from the title before the
        // comparison.
        assertEquals("BecomeSupporter", app.screen().getTitle().replaceAll("^\\d+_", ""));
        Object view = AppDriver.field(app.screen(), BecomeSupporter.class, "view");
        assertTrue(((InfoLabel) AppDriver.field(view, SupporterView.class, "headerText")).getText().startsWith("Support US Crossword"));
        app.png("supporter-header");
    }
}
