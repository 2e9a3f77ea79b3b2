package app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.screen.AdRequestHelper;
import app.shop.StartScreen;

/** The start: MainActivity sets the platform up and opens the app on its start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class StartTest {

  @Test
  public void theUsCrosswordOpensOnTheStartScreen() {
    StartApp.start(29, true);
    assertTrue(AdRequestHelper.instance.getCurrentScreen() instanceof StartScreen);
  }
}
