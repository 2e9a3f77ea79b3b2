/*
 * Implements the app's Stage on an Android View. The attached screen draws through the Stage calls
 * into an offscreen bitmap, and onDraw copies that bitmap onto the real canvas. redraw sets a flag
 * that wipes the bitmap to white before the next frame; scheduleRedraw keeps the earlier pixels.
 * Each drawing call uses a Label's Paint. Calls that force fill or stroke put the paint's own
 * style back afterwards, because labels are shared between components. The screen is sized to the
 * view whether it attaches before or after the first size change.
 */
package app.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.core.CharListener;
import app.graphics.Drawable;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Key;
import app.graphics.Label;
import app.graphics.Pointer;
import app.graphics.Polygon;
import app.graphics.Stage;

/**
 * The view that shows the app: the Stage that the main screen attaches to and the Canvas2 it draws
 * through. Frames are drawn into a bitmap that lasts between frames, so that a frame may redraw
 * only the component that asked for it; onDraw shows that bitmap. Touches become Events, BACK and
 * MENU become Keys, and size changes go to the screen.
 */
public class HostView extends View implements Stage {
    private Drawable screen;
    /**
     * Null until the view first has a non-empty size; onDraw skips everything until then.
     */
    private Bitmap buffer;
    private Canvas canvas;
    /** A full frame was asked for: it starts on a white bitmap, so nothing of the last screen stays. */
    private boolean fullFrame;
    private Label fillPaint;
    private Label strokePaint;
    private Label textPaint;
    private final RectF rect = new RectF();
    private final ArrayList<CharListener> charListeners = new ArrayList<>();

    // the touch in progress: where it began, its last point and that of a second pointer
    private int startX;
    private int startY;
    private int lastX;
    private int lastY;
    private int lastX2;
    private int lastY2;

    public HostView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The paints of the calls without a Label until a component sets its own: a white fill,
        // black lines and text.
        fillPaint = new AndroidLabel();
        fillPaint.setColor(new AndroidColor(255, 255, 255, 255));
        strokePaint = new AndroidLabel();
        textPaint = new AndroidLabel();
    }

    @Override
    public void attach(Drawable screen) {
        this.screen = screen;
        // A screen attached after the view has a size takes that size now; one attached earlier
        // gets it from onSizeChanged.
        if (buffer != null) {
            screen.setSize(buffer.getWidth(), buffer.getHeight());
            screen.setLocation(0, 0);
        }
        postInvalidate();
    }

    @Override
    public void redraw() {
        // Nothing is drawn here: the next onDraw reads and clears the flag, so several calls
        // before one frame wipe the bitmap only once.
        fullFrame = true;
        postInvalidate();
    }

    @Override
    public void scheduleRedraw() {
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // a view squeezed to nothing keeps its last frame until it has room again
        if (w <= 0 || h <= 0)
            return;
        // The pixels of the old frame are not carried over; the new bitmap starts transparent.
        buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(buffer);
        if (screen != null) {
            screen.setSize(w, h);
            screen.setLocation(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas target) {
        if (buffer == null)
            return;
        if (screen != null) {
            // A clip or rotation left open by the screen ends with its frame.
            int count = canvas.save();
            if (fullFrame)
                buffer.eraseColor(0xFFFFFFFF);
            // Cleared before screen.draw, so a redraw asked for while drawing sets it again for
            // the next frame and is not lost.
            fullFrame = false;
            screen.draw(this);
            canvas.restoreToCount(count);
        }
        // Shown even when no screen is attached, so the last frame stays on screen.
        target.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        if (screen == null)
            return false;
        // Pointer 0 gives x and y for every action; the second pointer is read only where the
        // action has one.
        int x = (int) motion.getX(0);
        int y = (int) motion.getY(0);
        // Milliseconds since the gesture's first touch went down.
        int duration = (int) (motion.getEventTime() - motion.getDownTime());
        Event event = null;
        switch (motion.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startX = x;
            startY = y;
            // A fresh press has not moved: start and current point are the same and the deltas are
            // zero.
            event = new Event(Event.PRESS, x, y, x, y, 0, 0, 0);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            lastX2 = (int) motion.getX(1);
            lastY2 = (int) motion.getY(1);
            // A second finger: the event carries the first finger's point and the second finger's
            // point, with no Pointer.
            event = new Event(Event.PRESS, x, y, lastX2, lastY2, null);
            break;
        case MotionEvent.ACTION_MOVE:
            if (motion.getPointerCount() > 1) {
                int x2 = (int) motion.getX(1);
                int y2 = (int) motion.getY(1);
                // The first finger's previous and current points go in the event, and the second
                // finger's previous and current points go in the Pointer; the second finger's
                // point is then kept for the next move.
                event = new Event(Event.MOVE, lastX, lastY, x, y, new Pointer(lastX2, lastY2, x2, y2));
                lastX2 = x2;
                lastY2 = y2;
            } else {
                // Deltas are measured from the previous event (lastX 100 and x 104 give 4), while
                // startX and startY stay where the press began.
                event = new Event(Event.DRAG, x, y, startX, startY, x - lastX, y - lastY, duration);
            }
            break;
        case MotionEvent.ACTION_UP:
            event = new Event(Event.RELEASE, x, y, startX, startY, x - lastX, y - lastY, duration);
            break;
        }
        // Updated after the event is built, so each delta is against the previous touch action,
        // including actions that make no event, such as a second finger lifting.
        lastX = x;
        lastY = y;
        if (event != null)
            screen.onEvent(event);
        // True for every action while a screen is attached, so Android goes on sending the
        // gesture's later events to this view.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Key key = keyCode == KeyEvent.KEYCODE_BACK ? Key.BACK : keyCode == KeyEvent.KEYCODE_MENU ? Key.MENU : null;
        // BACK and MENU go to the screen first. When the screen does not take them, key is
        // non-null, so they skip the character branch and go to Android's default handling.
        if (key != null && screen != null && screen.handleKey(key))
            return true;
        // Delete becomes '\b'; keys with no character give 0 and fall through to the default
        // handling.
        char c = keyCode == KeyEvent.KEYCODE_DEL ? '\b' : (char) keyEvent.getUnicodeChar();
        if (key == null && c != 0) {
            // Iterates over a copy, so a listener may add listeners while it is being told.
            for (CharListener listener : new ArrayList<>(charListeners))
                listener.onChar(c);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void addListener(CharListener listener) {
        charListeners.add(listener);
    }

    private static Paint paint(Label label) {
        // Every Label passed to this view must be an AndroidLabel; the cast fails otherwise.
        return ((AndroidLabel) label).paint;
    }

    /** Draws with the label's paint set to fill, whatever its own style. */
    private Paint fill(Label label) {
        Paint paint = paint(label);
        // Leaves the style at FILL; the callers save the style first and put it back after
        // drawing.
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private RectF rect(int x, int y, int width, int height) {
        // The returned RectF is shared and is overwritten by the next call, so it has to be used
        // at once.
        rect.set(x, y, x + width, y + height);
        return rect;
    }

    @Override
    public void drawText(String text, int x, int y, Label label) {
        // The label's vertical alignment decides whether y is the top, centre, bottom or baseline
        // of the text.
        canvas.drawText(text, x, ((AndroidLabel) label).baseline(y), paint(label));
    }

    @Override
    public void drawText(String text, int x, int y) {
        drawText(text, x, y, textPaint);
    }

    @Override
    public void drawTextBlock(String text, int x, int y, Label label) {
        String[] lines = text.split("\n");
        // Lines are one text height apart: with a height of 15, the third line is drawn at y + 30.
        // split drops trailing empty lines.
        int lineHeight = label.getTextHeight();
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x, y + i * lineHeight, label);
        }
    }

    @Override
    public void drawOutlinedText(String text, int x, int y, Label label) {
        Paint paint = paint(label);
        if (label.getOutline() != null) {
            Paint.Style style = paint.getStyle();
            int color = paint.getColor();
            float width = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            // The outline is one eighth of the text size, at least 2 pixels: size 24 gives 3 and
            // size 12 gives 2. It is drawn first so that the fill covers its inner half, and the
            // paint's style, colour and width are put back before the fill.
            paint.setStrokeWidth(Math.max(2, paint.getTextSize() / 8));
            paint.setColor(label.getOutline().getArgb());
            drawText(text, x, y, label);
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(style);
        }
        drawText(text, x, y, label);
    }

    @Override
    public void drawOutlinedText(String text, int x, int y) {
        drawOutlinedText(text, x, y, textPaint);
    }

    @Override
    public void fillRect(int x, int y, int width, int height, Label label) {
        Paint paint = paint(label);
        Paint.Style style = paint.getStyle();
        // A label set to stroke still fills here; its style is put back on the next line.
        canvas.drawRect(rect(x, y, width, height), fill(label));
        paint.setStyle(style);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        fillRect(x, y, width, height, fillPaint);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, Label label) {
        canvas.drawRect(rect(x, y, width, height), paint(label));
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int rx, int ry, Label label) {
        canvas.drawRoundRect(rect(x, y, width, height), rx, ry, paint(label));
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int rx, int ry) {
        // Uses the current fill paint, which setFillPaint may have replaced with a component's own
        // label.
        Paint.Style style = paint(fillPaint).getStyle();
        canvas.drawRoundRect(rect(x, y, width, height), rx, ry, fill(fillPaint));
        paint(fillPaint).setStyle(style);
    }

    @Override
    public void strokeRoundRect(int x, int y, int width, int height, int rx, int ry) {
        Paint paint = paint(strokePaint);
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect(x, y, width, height), rx, ry, paint);
        paint.setStyle(style);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, Label label) {
        canvas.drawLine(x1, y1, x2, y2, paint(label));
    }

    @Override
    public void drawEllipse(int x, int y, int width, int height, Label label) {
        canvas.drawOval(rect(x, y, width, height), paint(label));
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int sweepAngle, Label label) {
        Paint paint = paint(label);
        // a filling label draws the slice, an outlining one the curve alone
        canvas.drawArc(rect(x, y, width, height), startAngle, sweepAngle, paint.getStyle() == Paint.Style.FILL, paint);
    }

    @Override
    public void drawImage(Image image, int x, int y) {
        canvas.drawBitmap(((AndroidImage) image).bitmap, x, y, null);
    }

    @Override
    public void drawImageRect(Image image, int x, int y, int width, int height, Label label) {
        // Scales the whole bitmap into the rectangle; a null label draws with no paint.
        canvas.drawBitmap(((AndroidImage) image).bitmap, null, new Rect(x, y, x + width, y + height), label == null ? null : paint(label));
    }

    @Override
    public void fillShape(Polygon polygon, Label label) {
        Paint paint = paint(label);
        Paint.Style style = paint.getStyle();
        canvas.drawPath(((AndroidBuffer) polygon).path, fill(label));
        paint.setStyle(style);
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        // Saves before clipping, so restore undoes the clip; onDraw's restoreToCount ends any clip
        // the screen leaves open.
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public void rotate(double degrees, int centerX, int centerY) {
        // Turns everything drawn after it until a restore, so it is paired with save.
        canvas.rotate((float) degrees, centerX, centerY);
    }

    @Override
    public void setFillPaint(Label label) {
        // Calls without a Label use this one from now on. It is kept by reference, so later
        // changes to the label show in later draws.
        fillPaint = label;
    }

    @Override
    public void setStrokePaint(Label label) {
        strokePaint = label;
    }

    @Override
    public void setTextPaint(Label label) {
        textPaint = label;
    }

    /** Nothing to do: what was drawn shows on the next onDraw. */
    @Override
    public void flush() {
    }
}
