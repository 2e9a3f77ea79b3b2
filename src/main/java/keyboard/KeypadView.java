/*
 * Draws an on-screen keypad and turns touches into KeyListener calls. Without a LayoutData it
 * packs the characters, delete, enter and an optional special key into a near-square grid of
 * cells. With one, it lays out rows of given sizes, centres the shorter rows and adds control keys
 * at the ends of the last rows. setSize computes the geometry that draw, keyAt and setLocation
 * read, so chars or a layout must be set before it runs. onEvent records the key under a press and
 * calls the listener only when a tap ends on that same key.
 */
package keyboard;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.catalog.GameCatalog;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Label;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.keyboard2.LayoutData;
import app.screen.AdRequestHelper;
import ui.widgets.Component;

import java.util.ArrayList;

public class KeypadView extends Component
{
    private Label fillPaint;
    private Label textPaint;
    private Label strokePaint;
    /**
     * Current case for caseToggle; also picks which caseLabel variant updateLabel shows.
     */
    private boolean uppercase = true;

    private int rows = 3;
    private int columns = 9;
    private int cellWidth;
    private int cellHeight;
    /**
     * In grid mode, false mirrors each row so that cell index 0 sits at the right.
     */
    private boolean leftToRight = true;
    private boolean showEnter;
    /**
     * Set by setSize when the layout gives four row sizes; the last character row is then 3
     * instead of 2.
     */
    private boolean threeSegments;

    /**
     * Grid-mode key table in row-major order, columns*rows long; 0 marks a free cell while setSize
     * fills it.
     */
    private char[] cells;
    /**
     * First cell of the special key and its width in cells; in layout mode the span is columns -
     * 4.
     */
    private int specialIndex;
    private int specialSpan;
    /**
     * Key under the current press, 0 when none; it drives highlighting and the tap match in
     * onEvent.
     */
    private char pressedChar;

    /**
     * Index of the first trailing enter cell; draw paints the two-cell enter key only there.
     */
    private int newlineStart;
    /**
     * Layout mode only: true while chars and segmentSizes point at the layout's alternate set.
     */
    private boolean alternateMode;
    private LayoutData layout;
    private char specialChar = 0;
    private KeyListener listener;
    private int originX;
    private int originY;
    /**
     * When set, the enter key becomes a case switch labelled with caseLabel.
     */
    private boolean caseToggle;
    private int charCount;
    /**
     * Text on the case-toggle key, rewritten by updateLabel.
     */
    private String caseLabel = "ABC";
    /**
     * Characters to show: the caller's list in grid mode, or the layout's current set.
     */
    private ArrayList<Character> chars;
    /**
     * Per-row x indent in pixels that centres shorter layout rows.
     */
    private int[] segmentOffsets;
    /**
     * Characters per layout row; chars holds them back to back in row order.
     */
    private int[] segmentSizes;
    /**
     * Cells reserved for enter at the end of the grid.
     */
    private int trailingNewlines = 2;
    /**
     * Optional whitelist of uppercase characters; when null, the dictionary's excluded list
     * applies instead.
     */
    private String allowedChars;
    /**
     * Cells the grid must hold, set in setSize from the character count plus the reserved keys.
     */
    private int cellCount;
    private int margin;
    /**
     * Icons are cached at their last loaded size and reloaded only when the key size changes.
     */
    private Image deleteIcon;
    private Image dismissIcon;

    public KeypadView(Component parent)
    {
        // Three shared paints: a black 2-pixel outline, a white fill that turns light gray for the
        // pressed key, and black text centred on the point given.
        super(parent);
        strokePaint = GlobalContext.platform.createLabel();
        strokePaint.setColor(ColorPalette.colorBlack);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(DrawStyle.STROKE);

        fillPaint = GlobalContext.platform.createLabel();
        fillPaint.setColor(ColorPalette.colorWhite);
        fillPaint.setStyle(DrawStyle.FILL);

        textPaint = GlobalContext.platform.createLabel();
        textPaint.setColor(ColorPalette.colorBlack);
        textPaint.setStyle(DrawStyle.FILL);
        textPaint.setAlignment(Alignment.CENTER);
        textPaint.setVerticalAlignment(Alignment.CENTER);
    }

    private char keyAt(Event event)
    {
        // Layout mode resolves a touch by rows and segments; grid mode resolves it by cell index.
        if (layout != null)
            return charAt(event.getX(), event.getY());

        int index = cellIndex(event.getX(), event.getY());
        return cells[index];
    }

    private int cellIndex(int fx, int fy)
    {
        // x and y are clamped to the last column and row; a touch left of or above the grid gives
        // index 0 rather than a miss.
        int cx = (fx - originX) / cellWidth;
        if (cx >= columns - 1)
        {
            cx = columns - 1;
        }

        if (cx < 0)
        {
            return 0;
        }

        int cy = (fy - originY) / cellHeight;
        if (cy >= rows)
        {
            cy = rows - 1;
        }

        if (cy < 0)
        {
            return 0;
        }

        int lrIndex = columns * cy + cx;
        // With 9 columns, a touch in column 2 of row 1 gives 11 left to right, and 9 - 2 - 1 + 9 =
        // 15 when mirrored.
        return leftToRight ? lrIndex : columns - cx - 1 + cy * columns;
    }

    // 2 toggles the alternate character set, 1 marks the special key
    private char charAt(int x, int y)
    {
        // segmentCount is the index of the last character row, whose left and right ends carry
        // enter, dash or delete.
        int segmentCount = threeSegments ? 3 : 2;
        int py = (y - originY) / cellHeight;
        // Touches above the grid return 0, which onEvent treats as no key; touches below it clamp
        // to the last row.
        if (py < 0) return 0;
        if (py >= rows) py = rows - 1;

        int offsetX = segmentOffsets[py];
        int px = (x - originX - offsetX) / cellWidth;
        // Only the last row accepts a negative px, because its left indent can hold the enter or
        // dash key.
        if (py != segmentCount && px < 0) return 0;
        if (px >= columns - 1) px = columns - 1;

        // chars is flat, so a row's index adds the sizes of the rows above it: row 1, px 3 with
        // sizes 10 and 9 reads chars.get(13).
        if (py == 0 && px < segmentSizes[0]) return chars.get(px);
        else if (py == 1 && px >= 0 && px < segmentSizes[1]) return chars.get(px + segmentSizes[0]);
        // With showEnter, a touch in the last row's left indent is enter.
        if (showEnter && py == segmentCount && x - originX < offsetX) return '\n';
        // Outside the alternate set, the first cell of the last row is a dash key.
        if (py == segmentCount && !alternateMode && x < originX + cellWidth) return '-';
        // On the last row the rightmost cell is kept for delete, so character hits stop before it.
        if (py == 2 && px >= 0 && px < segmentSizes[2]) if (py != segmentCount || x - originX < width - cellWidth)
            return chars.get(px + segmentSizes[0] + segmentSizes[1]);
        if (segmentSizes.length == 4 && py == 3 && px >= 0 && px < segmentSizes[3]) if (x - originX < width - cellWidth)
            return chars.get(px + segmentSizes[0] + segmentSizes[1] + segmentSizes[2]);
        // Anything past the last row's characters is delete.
        if (py == segmentCount && px >= segmentSizes[segmentCount]) return '\b';
        // Row 3 as a control row: its two rightmost cells give enter, its two leftmost give the
        // alternate-set toggle 2, and the middle gives the special character.
        if (py == 3 && x - originX >= width - (cellWidth * 2)) return '\n';
        if (py == 3 && x - originX < cellWidth * 2) return 2;
        if (py == 3 && x - originX >= cellWidth * 2) return specialChar;
        return 0;
    }

    private boolean isCharAllowed(char c)
    {
        // Apps in category 1 accept every character.
        if (GameCatalog.getSelectedApp().categoryId == 1) return true;

        // The grid keypad has no layout; like updateLabel it goes by the default language.
        Dictionary dict = AppContext.getInstance().getDictionary(layout != null ? layout.language : GameCatalog.defaultLocale);
        // The whitelist holds uppercase forms, so the dictionary uppercases c first; when a
        // whitelist is set, the excluded list is not consulted.
        if (allowedChars != null)
            return allowedChars.contains(Character.toString(dict.toUpperChar(c)));

        char[] disabled = dict.getSettings().getExcludedChars();
        if (disabled == null) return true;
        // Excluded characters are compared in lowercase.
        c = dict.toLowerChar(c);
        for (int i = 0; i < disabled.length; i++)
            if (disabled[i] == c) return false;
        return true;
    }

    private void updateLabel()
    {
        // caseLabel shows the first variant, the lowercase letters where they are plain letters,
        // while uppercase is true.
        StringBuilder sb = new StringBuilder();
        String language = GameCatalog.defaultLocale;
        // Grid mode takes the first three cells with their case flipped, so cells needs at least
        // three entries.
        if (cells != null)
        {
            for (int i = 0; i < 3; i++)
            {
                char ch = cells != null ? cells[i] : chars.get(i);
                sb.append(uppercase ? Character.toLowerCase(ch) : Character.toUpperCase(ch));
            }
            caseLabel = sb.toString();
        }
        else
        {
            // Otherwise the label depends on the default language's script: scripts 2 and 3 have
            // their own three-letter labels.
            Dictionary dictionary = AppContext.getInstance().getDictionary(language);
            if (dictionary.getScript() == 2)
            {
                caseLabel = uppercase ? "\u0430\u0431\u0432" : "\u0410\u0411\u0412";
            }
            else if (dictionary.getScript() == 3)
            {
                caseLabel = uppercase ? "\u03b1\u03b2\u03b3" : "\u0391\u0392\u0393";
            }
            else
            {
                caseLabel = uppercase ? "abc" : "ABC";
            }
        }
    }

    private void applyCase()
    {
        // Only grid cells are rewritten; layout characters are lowered at draw time instead. The
        // label is then refreshed.
        if (cells != null) for (int i = 0; i < cells.length; i++)
        {
            if (Character.isLetter(cells[i]))
                if (uppercase) cells[i] = Character.toUpperCase(cells[i]);
                else cells[i] = Character.toLowerCase(cells[i]);
        }

        updateLabel();
    }

    @Override public void draw(Canvas2 canvas2)
    {
        // Walks rows and columns, works out each cell's key, then paints it as a rounded fill, its
        // content and a stroke outline; grid mode reads cells through k, and layout mode reads
        // chars through index plus the column.
        super.draw(canvas2);

        int index = 0;
        int xpos = 0;
        // Text is 65% of the smaller cell side, keys are 90% of the cell and centred with
        // keyOffsetX/Y as the gap on each side, and corners round by 15%: 40x50 cells give text
        // 26, keys 36x45 and offsets of 2.
        int textSize = Math.min(this.cellWidth, this.cellHeight);
        textPaint.setTextSize((int) (textSize * 0.65f));
        int halfWidth = (int) (cellWidth * 0.5);
        int halfHeight = cellHeight / 2;
        int keyWidth = (int) (cellWidth * 0.9);
        int keyOffsetX = (cellWidth - keyWidth) / 2;
        int keyHeight = (int) (cellHeight * 0.9);
        int keyOffsetY = (cellHeight - keyHeight) / 2;
        int arcWidth = (int) (cellWidth * 0.15);
        int arcHeight = (int) (cellHeight * 0.15);
        // With includeEnter, the enter key sits in the last row's left indent instead of on a
        // control row.
        int lastRow = threeSegments ? 3 : 2;
        boolean includeEnter = layout != null && showEnter;
        // For right-to-left grids, k starts at the end of the first row and walks backwards.
        int k = leftToRight ? 0 : columns - 1;
        int offsetX, offsetY;
        for (int i = 0; i < rows; i++)
        {
            offsetX = layout == null ? 0 : segmentOffsets[i];
            // Column -1 is the extra key left of the last row in layout mode: enter with
            // includeEnter, otherwise the dash when the alternate set is off.
            for (int j = !includeEnter && (layout == null || alternateMode) || i != lastRow ? 0 : -1; j < columns; j++)
            {
                char ch;
                boolean red = false;
                if (layout != null)
                {
                    // Cells inside the row's segment are characters; the rest get control codes by
                    // position: delete in the last column, enter near the end of row 3, the toggle
                    // 2 at its start and 1 for the special key at column 2.
                    if (i <= lastRow && j >= 0 && j < segmentSizes[i])
                    {
                        ch = chars.get(index + j);
                        if (caseToggle && !uppercase)
                            if (Character.isLetter(ch))
                                ch = Character.toLowerCase(ch);
                        // Disallowed characters are drawn grayed and are never highlighted.
                        red = !isCharAllowed(ch);
                    }
                    else if (!includeEnter && layout != null && !alternateMode && i == lastRow && j == -1)
                    {
                        ch = '-';
                    }
                    else if (i == lastRow && j == columns - 1)
                        ch = '\b';
                    else if (!includeEnter && i == 3 && j == columns - 2)
                        ch = '\n';
                    else if (includeEnter && i == lastRow && j == -1)
                        ch = '\n';
                    else if (i == 3 && j == 0)
                        ch = 2;
                    else if (i == 3 && j == 2)
                        ch = 1;
                    else
                        ch = 0;
                }
                else
                {
                    ch = cells[k];
                    // Grid mode checks only letters against the whitelist; other keys are never
                    // grayed here.
                    if (allowedChars != null)
                    {
                        String cs = Character.toString(ch);
                        red = Character.isLetter(ch) && !allowedChars.contains(cs.toUpperCase());
                    }
                }

                // The paints are shared, so each key sets its fill before drawing.
                fillPaint.setColor(!red && pressedChar == ch ? ColorPalette.colorLightGray : ColorPalette.colorWhite);
                if (ch == '\n')
                {
                    // Grid mode draws the two-cell enter key once, at the first trailing cell, and
                    // the second enter cell draws nothing; with includeEnter in layout mode the
                    // key fills the last row's indent.
                    if (k == newlineStart || layout != null)
                    {
                        int width = includeEnter ? originX : (cellWidth * j + originX);
                        offsetY = cellHeight * i + originY + keyOffsetY;
                        int actualWidth = includeEnter && layout != null ? (offsetX - keyOffsetX * 2) : cellWidth + keyWidth;
                        // In case-toggle mode the enter key shows caseLabel instead of the dismiss
                        // icon.
                        if (caseToggle)
                        {
                            canvas2.drawRoundRect(width + keyOffsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, fillPaint);
                            canvas2.drawText(caseLabel, width + keyOffsetX + actualWidth / 2, offsetY + keyHeight / 2, textPaint);
                            canvas2.drawRoundRect(width + keyOffsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, strokePaint);
                        }
                        else
                        {
                            if (dismissIcon == null || dismissIcon.getWidth() != keyWidth || dismissIcon.getHeight() != keyHeight)
                                dismissIcon = GlobalContext.platform.loadImage("text/dismiss.png", keyWidth, keyHeight);
                            int iconOffsetX = (actualWidth - dismissIcon.getWidth()) / 2;
                            int iconOffsetY = (cellHeight - dismissIcon.getHeight()) / 2;

                            canvas2.drawRoundRect(width + keyOffsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, fillPaint);
                            canvas2.drawImage(dismissIcon, width + keyOffsetX + iconOffsetX, offsetY + iconOffsetY - 1);
                            canvas2.drawRoundRect(width + keyOffsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, strokePaint);
                        }
                    }
                }
                else if (!alternateMode && layout != null && ch == '-')
                {
                    // The dash key always takes the row's first cell at originX and ignores the
                    // row indent.
                    canvas2.drawRoundRect(keyOffsetX + originX, offsetY = i * cellHeight + originY + keyOffsetY, keyWidth, keyHeight, arcWidth, arcHeight, fillPaint);
                    canvas2.drawText("-", originX + halfWidth, offsetY + halfHeight - keyOffsetY - 1, textPaint);
                    canvas2.drawRoundRect(keyOffsetX + originX, offsetY, keyWidth, keyHeight, arcWidth, arcHeight, strokePaint);
                }
                else if (ch == '\b')
                {
                    // Delete starts after the last character key drawn (xpos) and stretches to the
                    // component's right edge, so it relies on that row's characters being drawn
                    // first.
                    offsetX = xpos + keyWidth + keyOffsetX + keyOffsetX;
                    offsetY = i * cellHeight + originY + keyOffsetY;
                    int actualWidth = posX + width - offsetX - keyOffsetX;

                    // The icon takes 75% of the key width and is centred: a 100-pixel key gets a
                    // 75-pixel icon offset by 12.
                    int deleteX = (int)(actualWidth * 0.75);
                    if (deleteIcon == null || deleteIcon.getWidth() != deleteX || deleteIcon.getHeight() != keyHeight)
                        deleteIcon = GlobalContext.platform.loadImage("text/delete_key.png", deleteX, keyHeight);
                    int iconOffsetX = (actualWidth - deleteX) / 2;
                    int iconOffsetY = (cellHeight - keyHeight) / 2;
                    canvas2.drawRoundRect(offsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, fillPaint);
                    canvas2.drawImage(deleteIcon, offsetX + iconOffsetX - 1, offsetY + iconOffsetY - 1);
                    canvas2.drawRoundRect(offsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, strokePaint);
                }
                else if (ch == 2)
                {
                    // The alternate-set toggle spans two cells and is labelled 123.
                    offsetX = cellWidth * j + originX + keyOffsetX;
                    offsetY = i * cellHeight + originY + keyOffsetY;
                    int actualWidth = keyWidth + cellWidth;

                    if (dismissIcon == null || dismissIcon.getWidth() != keyWidth || dismissIcon.getHeight() != keyHeight)
                        dismissIcon = GlobalContext.platform.loadImage("text/dismiss.png", keyWidth, keyHeight);

                    canvas2.drawRoundRect(offsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, fillPaint);
                    canvas2.drawText("123", cellWidth * j + cellWidth + originX, offsetY + halfHeight - keyOffsetY - 1, textPaint);
                    canvas2.drawRoundRect(offsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, strokePaint);
                }
                else if ((layout == null && ch == specialChar) || ch == 1)
                {
                    // In grid mode only the first special cell draws, spanning specialSpan cells;
                    // offset centres the text, so span 3 with 40-pixel cells gives 20 + 40 = 60,
                    // the middle of 120 pixels.
                    if (k == specialIndex || layout != null)
                    {
                        String text = Character.toString(specialChar);
                        int offset = halfWidth + (specialSpan - 1) * cellWidth / 2;
                        offsetX = cellWidth * j + originX + keyOffsetX;
                        offsetY = i * cellHeight + originY + keyOffsetY;
                        Label paint = fillPaint;
                        int actualWidth = keyWidth + (specialSpan - 1) * cellWidth;
                        canvas2.drawRoundRect(offsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, paint);
                        canvas2.drawRoundRect(offsetX, offsetY, actualWidth, keyHeight, arcWidth, arcHeight, strokePaint);
                        canvas2.drawText(text, cellWidth * j + offset + originX, offsetY + halfHeight - keyOffsetY - 1, textPaint);
                    }
                }
                else if (ch > 0)
                {
                    String text = Character.toString(ch);
                    // xpos is kept for the delete key drawn later in the row.
                    xpos = cellWidth * j + originX + offsetX + keyOffsetX;
                    offsetY = i * cellHeight + originY + keyOffsetY;
                    // A pressed, allowed key is drawn twice as tall and reaches up by one key
                    // height as a preview.
                    int actualHeight = pressedChar == ch && !red ? keyHeight * 2 : keyHeight;
                    if (pressedChar == ch && !red)
                        offsetY -= keyHeight;
                    if (red)
                    {
                        textPaint.setColor(ColorPalette.colorLightGray);
                        strokePaint.setColor(ColorPalette.colorLightGray);
                    }
                    canvas2.drawRoundRect(xpos, offsetY, keyWidth, actualHeight, arcWidth, arcHeight, fillPaint);
                    canvas2.drawRoundRect(xpos, offsetY, keyWidth, actualHeight, arcWidth, arcHeight, strokePaint);
                    canvas2.drawText(text, cellWidth * j + halfWidth + offsetX + originX, offsetY + halfHeight - keyOffsetY - 1, textPaint);
                    // The shared paints go back to black for the next key.
                    if (red)
                    {
                        textPaint.setColor(ColorPalette.colorBlack);
                        strokePaint.setColor(ColorPalette.colorBlack);
                    }
                }

                if (layout == null)
                {
                    // Right to left, k steps back and, on passing a row start, jumps two rows
                    // forward to the next row's end: with 9 columns k runs 8 to 0, then -1 becomes
                    // 17.
                    if (leftToRight)
                    {
                        k++;
                    }
                    else
                    {
                        k--;
                        if ((k + 1) % columns == 0)
                        {
                            k += columns * 2;
                        }
                    }
                }
            }

            // Moves past this row's characters in the flat chars list.
            if (layout != null && i <= lastRow)
                index += segmentSizes[i];
        }
    }

    @Override public void onEvent(Event event)
    {
        // A press records the key under it, and any event outside the view clears it.
        if (containsEvent(event))
        {
            if (event.isPressed())
            {
                pressedChar = keyAt(event);
            }
        }
        else pressedChar = 0;

        if (listener != null && pressedChar != 0 && event.isTap(1000, 1000))
        {
            // A tap counts if either its current or its start point is inside; it fires only if
            // the key under it matches the pressed key, so sliding onto another key cancels.
            if (contains(event.getX(), event.getY()) || contains(event.getStartX(), event.getStartY()))
            {
                char c = keyAt(event);
                if (c == pressedChar)
                {
                    if (c == '\b') listener.onDelete();
                    else if (c == '\n')
                    {
                        // With caseToggle, enter flips the case and starts a screen transition
                        // instead of reaching the listener.
                        if (caseToggle)
                        {
                            uppercase = !uppercase;
                            applyCase();
                            AdRequestHelper.instance.beginTransition();
                        }
                        else listener.onEnter();
                    }
                    else if (c == 2)
                    {
                        // The alternate set has other row sizes, so setSize rebuilds the geometry
                        // at the current size.
                        alternateMode = !alternateMode;
                        if (alternateMode)
                        {
                            chars = layout.altChars;
                            segmentSizes = layout.altRowSizes;
                        }
                        else
                        {
                            chars = layout.chars;
                            segmentSizes = layout.rowSizes;
                        }

                        setSize(width, height);
                    }
                    else
                    {
                        // Disallowed characters are dropped silently; allowed letters are lowered
                        // when caseToggle is on and uppercase is off.
                        boolean red = !isCharAllowed(c);

                        if (caseToggle && !uppercase) if (Character.isLetter(pressedChar))
                            pressedChar = Character.toLowerCase(pressedChar);

                        if (!red)
                        {
                            listener.onCharacter(pressedChar);
                        }
                    }
                }
            }
        }

        // Every release ends the press, after any tap has been handled.
        if (event.isRelease())
        {
            pressedChar = 0;
        }
    }

    @Override public void setLocation(int posX, int posY)
    {
        super.setLocation(posX, posY);
        // Centres the grid in the view using the cell size from the latest setSize: width 400 with
        // 9 columns of 40 puts originX at posX + 20.
        originX = posX + (width - cellWidth * columns) / 2;
        originY = posY + (height - cellHeight * rows) / 2;
    }

    @Override public void setSize(int actualWidth, int actualHeight)
    {
        // Rebuilds all key geometry for the given size; chars must be set because its count drives
        // the grid, and applyCase runs before and after so the cells and label follow the current
        // case.
        super.setSize(actualWidth, actualHeight);

        charCount = chars.size();
        // Three cells are added for the delete key and the two enter cells, plus three more for a
        // special key when one is set.
        cellCount = charCount + (specialChar != 0 ? 3 : 0) + 3;
        margin = 1;

        if (caseToggle)
        {
            applyCase();
        }

        if (layout == null)
        {
            // compute optimal grid
            int bestGridError = 100;
            // Tries every column count and keeps the squarest cell; only errors below 100 pixels
            // count, and ties keep fewer columns. Example: 30 cells in 400x300 gives 7x5 cells of
            // 57x60, an error of 3.
            this.columns = this.rows = -1;
            for (int columnCount = 2; columnCount <= cellCount; columnCount++)
            {
                int rowCount = cellCount / columnCount + (cellCount % columnCount == 0 ? 0 : 1);
                int cellWidth = actualWidth / columnCount;
                int cellHeight = actualHeight / rowCount;
                int gridError = cellHeight == 0 ? 1000 : Math.abs(cellHeight - cellWidth);
                if (gridError < bestGridError)
                {
                    bestGridError = gridError;
                    this.columns = columnCount;
                    this.rows = rowCount;
                }
            }

            // single row of characters
            if (this.columns == -1)
            {
                this.columns = cellCount;
                this.rows = 1;
            }

            // Drops columns while a whole row's worth of cells is spare, which keeps columns*rows
            // >= cellCount: the 7x5 example has 5 spare and becomes 6x5 with none.
            if (this.columns > this.rows)
            {
                while (columns * rows - cellCount >= rows && columns > 2)
                {
                    columns--;
                }
            }

            margin = 1;

            // One pixel of margin on each side plus one more pixel comes off before dividing: 400
            // wide over 6 columns gives 66.
            cellWidth = (actualWidth - margin * 2 - 1) / this.columns;
            cellHeight = Math.round(((actualHeight - margin * 2 - 1) / this.rows));

            specialSpan = 3;
            int cellSpareCount = this.columns * this.rows - cellCount;
            // When the last row would hold one occupied cell, the row is dropped, cellCount loses
            // one and specialSpan starts at 2: 6x5 with 25 cells becomes 6x4.
            if (cellSpareCount == this.columns - 1)// drop the nearly empty last row
            {
                specialSpan = 2;
                cellCount--;
                rows--;
                cellSpareCount = 0;
            }

            int maxSize = this.columns * this.rows;
            this.cells = new char[maxSize];

            // Enter fills the last trailingNewlines cells of the grid.
            this.newlineStart = this.cells.length - trailingNewlines;
            for (int i = 0; i < trailingNewlines; i++)
            {
                this.cells[newlineStart + i] = '\n';
            }

            int index;
            // Column counts 2 to 5 use fixed positions; wider grids centre the special key on the
            // last row, left of the enter cells.
            if (specialChar > 0)
            {
                // place the special key near the end of the grid
                switch (columns)
                {
					case 2:
						specialIndex = maxSize - 4;
						specialSpan = 2;
						break;
					case 3:
						if (specialSpan == 2) specialIndex = maxSize - 5;
						else specialIndex = maxSize - 6;
						break;
					case 4:
						specialIndex = maxSize - 4;
						specialSpan = 2;
						break;
					case 5:
						specialIndex = maxSize - 5;
						specialSpan = 3;
						break;
					default:
						// Even widths use a two-cell key, which frees one more cell than the
						// default three.
						if (columns % 2 == 0)
						{
							specialSpan = 2;
							specialIndex = maxSize - columns / 2 - 1;
							cellSpareCount++;
						}
						else
						{
							specialSpan = 3;
							specialIndex = maxSize - columns / 2 - 2;
						}

						// Each pair of spare cells widens the key by one cell on each side while
						// it still ends before the enter cells: 8x4 with a count of 4 covers cells
						// 26 to 29, then stops at newlineStart 30.
						int count = Math.min(columns - specialSpan - trailingNewlines, cellSpareCount);
						while (count >= 2 && specialIndex + 1 + specialSpan <= newlineStart)
						{
							specialSpan += 2;
							specialIndex -= 1;
							count -= 2;
						}
						break;
                }

                for (int i = 0; i < specialSpan; i++)
                {
                    cells[specialIndex + i] = specialChar;
                }
            }

            // place the delete key in the last column, moving up past occupied rows
            int offset;
            if (rows == 1)
            {
                offset = 0;
            }
            else
            {
                // Starts at the last column of the second-to-last row and climbs a row at a time
                // until it finds a free cell; a single row starts at cell 0.
                offset = maxSize - columns - 1;
            }
            while (cells[offset] != '\0')
            {
                offset -= columns;
            }

            // Up to five rows, delete is one cell; taller grids give it columns*(rows-1) -
            // charCount cells starting two left of the found cell.
            int deleteWidth = rows <= 5 ? 1 : (columns * (rows - 1) - charCount);
            if (deleteWidth == 1)
            {
                cells[offset] = '\b';
            }
            else for (int i = 0; i < deleteWidth; i++)
            {
                cells[offset - 2 + i] = '\b';
            }

            // fill the remaining free cells with the characters in order
            index = 0;
            // Characters fill the still-free cells in row-major order, which needs at least
            // charCount of them.
            for (int i = 0; i < charCount; i++)
            {
                while (this.cells[index] != 0) index++;
                this.cells[index] = this.chars.get(i);
                index++;
            }
        }
        else
        {
            // layout mode: shorter rows are centred by their size difference

            if (segmentSizes.length == 4)
            {
                // With four sizes, the widest of the first three rows sets the column count.
                columns = Math.max(segmentSizes[0], Math.max(segmentSizes[1], segmentSizes[2]));
                threeSegments = true;
                rows = 4;
            }
            else
            {
                // Otherwise the first two rows set the width; a control row is added only when
                // enter is not shown in the last row's indent.
                columns = Math.max(segmentSizes[0], segmentSizes[1]);
                threeSegments = false;
                rows = showEnter ? 3 : 4;
            }

            int spaceWidth = margin;

            cellWidth = (actualWidth - spaceWidth * 2 - 1) / columns;
            cellHeight = Math.round(((actualHeight - spaceWidth * 2 - 1) / rows));
            // The layout's special key runs from column 2 to four cells short of the end, leaving
            // two cells on each side for the 123 toggle and enter.
            specialSpan = columns - 4;

            segmentOffsets = new int[4];
            // Each shorter row is indented by half its size difference in cells: sizes 10, 9 and 7
            // with 30-pixel cells give offsets 15 and 45.
            if (segmentSizes[0] >= segmentSizes[1])
            {
                segmentOffsets[1] = (int)((double)(segmentSizes[0] - segmentSizes[1]) / 2 * cellWidth);
                segmentOffsets[2] = (int)((double)(segmentSizes[0] - segmentSizes[2]) / 2 * cellWidth);
                if (threeSegments)
                    segmentOffsets[3] = (int)((double)(segmentSizes[0] - segmentSizes[3]) / 2 * cellWidth);
            }
            else
            {
                // When row 1 is the longest, rows 0 and 2 are measured against it; row 1 and any
                // fourth row keep offset 0.
                segmentOffsets[0] = (int)((double)(segmentSizes[1] - segmentSizes[0]) / 2 * cellWidth);
                segmentOffsets[2] = (int)((double)(segmentSizes[1] - segmentSizes[2]) / 2 * cellWidth);
            }
        }

        if (caseToggle)
        {
            applyCase();
        }
    }

    public final void setLayout(LayoutData layout)
    {
        // Switches to the layout's main character set and row sizes and leaves alternate mode;
        // null returns to grid mode with the previous chars. Geometry changes only on the next
        // setSize.
        this.layout = layout;
        if (layout != null)
        {
            chars = layout.chars;
            segmentSizes = layout.rowSizes;
        }

        alternateMode = false;
    }

    public final void setChars(ArrayList<Character> chars)
    {
        // Ignored while a layout supplies the characters.
        if (layout == null) this.chars = chars;
    }

    public final void setListener(KeyListener l)
    {
        this.listener = l;
    }

    public final void setShowEnter(boolean showEnter)
    {
        this.showEnter = showEnter;
    }

    public final void setAllowedChars(String allowed)
    {
        this.allowedChars = allowed;
    }

    public final void setSpecialChar(char specialChar)
    {
        // 0 means no special key; setSize reserves cells for it only when this is nonzero.
        this.specialChar = specialChar;
    }
}
