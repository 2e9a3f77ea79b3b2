/*
 * Two-state button that flips its checked state on a tap or on a release inside its bounds,
 * restyles itself through setSelected and reports the new state to a ToggleChangedListener.
 * Checked colours come from the inherited themes and are cached when the fill colour or theme
 * changes; setSelected picks fill, text and border colours from the state and GameCatalog.locked,
 * then refreshes.
 */
package ui.widgets;

import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.graphics.Color;
import app.graphics.Event;
import app.graphics.FontStyle;

public class ToggleButton extends Button implements ToggleStateListener {

    private boolean checked;
    /**
     * activeBackground is refreshed by setFillColor and onThemeChanged, inactiveBackground only by
     * onThemeChanged; both are null until then.
     */
    private Color activeBackground;
    private Color inactiveBackground;
    private Color defaultColor = ColorPalette.colorBlue;
    private ToggleChangedListener listener;


    public ToggleButton(Component parent, int resId) {
        this(parent, resId, null);
    }

    public ToggleButton(Component parent, int resId, ToggleChangedListener listener) {
        super(parent, resId);
        this.listener = listener;
    }

    public ToggleButton(Component parent, String text) {
        super(parent);
        setText(text);
    }

    @Override
    public void setFillColor(Color buttonColor)
    {
        super.setFillColor(buttonColor);
        activeBackground = activeTheme.getColor();
    }

    @Override
    public void onEvent(Event event)
    {
        if(containsEvent(event))
        {
            // Toggles only on release, and only when the release point itself is inside; a gesture
            // that started here but ended outside does not toggle.
            if (event.isRelease() && contains(event.getX(), event.getY())) {
                setSelected(!checked);
                if(listener != null) {
                    listener.onToggle(this, checked);
                }
            }
        }
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        // Re-applies the current state after the base change, so the checked colours and border
        // stay in effect.
        super.setBorderWidth(borderWidth);
        setSelected(checked);
    }

    @Override
    public void setSize(int w, int h) {
        // Same re-styling after a resize.
        super.setSize(w, h);
        setSelected(checked);
    }

    /**
     * Returns true when the tap was inside and consumed, after toggling and notifying.
     */
    @Override
    public boolean handleTap(int x, int y) {
        if(contains(x, y))
        {
            setSelected(!checked);
            if(listener != null)
            {
                listener.onToggle(this, checked);
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void setSelected(boolean state) {
        checked = state;
        Color background;
        Color textColor;
        if (state) {
            background = activeBackground;
            super.setFillColor(background);
            // Checked text is defaultColor when locked, otherwise the cached inactive theme
            // colour; unchecked text is gray or dark gray on light gray. The border is black only
            // when hasBorder is true.
            textColor = GameCatalog.locked?defaultColor:inactiveBackground;
            Color borderColor = hasBorder() ? ColorPalette.colorBlack : null;
            super.setStyle(textColor, borderColor, FontStyle.NORMAL);
        } else {
            background = ColorPalette.colorLightGray;
            super.setFillColor(background);
            textColor = GameCatalog.locked?ColorPalette.colorGray:ColorPalette.colorDarkGray;
            Color borderColor = hasBorder() ? ColorPalette.colorBlack : null;
            super.setStyle(textColor, borderColor, FontStyle.NORMAL);
        }
        refresh();
    }

    @Override
    public void setOnToggleListener(ToggleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();
        activeBackground = activeTheme.getColor();
        inactiveBackground = inactiveTheme.getColor();
    }
}
