/*
 * Drives the toolkit's widgets inside the running app under Robolectric: each test builds a
 * widget, makes it the overlay of the current screen, drains the main looper and draws the host
 * view into a fresh bitmap, then sends touch events to the host view and checks listener calls,
 * layout sizes or pixels of that frame. Pixel checks only see changes made before the latest draw,
 * so tap, drag and show all redraw. The screen is 400 by 700 dp at mdpi, one pixel per dp.
 */
package ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.android.graphics.HostView;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.StringIds;
import app.graphics.Canvas2;
import app.keyboard2.KeyboardLayouts;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import game.offer.OfferListLayout;
import game.offer.OptionPopup;
import keyboard.KeyListener;
import keyboard.KeypadView;
import ui.list.ScrollList;
import app.shop.AppDriver;

/**
 * The toolkit's widgets shown by the running app (as the overlay of its main screen) and used
 * through the host view: taps and drags reach them as the user's would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class ToolkitTest {
    /**
     * The view that receives every touch event and is drawn for every frame, taken from the app
     * once it has started.
     */
    private HostView host;
    /**
     * The last frame drawn; pixel checks read it, so they see a change only after draw has run.
     */
    private Bitmap frame;

    @Before
    public void start() {
        AppDriver.start(29, true);
        host = (HostView) AdRequestHelper.instance.getNavigator();
        // past the time after a resume in which the main screen drops input
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Shows the component over the current screen and draws a frame. */
    private void show(Component c) {
        AdRequestHelper.instance.setOverlay(c);
        draw();
    }

    private void draw() {
        // Runs posted work first so state and layout changes land before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // A new bitmap at the host's current size each time, so nothing of the previous frame
        // remains.
        frame = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(frame));
    }

    private void touch(int action, long down, long at, int x, int y) {
        // down is the time of the gesture's ACTION_DOWN and at is this event's own time; events
        // that share down belong to one gesture.
        host.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, now, x, y);
        // 50 ms after the press with the same down time, so the pair reads as one short tap at one
        // point.
        touch(MotionEvent.ACTION_UP, now, now + 50, x, y);
        draw();
    }

    private void drag(int x, int fromY, int toY) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, now, now, x, fromY);
        // One halfway step, then the target, 100 ms apart, so the list sees movement before the
        // release 50 ms later.
        touch(MotionEvent.ACTION_MOVE, now, now + 100, x, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, now, now + 200, x, toY);
        touch(MotionEvent.ACTION_UP, now, now + 250, x, toY);
        draw();
    }

    private Component screen() {
        return AdRequestHelper.instance.getCurrentScreen();
    }

    @Test
    public void aTappedButtonTellsItsClickListener() {
        // A list rather than a counter, so the test can also check which button was passed to the
        // listener.
        final ArrayList<AbstractButton> clicked = new ArrayList<>();
        Button button = new Button(screen(), "OK", new ClickListener() {
            @Override
            public void onClick(AbstractButton src) {
                clicked.add(src);
            }
        });
        // Alpha comes first: opaque red, read back from the frame as 0xffff0000.
        button.setFillColor(GlobalContext.platform.createColor(255, 255, 0, 0));
        show(button);
        int x = button.posX + button.width / 2;
        // A quarter of the way down, above a label drawn in the middle, so the pixel shows the
        // body colour.
        int y = button.posY + button.height / 4;
        assertEquals("the body is drawn", 0xffff0000, frame.getPixel(x, y));

        tap(x, y);
        assertEquals(1, clicked.size());
        assertSame(button, clicked.get(0));

        button.setEnabled(false);
        tap(x, y);
        assertEquals("a disabled button takes no click", 1, clicked.size());

        // a background colour is the body, and a light body gets dark text
        button.setEnabled(true);
        button.setBackgroundColor(ColorPalette.colorYellow);
        draw();
        assertEquals(0xffffff00, frame.getPixel(x, y));
        // Counts pixels on the button's middle row whose masked RGB is below 0x404040, which needs
        // a red byte of at most 0x40, so the yellow body (0xffff00) never counts.
        int dark = 0;
        for (int px = button.posX; px < button.posX + button.width; px++)
            if ((frame.getPixel(px, button.posY + button.height / 2) & 0xffffff) < 0x404040)
                dark++;
        assertTrue("dark text pixels: " + dark, dark > 0);
    }

    @Test
    public void aPopupClosedByItsDismissIconPassesNoPartOfTheTapOn() {
        // Relies on the app having opened its option popup as the overlay during start.
        Component popup = AdRequestHelper.instance.getOverlay();
        assertTrue(popup instanceof OptionPopup);
        // the icon sits on the popup's top right corner, over the start screen's option button
        tap(popup.posX + popup.width - 2, popup.posY + 2);
        assertNull(AdRequestHelper.instance.getOverlay());
    }

    @Test
    public void aPopupMenuIsAsWideWhenOpenedAgain() {
        // A 50 by 50 panel at (300, 500) for the menu to open from.
        Component anchor = new BasicPanel(screen());
        anchor.setSize(50, 50);
        anchor.setLocation(300, 500);
        // Two item ids, with null labels and null listeners in the arrays beside them.
        OfferListLayout menu = new OfferListLayout(screen(), new int[] {StringIds.SETTINGS, StringIds.HELP},
                new String[2], new ClickListener[2]);
        menu.setAnchor(anchor, 0, 0);
        show(menu);
        // The width after the first showing; showing the menu again must leave it unchanged.
        int width = menu.width;
        show(menu);
        assertEquals(width, menu.width);
    }

    @Test
    public void anInfoLabelWrapsALongTextAtSpacesAndNewlines() {
        InfoLabel label = new InfoLabel(screen());
        StringBuilder text = new StringBuilder();
        // Sixty words of the form wordN, far wider than the label, so the text has to wrap.
        for (int i = 0; i < 60; i++)
            text.append("word").append(i).append(' ');
        label.setText(text.toString().trim());
        show(label);
        int lines = label.getLineCount();
        assertTrue("lines: " + lines, lines >= 3);

        // the lines show as separate bands of text down the label
        int bands = 0;
        boolean inText = false;
        // Marks a row dark if any pixel has a low byte below 0x80; each change from a light row to
        // a dark one starts a band, so the bands match the lines only if a light row separates
        // each pair of lines.
        for (int y = label.posY; y < label.posY + label.getContentHeight(); y++) {
            boolean dark = false;
            for (int x = label.posX; x < label.posX + label.width && !dark; x++)
                dark = (frame.getPixel(x, y) & 0xff) < 0x80;
            if (dark && !inText)
                bands++;
            inText = dark;
        }
        assertEquals(lines, bands);

        // With wrapping off the long text stays on one line, but an explicit newline still breaks
        // it.
        label.setWordWrap(false);
        assertEquals(1, label.getLineCount());
        label.setText("one\ntwo");
        assertEquals(2, label.getLineCount());
    }

    /** The dark pixels of the label and how far right the rightmost lies from its left edge. */
    private int[] ink(InfoLabel label) {
        // ink[0] counts dark pixels and ink[1] is the largest x offset of one from the left edge;
        // both stay 0 for a label with no dark pixel.
        int[] ink = new int[2];
        for (int y = label.posY; y < label.posY + label.height; y++)
            for (int x = label.posX; x < label.posX + label.width; x++)
                if ((frame.getPixel(x, y) & 0xff) < 0x80) {
                    ink[0]++;
                    ink[1] = Math.max(ink[1], x - label.posX);
                }
        return ink;
    }

    @Test
    public void anInfoLabelShowsBoldRunsWithoutTheirTagsAndInAColumnTakesTheHeightOfItsWrappedLines() {
        LayoutPanel panel = new LayoutPanel(screen(), true);
        InfoLabel plain = new InfoLabel(panel);
        plain.setText("Word");
        InfoLabel bold = new InfoLabel(panel);
        bold.setText("<B>Word</B>");
        InfoLabel wrapped = new InfoLabel(panel);
        wrapped.setText("a text given before the column has a width, too long for one line of it");
        panel.addChild(plain, -1, 2);
        panel.addChild(bold, -1, 2);
        panel.addChild(wrapped, -1, 2);
        show(panel);
        int[] plainInk = ink(plain);
        int[] boldInk = ink(bold);
        // Bold strokes cover more pixels than plain ones for the same word.
        assertTrue("bold is darker", boldInk[0] > plainInk[0]);
        // Tags drawn as text would push the ink far to the right; the rightmost dark pixel must
        // stay under 1.25 times the plain one's, e.g. under 50 when the plain text ends at 40.
        assertTrue("no tags shown: " + boldInk[1] + " vs " + plainInk[1], boldInk[1] < plainInk[1] * 5 / 4);

        assertTrue(wrapped.getLineCount() > 1);
        // This text was set before the column had a width, yet its height must still cover every
        // wrapped line.
        assertEquals("no line cut off", wrapped.getContentHeight(), wrapped.height);
    }

    /** Thirty rows of 40 pixels; remembers the rows it is told were tapped. */
    private static class Rows extends ScrollList {
        /**
         * Each entry holds the row index and y exactly as onRowClicked received them.
         */
        final ArrayList<int[]> tapped = new ArrayList<>();

        Rows(Component parent) {
            super(parent);
        }

        @Override
        protected int getRowCount() {
            return 30;
        }

        @Override
        public int getRowHeight(int row) {
            return 40;
        }

        /**
         * Draws nothing; the tests check only the rows that taps report, never pixels.
         */
        @Override
        protected void drawRow(Canvas2 canvas, int row, int y) {
        }

        @Override
        protected void onRowClicked(int row, int x, int y) {
            tapped.add(new int[] {row, y});
        }
    }

    @Test
    public void aListScrollsByDraggingAndReportsTheTappedRow() {
        Rows list = new Rows(screen());
        show(list);
        int x = list.posX + list.width / 2;
        // With 40 px rows and no scrolling, 90 px down is row 90 / 40 = 2, at y 90 - 80 = 10
        // within it, so y is measured from the row's top.
        tap(x, list.posY + 90);
        assertEquals(2, list.tapped.get(0)[0]);
        assertEquals(10, list.tapped.get(0)[1]);

        // Moves the content up 200 px, five rows, so the same tap then lands on row 2 + 5 = 7,
        // again at y 10.
        drag(x, list.posY + 300, list.posY + 100);
        assertEquals("a drag is no tap", 1, list.tapped.size());
        tap(x, list.posY + 90);
        assertEquals(7, list.tapped.get(1)[0]);
        assertEquals(10, list.tapped.get(1)[1]);

        // scrolling stops at the last row
        drag(x, list.posY + list.height - 10, list.posY + 10);
        // Two drags of almost the list's height push past the end; the row 5 px above the bottom
        // must then be 29, the last, so scrolling stops there.
        drag(x, list.posY + list.height - 10, list.posY + 10);
        tap(x, list.posY + list.height - 5);
        assertEquals(29, list.tapped.get(2)[0]);
    }

    @Test
    public void aColumnGivesFixedChildrenTheirSizeAndSharesTheRestByWeight() {
        LayoutPanel panel = new LayoutPanel(screen(), true);
        Component top = new BasicPanel(panel);
        Component one = new BasicPanel(panel);
        Component three = new BasicPanel(panel);
        panel.addChild(top, 50, 2);
        panel.addChild(one, 1, 1);
        panel.addChild(three, 3, 1);
        show(panel);
        // The fixed child's 50 converted by the platform's metrics, as the column is expected to
        // convert it.
        int fixed = GlobalContext.platform.getScreenMetrics().toPixelsX(50);
        // What remains is shared by weights 1 and 3, a quarter and three quarters rounded; a rest
        // of 600 gives 150 and 450.
        int rest = panel.height - fixed;
        assertEquals(fixed, top.height);
        assertEquals(Math.round(rest / 4.0), one.height);
        assertEquals(Math.round(rest * 3 / 4.0), three.height);
        assertEquals(panel.posY + fixed, one.posY);
        // Children stack in order with no gap between them.
        assertEquals(one.posY + one.height, three.posY);

        // fixed children that overflow shrink in proportion and the shares get nothing
        panel.updateChildValue(top, 2000, 2);
        show(panel);
        assertEquals(panel.height, top.height, 1);
        assertEquals(0, one.height);
    }

    @Test
    public void theKeypadSendsTheTappedKeyOfItsLayout() {
        final StringBuilder typed = new StringBuilder();
        KeypadView keypad = new KeypadView(screen());
        keypad.setLayout(KeyboardLayouts.forLanguage("en"));
        keypad.setListener(new KeyListener() {
            public void onCharacter(char c) { typed.append(c); }
            public void onEnter() { typed.append('|'); }
            public void onDelete() { typed.append('<'); }
            public void onShow() { }
            public void onHide() { }
        });
        show(keypad);
        // QWERTY rows of 10, 9 and 7 keys, shorter rows centred, and a fourth row of toggle,
        // special key and enter
        int cell = (keypad.width - 3) / 10;
        int left = keypad.posX + (keypad.width - cell * 10) / 2;
        // Four rows are sized the same way, with the leftover split above and below.
        int row = (keypad.height - 3) / 4;
        int top = keypad.posY + (keypad.height - row * 4) / 2;
        // Centre of column 0 in row 0, the Q key.
        tap(left + cell / 2, top + row / 2);
        // Row 1's nine keys are shifted half a cell, so an x of one cell is the middle of its
        // first key, A.
        tap(left + cell, top + row * 3 / 2);
        // Row 2's seven keys are shifted 1.5 cells, so an x of two cells is the middle of its
        // first key, Z.
        tap(left + cell * 2, top + row * 5 / 2);
        // 9.5 cells lies past the seven letters, which end at 8.5, where the expected output shows
        // a delete.
        tap(left + cell * 19 / 2, top + row * 5 / 2);
        // The rightmost key of the fourth row is enter, recorded as '|'.
        tap(left + cell * 19 / 2, top + row * 7 / 2);
        assertEquals("QAZ<|", typed.toString());

        // the toggle key switches to the symbols
        tap(left + cell / 2, top + row * 7 / 2);
        tap(left + cell / 2, top + row / 2);
        assertEquals("QAZ<|0", typed.toString());

        // without a layout the keys form a grid of the given letters, filled from the top left
        keypad.setLayout(null);
        ArrayList<Character> letters = new ArrayList<>();
        for (char c = 'A'; c <= 'H'; c++)
            letters.add(c);
        keypad.setChars(letters);
        show(keypad);
        tap(keypad.posX + 20, keypad.posY + 20);
        assertEquals("QAZ<|0A", typed.toString());
    }
}
