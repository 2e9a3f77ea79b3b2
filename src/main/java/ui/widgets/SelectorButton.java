/*
 * Button drawn as a rounded rectangle, or in icon-only mode as an ellipse, with a square icon and
 * a StyledLabel, optionally backed by a ChoiceDialog picker. setSize computes the layout state
 * (compact flag, spacing, icon side, label size) and loads the icon; setLocation then places icon
 * and label from that state, so sizing must come before positioning. A press inside the bounds
 * opens the picker as an overlay when one is configured, otherwise it notifies the Listener
 * directly. A choice made in the picker comes back through onSelect, which updates the label and
 * notifies the Listener.
 */
package ui.widgets;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.screen.AdRequestHelper;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Label;

public class SelectorButton extends Component implements SelectionListener {
    protected boolean iconOnly;
    private boolean autoSize = true;
    private boolean compact;
    /**
     * Fraction of the button size given to the label in icon-only mode; 0 makes the label fill the
     * whole button at its origin.
     */
    private double scale = 0.95;
    /**
     * Scale chosen by setText from the text length, applied unless setScale has overridden it.
     */
    private double defaultScale = 0.95;

    protected StyledLabel label;
    private String imageName;
    /**
     * Set by setScale so setText stops changing the scale; cleared by resetScale.
     */
    private boolean sizeOverridden;
    private Image icon;
    private Label strokeStyle;
    private Label fillStyle;
    /**
     * Icon as last loaded by setSize, put back by restoreIcon after setIcon has swapped in another
     * image.
     */
    private Image savedIcon;
    private ChoiceDialog picker;
    /**
     * Base stroke and padding unit; zero until setSize runs with non-zero dimensions.
     */
    protected int spacing;
    private String text;
    private Listener listener;
    /**
     * Side length of the square icon, computed in setSize.
     */
    private int textHeight;
    /**
     * Left edge where the icon is drawn, computed in setLocation.
     */
    private int textX;

    public SelectorButton(Component parent, String imageName) {
        super(parent);
        this.imageName = imageName;
        strokeStyle = GlobalContext.platform.createLabel();
        strokeStyle.setColor(ColorPalette.colorBlack);
        strokeStyle.setStyle(DrawStyle.STROKE);
        fillStyle = GlobalContext.platform.createLabel();
        fillStyle.setColor(ColorPalette.colorLightGreen);
        fillStyle.setStyle(DrawStyle.FILL);
        label = new StyledLabel(this);
        label.setAutoFit(true);
        label.setAlignment(Alignment.LEFT);
        label.setBackgroundColor(null);
    }

    /**
     * Chooses the ChoiceDialog source in priority order: resource ids, then labels, then a plain
     * count; this button serves as both parent and selection listener. A negative selectedIndex
     * leaves the picker's default selection and the label text untouched.
     */
    private void setupPicker(int[] itemIds, String[] itemLabels, int count, int selectedIndex) {
        ChoiceDialog choice;
        if (itemIds != null) {
            choice = new ChoiceDialog(this, itemIds, this);
        } else if (itemLabels != null) {
            choice = new ChoiceDialog(this, itemLabels, this);
        } else {
            choice = new ChoiceDialog(this, count, this);
        }
        picker = choice;
        if (selectedIndex >= 0) {
            picker.setSelectedIndex(selectedIndex);
        }
        picker.setCompact(true);
        picker.setAnchor(this);
        picker.setLayoutMode(2);
        picker.setMaxWidth(0);
        picker.setHighlighted(true);
        if (selectedIndex >= 0) {
            // Reads back through getSelectedIndex, so the label shows whatever index the picker
            // accepted.
            text = picker.getItemText(picker.getSelectedIndex());
            label.setText(text);
        }
    }

    @Override
    public void onSelect(int selectedIndex) {
        picker.setSelectedIndex(selectedIndex);
        text = picker.getItemText(selectedIndex);
        label.setText(text);
        // The listener runs after the text is updated, so it can read the new selection.
        if (listener != null) {
            listener.onButtonClicked(this);
        }
        AdRequestHelper.instance.beginTransition();
    }

    @Override
    public void onEvent(Event event) {
        // Acts on press, not release. The overlay gets the screen width and the distance from this
        // button's bottom edge to the screen bottom; example screen height 1000, button at y 700
        // with height 80 gives 220.
        if (event.isPressed() && containsEvent(event)) {
            if (picker != null) {
                // Open the picker above this button, anchored to the current screen
                Component screen = AdRequestHelper.instance.getCurrentScreen();
                int posX = screen.width;
                int posY = screen.height - getPosY() - getCurrentHeight();
                AdRequestHelper.instance.showOverlaySized(picker, posX, posY);
            } else if (listener != null) {
                listener.onButtonClicked(this);
            }
        }
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        // Example with spacing 4: the compact inset is 6, otherwise 8.
        int inset = compact ? (int)(spacing * 1.5) : spacing * 2;
        if (iconOnly) {
            if (scale != 0) {
                // Centres the label, whose size setSize scaled, within the button.
                label.setLocation(x +  (width - label.getWidth()) / 2, y + (height - label.getCurrentHeight()) / 2);
            } else {
                label.setLocation(x, y);
            }
        } else {
            if (compact) {
                // Compact: the icon is centred horizontally at the top, and the label sits in the
                // lower half starting spacing pixels below the middle.
                textX = x + (width - textHeight) / 2;
                label.setLocation(x + inset, y + height / 2 + spacing);
            } else {
                // Wide layout: icon at the left inset, label starting at x + height - inset, just
                // right of the square icon area.
                textX = x + inset;
                label.setLocation(x + height - inset, y + inset);
            }
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        int pad;
        if (!iconOnly) {
            // The corner radius equals the inset setLocation uses; the outline rectangle is shrunk
            // by half a stroke width on the right and bottom.
            pad = compact ? (int)(spacing * 1.5) : spacing * 2;
            if (fillStyle != null) {
                canvas.drawRoundRect(getPosX(), getPosY(), width, height, pad, pad, fillStyle);
            }
            canvas.drawRoundRect(getPosX(), getPosY(), width - spacing / 2, height - spacing / 2, pad, pad, strokeStyle);
            canvas.drawImage(icon, textX, getPosY() + pad);
        } else {
            if (fillStyle != null) {
                // The icon-only fill is an ellipse of half the button's size, inset a quarter from
                // each edge; the icon is drawn over it from the top-left corner.
                canvas.drawEllipse(getPosX() + width / 4, getPosY() + height / 4, width / 2, height / 2, fillStyle);
            }
            canvas.drawImage(icon, getPosX(), getPosY());
        }
        // The label is drawn last so the text stays on top of the fill and icon.
        label.draw(canvas);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // A zero width or height only updates the base size; the layout state below keeps its
        // previous values.
        if (width != 0 && height != 0) {
            ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
            double actualWidth = screenMetrics.pixelsToInchesY(width);
            // Narrow buttons stack the icon above the label
            compact = autoSize && actualWidth < 0.7;
            // spacing is two units through toPixelsY and also sets the outline stroke width.
            spacing = screenMetrics.toPixelsY(2);
            strokeStyle.setStrokeWidth(spacing);
            // Icon side from the inset: height 100 with spacing 4 gives inset 16 and icon 84 in
            // the wide layout, or inset 12 and icon (100-12)/2=44 in compact.
            int inset = compact ? spacing * 3 : spacing * 4;
            if (iconOnly) {
                textHeight = height;
            } else {
                if (compact) {
                    textHeight = (height - inset) / 2;
                } else {
                    textHeight = height - inset;
                }
            }
            // The icon is reloaded only when its side changes, and the loaded copy is kept in
            // savedIcon; this replaces any image set through setIcon.
            if (icon == null || icon.getHeight() != textHeight) {
                savedIcon = icon = GlobalContext.platform.loadImage(imageName, textHeight, textHeight);
            }
            // Icon-only labels have no padding and take scale times the button size, e.g. 100x100
            // at 0.95 gives 95x95, centred later by setLocation.
            if (iconOnly) {
                label.setPadding(0);
                if (scale != 0) {
                    label.setSize((int)(width * scale), (int)(height * scale));
                } else {
                    label.setSize(width, height);
                }
                label.setAlignment(Alignment.CENTER);
            } else {
                if (compact) {
                    label.setSize(width - inset, height / 2);
                    label.setAlignment(Alignment.CENTER);
                } else {
                    // The wide layout leaves a height-wide square on the left for the icon.
                    label.setSize(width - height, height - inset);
                    label.setAlignment(Alignment.LEFT);
                }
            }
        }
    }

    /**
     * Requires a picker set up by one of the setOption methods; the same holds for setPickerItem,
     * setPickerRange and setSelectedIndex.
     */
    public int getSelectedIndex() {
        return picker.getSelectedIndex();
    }

    public Image getIcon() {
        return icon;
    }

    public boolean isIconOnly() {
        return iconOnly;
    }

    /**
     * Clears the setScale override and reruns setSize then setLocation, in that order because
     * placement uses the sizes just computed.
     */
    public void resetScale() {
        scale = defaultScale;
        sizeOverridden = false;
        setSize(width, height);
        setLocation(getPosX(), getPosY());
    }

    public void restoreIcon() {
        icon = savedIcon;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    /**
     * Null disables the background fill in draw; otherwise a new fill paint replaces the old one.
     */
    public void setFillColor(Color fillColor) {
        if (fillColor == null) {
            fillStyle = null;
        } else {
            fillStyle = GlobalContext.platform.createLabel();
            fillStyle.setColor(fillColor);
            fillStyle.setStyle(DrawStyle.FILL);
        }
    }

    /**
     * Also forces white label text, so call setTextColor afterwards for another colour.
     */
    public void setIconOnly(boolean iconOnly) {
        this.iconOnly = iconOnly;
        label.setColor(ColorPalette.colorWhite);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOptions(int[] resIds, int selectedIndex) {
        setupPicker(resIds, null, resIds.length, selectedIndex);
    }

    public void setOptionLabels(String[] labels, int selectedIndex) {
        setupPicker(null, labels, labels.length, selectedIndex);
    }

    /**
     * Creates a picker of count items with no selection, so the label text stays unchanged until a
     * choice is made.
     */
    public void setOptionCount(int count) {
        setupPicker(null, null, count, -1);
    }

    public void setPickerItem(int index, String label) {
        picker.setItemText(index, label);
    }

    public void setPickerRange(int startIndex, int endIndex) {
        picker.setItemResId(startIndex, endIndex);
    }

    /**
     * Sizes and centres the label directly without rerunning setSize, and stops setText from
     * changing the scale later.
     */
    public void setScale(double scale) {
        this.scale = scale;
        sizeOverridden = true;
        label.setSize((int)(width * scale), (int)(height * scale));
        label.setLocation(getPosX() + (width - label.getWidth()) / 2, getPosY() + (height - label.getCurrentHeight()) / 2);
    }

    public void setText(String text) {
        this.text = text;
        label.setText(text);
        if (!sizeOverridden) {
            // Short texts get a smaller label so they don't look oversized
            defaultScale = text.length() <= 2 ? 0.85 : 0.95;
            // Relayout happens only when the scale actually changes: "OK" gives 0.85, and
            // switching to "Cancel" returns it to 0.95 with another setSize and setLocation.
            if (defaultScale != scale ) {
                scale = defaultScale;
                setSize(width, height);
                setLocation(getPosX(), getPosY());
            }
        }
    }

    /**
     * Syncs the picker and label without notifying the listener, unlike onSelect.
     */
    public void setSelectedIndex(int selectedIndex) {
        picker.setSelectedIndex(selectedIndex);
        text = picker.getItemText(picker.getSelectedIndex());
        label.setText(text);
    }

    public void setTextColor(Color textColor) {
        label.setColor(textColor);
    }

    public interface Listener {
        void onButtonClicked(SelectorButton selectorButton);
    }
}
