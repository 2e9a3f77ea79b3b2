package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.shop.StartScreen;

/** The start: MainActivity sets the platform up and opens the app on its start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class StartTest {

  @Test
  public void theUsCrosswordOpensOnTheStartScreenWhoseSettingsButtonLeadsThereAndBack() {
    StartApp.start(29, false);
    BaseScreen start = AdRequestHelper.instance.getCurrentScreen();
    assertTrue(start instanceof StartScreen);

    // The Settings button: right column, first row of the menu under the title.
    StartApp.tap(600, 955);
    BaseScreen settings = AdRequestHelper.instance.getCurrentScreen();
    assertTrue(settings instanceof TitledInputScreen);
    assertEquals("29_Settings", settings.getTitle());

    View host = (View) AdRequestHelper.instance.getNavigator();
    host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertSame(start, AdRequestHelper.instance.getCurrentScreen());
  }
}
