/*
 * Starts app 29 through AppDriver and checks three things: navigation between its first screens,
 * the string-table fallback for a device language, and the platform's timers. Tap coordinates are
 * pixels of the 800 by 1400 screen that the qualifiers give (400 by 700 dp at the doubled xhdpi
 * density). Time moves only when Robolectric's main looper is idled.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.GlobalContext;
import app.core.StringIds;
import app.core.Timer;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.shop.AppDriver;
import app.shop.StartScreen;

/** The start: MainActivity sets the platform up and opens the app on its start screen; the platform's timers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class StartTest {

  @Test
  public void theUsCrosswordOpensOnTheStartScreenWhoseSettingsButtonLeadsThereAndBack() {
    AppDriver.start(29, false);
    BaseScreen start = AdRequestHelper.instance.getCurrentScreen();
    assertTrue(start instanceof StartScreen);

    // The Settings button: right column, first row of the menu under the title.
    StartApp.tap(600, 955);
    // The tap opens a titled input screen whose title carries the app id.
    BaseScreen settings = AdRequestHelper.instance.getCurrentScreen();
    assertTrue(settings instanceof TitledInputScreen);
    assertEquals("29_Settings", settings.getTitle());

    View host = (View) AdRequestHelper.instance.getNavigator();
    // A back key on the host view leaves the settings and returns to the very same start screen
    // instance.
    host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertSame(start, AdRequestHelper.instance.getCurrentScreen());
  }

  @Test
  @Config(qualifiers = "de-w400dp-h700dp-xhdpi")
  public void aDeviceInALanguageWithNoStringTableStartsWithTheEnglishOne() throws Exception {
    AppDriver.start(29, false);
    assertTrue(AdRequestHelper.instance.getCurrentScreen() instanceof StartScreen);
    // With a German device, the string id still resolves to its English text.
    assertEquals("Privacy settings", GlobalContext.platform.getString(StringIds.privacySettings));
  }

  @Test
  public void aRepeatingTaskTicksUntilCancelledAndAScheduledTaskTicksOnce() {
    AppDriver.start(29, false);
    int[] ticks = new int[2];
    Timer repeating = GlobalContext.platform.createTask(() -> ticks[0]++, 100, true);
    GlobalContext.platform.scheduleTask(() -> ticks[1]++, 100, true);
    // Both tasks use a 100 ms period, so 350 ms covers ticks at 100, 200 and 300 ms. The repeating
    // task counts 3 of them, while the scheduled one fires once.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    assertEquals(3, ticks[0]);
    assertEquals(1, ticks[1]);

    repeating.cancel();
    // After cancel, another 500 ms adds no tick to the repeating task.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(3, ticks[0]);
  }
}
