/*
 * Draws a rounded white popup with a black outline holding a title, an optional header and an
 * optional row of selectable buttons, and passes button taps and dismiss-corner taps to a
 * SelectListener as an index or -1. The constructor builds the widgets. setSize sizes the outline,
 * dismiss icon and row heights, and calls relayout on first use or when GameCatalog.locked changed
 * since the last relayout. setLocation then shrinks the popup to its content and centres it
 * vertically, so setSize must come first. relayout rebuilds the content children in a fixed order:
 * header, title, button row, then the selector row when showSelector has set an index.
 */
package game.offer;

import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;

import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Label;

import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.CheckBoxWidget;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.InfoLabel;
import ui.widgets.StyledLabel;

public class OptionPopup extends Component implements ClickListener{	
	/**
	 * Values for layoutMode: WIDE forces a horizontal item list and COMPACT a vertical one; any
	 * other value lets setSize choose from the aspect ratio and the visible row count.
	 */
	public static int MODE_WIDE = 2, MODE_COMPACT = 1;

	private Label fillPaint, strokePaint;
	
	private InfoLabel titleLabel;

	LayoutPanel buttonRow;
	
	private Button[] items;
	private SelectListener listener;
	
	private int titleResId, padding;

	private boolean dismissable, laidOut = false, lastFlag, notifyOnDismiss;
	
	private BasicPanel firstButton, secondButton, thirdButton; 
	
	FlexLayout itemList;

	private StyledLabel headerLabel;
	
	private CheckBoxWidget spinnerView;
	
	private int selectedIndex = -1;
	
	private Image dismissIcon;
	
	private int dismissSize;
	
	private Alignment textAlign = Alignment.DYNAMIC;

	private LayoutPanel content;

	private int layoutMode, itemCount;
	
	public OptionPopup(Component parent, int itemCount, boolean dismissable, boolean includeHeader, SelectListener listener) {
		super(parent);

		this.listener = listener;
		this.itemCount = itemCount;
		this.dismissable = dismissable;
		
		strokePaint = GlobalContext.platform.createLabel();
		strokePaint.setColor(ColorPalette.colorBlack);
		strokePaint.setStyle(DrawStyle.STROKE);
		
		fillPaint = GlobalContext.platform.createLabel();
		fillPaint.setColor(ColorPalette.colorWhite);
		fillPaint.setStyle(DrawStyle.FILL);
		 
		titleLabel = new InfoLabel(this);
		titleLabel.reset();
		titleLabel.setTouchable(true);
		titleLabel.setTextColor(ColorPalette.colorNavy);

		content = new LayoutPanel(this, true);
		content.setBackgroundColor(null);
				
		if(includeHeader) {
			headerLabel = new StyledLabel(content);
			headerLabel.setAlignment(Alignment.CENTER);
			headerLabel.setAutoFit(true);
		}
		
		// Buttons exist only when itemCount is positive; otherwise items, itemList and buttonRow
		// stay null, and the item setters and setFooterText must not be called.
		if(itemCount > 0) { 
			items = new Button[itemCount];
			for(int c = 0; c < itemCount; c++) {
				// Each button reports its click to this popup's onClick.
				items[c] = new Button(this, this);
				items[c].setSelectable(true);
			}

			buttonRow = new LayoutPanel(content, true);
			
			itemList = new FlexLayout(this, items);
			itemList.setMargin(8);
			itemList.setVertical(true);
			itemList.setBackgroundColor(ColorPalette.colorWhite);
			
			firstButton = new BasicPanel(buttonRow);
			firstButton.setBackgroundColor(ColorPalette.colorBlack);
			buttonRow.addChild(firstButton, 1, 2);
			
			buttonRow.addChild(itemList, 100, 1);
			
			secondButton = new BasicPanel(buttonRow);
			secondButton.setBackgroundColor(ColorPalette.colorBlack);
			// The second and third panels start untouchable; only showSelector makes them
			// touchable, and only while GameCatalog.locked is true.
			secondButton.setTouchable(false);
			buttonRow.addChild(secondButton, 1, 2);

			thirdButton = new BasicPanel(buttonRow);			
			thirdButton.setTouchable(false);
			buttonRow.addChild(thirdButton, 3, 2);
		}
	}

	@Override
	public void draw(Canvas2 canvas) {
		super.draw(canvas);
		
		// padding is zero until setSize runs, so before that the corners are square.
		int radius = padding * 3;
		// The fill is drawn before the outline so the stroke lies on top.
		canvas.drawRoundRect(posX, posY, width, height, radius, radius, fillPaint);
		canvas.drawRoundRect(posX, posY, width, height, radius, radius, strokePaint);

		// Center a single line, otherwise left-align, unless an alignment was set
		if(textAlign == Alignment.DYNAMIC) {
			titleLabel.setAlignment(titleLabel.getLineCount() == 1 ? Alignment.CENTER : Alignment.LEFT);
		}
		else {
			titleLabel.setAlignment(textAlign);
		}
		
		content.draw(canvas);
		
		if(dismissable) {
			// The icon is centred on the top-right corner, half outside the popup; hitsDismiss
			// tests the same square.
			canvas.drawImage(dismissIcon, posX + width - dismissSize / 2, posY - dismissSize / 2);
		}
	}

	@Override
	public void onClick(AbstractButton widget) {
		// The overlay is closed only when this popup is the current one, so a popup not shown as
		// the overlay leaves the open overlay alone.
		if(AdRequestHelper.instance.getOverlay() == this) {
			AdRequestHelper.instance.closeOverlay();
		}
		
		if(listener != null) {
			// A matching button reports its index; a popup without items reports -1 for any click.
			if(itemCount > 0) {
				for(int c = 0; c < itemCount; c++) {
					if(items[c] == widget) {
						listener.onSelect(c);
					}
				}
			} else {			
				listener.onSelect(-1);
			}
		}
	}
	
	@Override
	public void onEvent(Event event) {	
		// The dismiss test runs on release only, so no part of the tap reaches the screen below.
		// The event still goes on to content afterwards.
		if(dismissable && event.isRelease() && hitsDismiss(event.getX(), event.getY())) {
			AdRequestHelper.instance.closeOverlay();
			
			// Dismissal reaches the listener only when notifyOnDismiss is set, as CountdownDialog
			// does to stop its timer.
			if(notifyOnDismiss && listener != null) {
				listener.onSelect(-1);
			}
		}
		
		content.onEvent(event);
	}
	
	@Override
	public void setLocation(int x, int y) {
		// Calls are ignored until setSize has given a positive size.
		if(height <= 0 || width <= 0) return;

		super.setLocation(x, y);
		
		int pad2 = padding * 2, pad4 = padding * 4;
		content.setLocation(x + pad2, y + pad2);
		
		// Shrink to the content and center it vertically
		int contentHeight = content.getHeight();
		// Example: height 500, padding 5 (pad4 20), content 300: posY moves down (500-20-300)/2 =
		// 90 and the height becomes 320. super.setSize keeps this class's setSize from resizing
		// content back to the full area.
		if(contentHeight < height - pad4) {
			posY += (height - pad4 - contentHeight) / 2;
			super.setSize(width, contentHeight + pad4);
			
			content.setSize(width - pad4, contentHeight);
			content.setLocation(x + pad2, posY + pad2);
		}
	}
	
	@Override
	public void setSize(int width, int height) {		
		super.setSize(width, height);

		// The divider and the touchable panels depend on GameCatalog.locked, so a change since the
		// value relayout stored forces a rebuild.
		if(!laidOut || (lastFlag != GameCatalog.locked)) {
			relayout();
		}

		// padding is 4 vertical units in pixels; it sets the outline width, the corner radius and
		// the insets used by setLocation and content sizing.
		padding = GlobalContext.platform.getScreenMetrics().toPixelsY(4);
		strokePaint.setStrokeWidth(padding);
		
		int pad4 = padding * 4;
		
		if(titleResId > 0) {
			titleLabel.setText(GlobalContext.platform.getString(titleResId));
		}		
		
		if(dismissable) {
			ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
			// Base size is 60 units on tablets and 40 otherwise, capped at a fifth of each side
			// and at 100 units. Example: a 400x250 popup with a 60-pixel base gives min(60, 50,
			// 80) = 50.
			dismissSize = metrics.toPixelsY(metrics.isTablet() ? 60 : 40);
			
			dismissSize = Math.min(dismissSize, height / 5);
			dismissSize = Math.min(dismissSize, width / 5);
						
			dismissSize = Math.min(dismissSize, metrics.toPixelsY(100));
			
			// The image is reloaded only when the size changes.
			if(dismissIcon == null || dismissIcon.getHeight() != dismissSize) {
				dismissIcon = GlobalContext.platform.loadImage("base/dismiss_popup.png", dismissSize, dismissSize);
			}
		}
		
		if(buttonRow != null) {
			ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
			
			int itemRows = itemList.countVisible();

			int buttonHeight = metrics.getTopPanelHeight() * 4 / 3;
			
			int listBoxHeight;

			// Example: 4 visible rows at 800x600 (height 0.75 of width) fail the first test (600 <
			// 560) but pass the second (600 < 640), so the list goes horizontal. With 3 rows it
			// stays vertical.
			if(layoutMode == MODE_WIDE || (layoutMode != MODE_COMPACT && ((itemRows > 2 && height < width * 0.7) || (itemRows > 3 && height < width * 0.8)))) {
				itemList.setVertical(false);
				
				// The horizontal list is 1.2 button heights tall, at most a third of the popup.
				listBoxHeight = Math.min((int)(buttonHeight * 1.2), height / 3);

				content.updateChildValue(headerLabel, Math.min(buttonHeight, height / 4), 2);

			} else {
				// The vertical list takes 11% of the height per row, counting at least 4 and at
				// most 8 rows, and is then capped at buttonHeight + 8 per visible row. Example:
				// height 1000 with 2 rows starts from 4*11*1000/100 = 440 before conversion.
				listBoxHeight = metrics.fromPixelsX(Math.min(8, Math.max(4, itemRows)) * 11 * height / 100);
				
				listBoxHeight = Math.min(listBoxHeight, (buttonHeight + 8) * itemRows);
								
				itemList.setVertical(true);

				if(headerLabel != null && itemRows > 0) {
					// The header gets one row's share of the list height; the row check avoids
					// dividing by zero.
					content.updateChildValue(headerLabel, listBoxHeight / itemRows, 2);
				}
			}
			content.updateChildValue(buttonRow, listBoxHeight, 2);
		}
		
		// Content fills the popup less two paddings per side; setLocation may shrink the popup
		// afterwards.
		content.setSize(width - pad4, height - pad4);
	}
	
	/**
	 * selectedIndex is kept because relayout clears content and calls this again to re-add the
	 * selector row.
	 */
	public void showSelector(int index) {
		selectedIndex = index;
		
		LayoutPanel spinnerPanel = new LayoutPanel(this, false);
		spinnerPanel.setGap(GlobalContext.platform.getScreenMetrics().toPixelsY(5));
		spinnerView = new CheckBoxWidget(this);
		spinnerPanel.addChild(spinnerView, 32, 2);
		
		StyledLabel spinnerLabel = new StyledLabel(this, index);
		spinnerLabel.setAutoFit(true);
		spinnerLabel.setBackgroundColor(null);
		spinnerPanel.addChild(spinnerLabel, 100, 1);
		spinnerLabel.setAlignment(Alignment.LEFT);
		spinnerLabel.setPadding(0);
		
		if(secondButton != null) {			
			secondButton.setTouchable(GameCatalog.locked);
			thirdButton.setTouchable(GameCatalog.locked);
		}
		
		content.addChild(spinnerPanel, 32, 2);
	}
	
	public void relayout() {
		ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
		
		laidOut = true;
		content.clearChildren();
		
		if(headerLabel != null) {
			content.insertChild(headerLabel, metrics.getTopPanelHeight() + 5, 2, 0);
		}
		
		if(itemCount > 0) {
			if(GameCatalog.locked) {
				itemList.setDividerEnabled(true);
				itemList.setDividerColor(ColorPalette.colorLightGray);
			} else {
				itemList.setDividerEnabled(false);
			}
		}
		
		content.addChild(titleLabel, 100, 3);
		
		if(firstButton != null) {
			// The same test runs in setTitleResId and setTitle, so the panel follows title changes
			// made after layout.
			firstButton.setTouchable(GameCatalog.locked && itemCount > 0 && (titleResId != 0 || titleLabel.getText().length() > 0));
		}
		
		if(buttonRow != null) {
			// The base is 4 with a selector and a touchable first panel, 1 with just the panel,
			// else 0; each visible row then adds the top panel height plus 8. Example: panel
			// touchable, no selector, 2 rows, top panel 50: 1 + 58*2 = 117. firstButton is
			// non-null here because it is built together with buttonRow.
			int heightOffset = (selectedIndex != -1 && firstButton.isTouchable()) ? 4 : (firstButton.isTouchable() ? 1 : 0);
			
			int rowCount = itemList.countVisible();
			
			heightOffset += (metrics.getTopPanelHeight() + 8) * rowCount;
			
			content.addChild(buttonRow, heightOffset, 2);
		}
		
		if(selectedIndex != -1) {			
			showSelector(selectedIndex);
		}
		else if(secondButton != null) {
			secondButton.setTouchable(false);
			thirdButton.setTouchable(false);
		}
		
		// setSize compares against this value to detect a change of GameCatalog.locked.
		lastFlag = GameCatalog.locked;
	}

	public void stopSpinner() {
		// Requires showSelector to have created spinnerView.
		spinnerView.setChecked(false);
	}

	public boolean isSpinning() {
		return spinnerView != null && spinnerView.isChecked();
	}
	
	/**
	 * The square has inclusive left and top edges and exclusive right and bottom edges.
	 * dismissSize is 0 until setSize runs on a dismissable popup, so nothing hits before then.
	 */
	public final boolean hitsDismiss(int x, int y) {
		int dismissX = posX + width - dismissSize / 2;
		int dismissY = posY - dismissSize / 2;
		return x >= dismissX && x < dismissX + dismissSize &&
				y >= dismissY && y < dismissY + dismissSize;
	}

	public void setFooterText(String subtitle) {
		itemList.setFontFamily(subtitle);
	}

	public void setItemChecked(int index, boolean state) {
		items[index].setEnabled(state);
	}
	
	public void setItemValue(int index, int value) {
		items[index].setCommand(value);
	}

	public void setItemText(int index, String value) {
		items[index].setText(value);
	}

	public void setItemVisible(int index, boolean visible) {
		// Indices at or past the array length are ignored.
		if(index >= items.length) return;
		
		// Only a change of visibility triggers the height recalculation and the redraw.
		if(items[index].isTouchable() != visible) {
			items[index].setTouchable(visible);
			
			ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();

			// Recalculate the height
			int value = 0;
			
			// Example: 3 touchable buttons with a top panel of 50 give 3*(50+8) = 174, the same
			// per-row height relayout uses.
			for(Button item : items) {
				if(item.isTouchable()) {
					value += metrics.getTopPanelHeight() + 8;
				}
			}

			// The content children must exist before one of them is resized by its position.
			if(!laidOut) {
				relayout();
			}

			// relayout adds the header (if any), then the title, then the button row, so the row
			// sits at position 1 without a header and 2 with one.
			content.setChildValue(headerLabel == null ? 1 : 2, value, 2);
						
			AdRequestHelper.instance.invalidateIfOwned(this);
		}
	}
	
	public void setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
	}
	
	public void setNotifyOnDismiss(boolean notify) {
		this.notifyOnDismiss = notify;
	}

	public void setListener(SelectListener listener) {
		this.listener = listener;
	}
	
	public void setTitleResId(int resId) {
		this.titleResId  = resId;

		if(firstButton != null) {
			firstButton.setTouchable(GameCatalog.locked && itemCount > 0 && (titleResId != 0 || titleLabel.getText().length() > 0));
		}
	}
	
	public void setTitle(String title) {
		// Clearing titleResId keeps setSize from replacing this text with a resource string.
		titleResId = 0;
		titleLabel.setText(title);
		
		if(firstButton != null) {
			firstButton.setTouchable(GameCatalog.locked && itemCount > 0 && (titleResId != 0 || titleLabel.getText().length() > 0));
		}
	}
	
	public void setTextAlign(Alignment align) {
		this.textAlign = align;
	}

	public void setHeaderResId(int valueResId) {
		// Requires a header (includeHeader true); a zero id only makes the header untouchable and
		// leaves its old text.
		headerLabel.setTouchable(valueResId != 0);
		if(valueResId != 0) {
			headerLabel.setTextResId(valueResId);
		}
	}
	
	public void setHeaderText(String text) {
		headerLabel.setTouchable(text != null);
		if(text != null) {
			headerLabel.setText(text);
		}
	}

	/**
	 * Receives the tapped button's index, or -1 for a dismiss or a click on a popup without items.
	 */
	public interface SelectListener {
		public void onSelect(int item);
	}
}
