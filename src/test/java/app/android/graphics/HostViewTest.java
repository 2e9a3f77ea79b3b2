/*
 * Runs HostView under Robolectric's native graphics with an anonymous Drawable attached. It checks
 * that the view's draw reaches that screen through the Canvas2 wrapper, and that touches reach it
 * as Events. The screen paints a fixed scene whose pixels the first test reads back from a bitmap,
 * and its onEvent adds every event to the shared list that the second test inspects. Each test
 * builds its own view, laid out at 100 by 60 so the whole scene fits.
 */
package app.android.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import app.graphics.Canvas2;
import app.graphics.Drawable;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostViewTest {
    private final ArrayList<Event> events = new ArrayList<Event>();

    /** The attached screen: draws a rect, a line, text and an image, and keeps the events it gets. */
    private final Drawable screen = new Drawable() {
        @Override
        public void draw(Canvas2 g) {
            // White over the whole view, so any spot nothing else paints reads as white.
            g.fillRect(0, 0, 100, 60, label(255, 255, 255, 255));
            g.fillRect(0, 0, 20, 20, label(255, 255, 0, 0));
            Label blue = label(255, 0, 0, 255);
            blue.setStyle(DrawStyle.STROKE);
            blue.setStrokeWidth(3);
            // A 3-pixel stroke along y 5, covering the probe at (60, 5) in blue.
            g.drawLine(30, 5, 90, 5, blue);
            Label text = label(255, 0, 0, 0);
            text.setTextSize(30);
            // A 30-pixel W whose baseline is at y 45, starting at x 30; its ink lies above the
            // baseline.
            g.drawText("W", 30, 45, text);
            Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            green.eraseColor(0xff00ff00);
            // The 10 by 10 image at (85, 45) covers up to (94, 54), which takes in the probe at
            // (90, 50).
            g.drawImage(new AndroidImage(green), 85, 45);
        }

        @Override
        public void setSize(int width, int height) {
        }

        @Override
        public void onEvent(Event event) {
            events.add(event);
        }
    };

    /**
     * The arguments are alpha, red, green and blue, each from 0 to 255.
     */
    private static Label label(int a, int r, int g, int b) {
        Label label = new AndroidLabel();
        label.setColor(new AndroidColor(a, r, g, b));
        return label;
    }

    private HostView attachedView() {
        HostView view = new HostView(RuntimeEnvironment.getApplication());
        view.attach(screen);
        // The layout gives the view the 100 by 60 size that the test bitmap matches.
        view.layout(0, 0, 100, 60);
        return view;
    }

    @Test
    public void aFrameShowsWhatTheScreenDrewThroughTheCanvas() {
        HostView view = attachedView();
        Bitmap frame = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));

        assertEquals(0xffff0000, frame.getPixel(10, 10));
        assertEquals(0xff0000ff, frame.getPixel(60, 5));
        assertEquals(0xff00ff00, frame.getPixel(90, 50));
        // (60, 30) is off the line and the image and must stay white.
        assertEquals(0xffffffff, frame.getPixel(60, 30));
        // Counts fully black pixels in the box from x 30 to 59 and y 20 to 44, above the W's
        // baseline. Antialiased edges are not pure black, so the threshold is low.
        int dark = 0;
        for (int x = 30; x < 60; x++)
            for (int y = 20; y < 45; y++)
                if (frame.getPixel(x, y) == 0xff000000)
                    dark++;
        assertTrue("text drawn: " + dark, dark > 20);
    }

    @Test
    public void aTapReachesTheScreenAsPressThenClick() {
        HostView view = attachedView();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        // The release lands 2 pixels right and 1 down, 50 ms after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 42, 31, 0));

        // The slight move between press and release yields exactly a press and a click, nothing
        // more.
        assertEquals(2, events.size());
        assertTrue(events.get(0).isPressed());
        assertTrue(events.get(1).isClick());
        // The click keeps the press's start, 40 rather than 42, and its duration is the 50 ms
        // between the two events.
        assertEquals(40, events.get(1).getStartX());
        assertEquals(50, events.get(1).getDuration());
    }
}
