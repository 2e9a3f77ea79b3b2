package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.screen.AdRequestHelper;
import app.shop.AppDriver;

/**
 * The start command (README): runs the app from MainActivity with the start settings appId and
 * filtered (system properties), writes target/screens/start-&lt;appId&gt;.png of the host view and
 * prints the current screen's class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class StartApp {

  /** Taps the host view at x, y (a press, then a release), a second after what came before. */
  static void tap(int x, int y) {
    View host = (View) AdRequestHelper.instance.getNavigator();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    long time = SystemClock.uptimeMillis();
    host.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    host.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Draws the host view into target/screens/&lt;name&gt;.png. */
  static void writePng(String name) throws Exception {
    View host = (View) AdRequestHelper.instance.getNavigator();
    Bitmap bitmap = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
    host.draw(new Canvas(bitmap));
    File file = new File("target/screens/" + name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  @Test
  public void run() throws Exception {
    int appId = Integer.parseInt(System.getProperty("appId", "29"));
    boolean filtered = Boolean.parseBoolean(System.getProperty("filtered", "true"));
    AppDriver.start(appId, filtered);
    writePng("start-" + appId);
    System.out.println("Current screen: " + AdRequestHelper.instance.getCurrentScreen().getClass().getName());
  }
}
