/*
 * Shows a square button for the current pack: an info icon, or a 3D button icon with the pack's
 * level number and sometimes a triangle. `refreshIcons` sets the `showInfo` and `showArrow` flags
 * that both `draw` and `onEvent` read, and it loads images sized to `width - iconWidth`. It runs
 * from `setSize` and `setPack`. `setIconWidth`, `setLinkedComponent` and `setBlocked` only store
 * values, so they must be called before one of those two methods for the change to show. A tap
 * calls back into the parent game view, which shows an ad when the triangle is shown and otherwise
 * opens the game.
 */
package app.shop;

import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.economy.Attempt;
import app.screen.BaseGameView;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Event;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.widgets.Component;

public class PackInfoButton extends Component {
	private Label textStyle;
	private Image infoIcon;
	private Image buttonIcon;
	private Image arrowIcon;

	private Component linkedComponent;
	private BaseGameView screen;

	private int iconWidth;
	private int arrowOffset;

	private String countText;
	private boolean showArrow;
	private boolean showInfo;
	private boolean blocked;
	private Attempt pack;

	public PackInfoButton(Component parent) {
		super(parent);
		// The parent must be a `BaseGameView`, or this cast throws; `onEvent` calls back into it.
		screen = (BaseGameView)parent;
		textStyle = GlobalContext.platform.createLabel();
		textStyle.setColor(ColorPalette.colorDarkGreen);
		textStyle.setFontStyle(FontStyle.BOLD);
		textStyle.setAlignment(Alignment.CENTER);
		textStyle.setVerticalAlignment(Alignment.CENTER);
	}

	@Override
	public void draw(Canvas2 canvas) {
		super.draw(canvas);
		if (showInfo) {
			// Icons are `width - iconWidth` wide, so offsetting them by `iconWidth/2` leaves an
			// equal `iconWidth/2` margin on both sides of the width.
			canvas.drawImage(infoIcon, posX + iconWidth/2, posY + iconWidth/2);
		} else {
			canvas.drawImage(buttonIcon, posX + iconWidth/2, posY + iconWidth/2);
			if (arrowIcon != null) {
				// `arrowOffset` is half the button size, so the arrow's right edge meets the
				// button's right edge; with width 100 and `iconWidth` 20, the button spans 80
				// pixels from `posX+10`, and the 40-pixel arrow starts at `posX+50`.
				canvas.drawImage(arrowIcon, posX + iconWidth/2 + buttonIcon.getWidth()-arrowOffset, posY + iconWidth/2);
			}
			if (pack != null) {
				// `countText` is only set by `refreshIcons` when a pack exists, so this guard
				// keeps an unset text from being drawn.
				canvas.drawText(countText, posX + width/2, posY + height/2, textStyle);
			}
		}
	}

	@Override
	public void onEvent(Event evt) {
		// The triangle branch leaves the event unhandled, so later handlers still see it; only the
		// open-game branch marks it handled.
		if( evt.isRelease() && ! evt.isConsumed() ) {
			if( this.contains(evt.getX(), evt.getY()) ) {
				if (showArrow) {
					screen.onAdShown();
				} else {
					screen.openGame(true, null, screen, false, CategoryChecks.isSpecialCategory(GameCatalog.getCurrentApp().categoryId));
					GlobalContext.platform.getPreferences().trackScreen("game_details");
					evt.setHandled(true);
				}
			}		
		}
	}

	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		// The label size follows the width; for example, `w` 50 gives a text size of 30.
		textStyle.setTextSize((int)(0.6*w));
		refreshIcons();
	}

	/**
	 * Chooses between the info icon and the button icon (with an optional triangle),
	 * reloading images only when their size changes.
	 */
	public void refreshIcons() {
		if (pack != null) {
			countText = Integer.toString(pack.getLevelId());
			// The button face is chosen only when a linked component exists and the button is
			// blocked; otherwise the info icon is shown.
			showInfo = (linkedComponent == null || ! blocked);
			showArrow = !showInfo && GameCatalog.getCurrentApp().categoryId != GameCatalog.APP_US_CROSSWORD;
		} else {
			showInfo = true;
			showArrow = false;
		}

		// The cache checks below compare widths only, so `iconWidth` must be set before `setSize`
		// or the images keep their old size.
		final int size = width - iconWidth;
		if (showInfo) {
			// The unused images are cleared so `draw` never picks up a stale one from the other
			// mode.
			arrowIcon = buttonIcon = null;
			if (infoIcon == null || infoIcon.getWidth() != size) {
				infoIcon = GlobalContext.platform.loadImage("base/info.png", size, size);
			}
		} else {
			infoIcon = null;
			if (buttonIcon == null || buttonIcon.getWidth() != size) {
				buttonIcon = GlobalContext.platform.loadImage("base/blank_button_3D.png", size, size);
			}
			arrowOffset = size/2;
			if (showArrow && (arrowIcon == null || arrowIcon.getWidth() != arrowOffset)) {
				arrowIcon = GlobalContext.platform.loadImage("base/rounded_triangle.png", arrowOffset, arrowOffset);
			}
		}
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public void setLinkedComponent(Component linkedComponent) {
		this.linkedComponent = linkedComponent;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public void setPack(Attempt pack) {
		this.pack = pack;
		refreshIcons();
	}
}
