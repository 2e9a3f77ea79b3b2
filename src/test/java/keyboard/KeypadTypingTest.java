package keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.android.graphics.HostView;
import app.lists.SavedPuzzle;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import ui.widgets.TextInputWidget;
import app.shop.AppDriver;

/** The on-screen keypad of the crossword-help app, used through the host view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadTypingTest {
    private HostView host;

    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.draw(new Canvas(Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888)));
        // taps right after a new frame of a new screen would be dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /**
     * Taps the keypad at (half columns, half rows) of its keys as they are laid out now: the
     * keypad narrows as the matches list beside it fills.
     */
    private void tapKey(KeypadView keypad, int halfColumns, int halfRows) {
        int cell = (keypad.width - 3) / 10;
        int row = (keypad.height - 3) / 4;
        tap(keypad.posX + (keypad.width - cell * 10) / 2 + cell * halfColumns / 2,
            keypad.posY + (keypad.height - row * 4) / 2 + row * halfRows / 2);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void lettersTappedOnTheKeypadFillThePatternAndListTheMatches() throws Exception {
        AppDriver.start(1, false);
        host = (HostView) AdRequestHelper.instance.getNavigator();
        // the help screen, as its start screen's Play opens it
        Object help = AdRequestHelper.instance.getTutorialLayer();
        AdRequestHelper.instance.switchScreen((BaseScreen) help);
        frame();
        // a tap on the pattern field brings up the keypad
        TextInputWidget pattern = (TextInputWidget) field(help, "patternInput");
        tap(pattern.posX + pattern.width / 2, pattern.posY + pattern.height / 2);
        KeypadView keypad = (KeypadView) field(help, "keypad");
        assertTrue("keypad shown", keypad.isTouchable() && keypad.height > 0);

        // QWERTY rows of 10, 9 and 7 keys, the shorter ones centred
        tapKey(keypad, 8, 5);
        tapKey(keypad, 2, 3);
        tapKey(keypad, 9, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("CAT", pattern.getText());
        ArrayList<String> titles = new ArrayList<>();
        for (Object word : (ArrayList<?>) field(help, "results"))
            titles.add(((SavedPuzzle) word).getTitle());
        assertTrue(titles.toString(), titles.contains("cat"));
    }
}
