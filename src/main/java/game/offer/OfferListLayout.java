/*
 * Vertical popup list of buttons placed against an anchor component, either above or below it.
 * setLocation drives the work. It calls layoutItems to size the items and the box from the screen
 * type, the count of touchable buttons and the widest label. It then places the box so its right
 * edge sits at the anchor's right edge plus the x offset, and its top or bottom meets the anchor.
 * setAnchor must be called first, since layout reads the anchor. draw fills the box white, draws
 * the children, then outlines the box in black.
 */
package game.offer;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.layout.FlexLayout;

import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Label;

import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.CornerStyle;

public class OfferListLayout extends FlexLayout {
   private int left;
   private int top;
   private int width2;
   private int height2;
   /**
    * Width given to each touchable button, derived from the widest label in layoutItems.
    */
   private int itemWidth;
   /**
    * Height of the stacked items without the surrounding padding.
    */
   private int contentHeight;
   private int padding2;
   private int gap2;
   private int margin2;
   private Label fillPaint;
   private Label strokePaint;
   private Component anchor;
   private Alignment anchorPosition;
   private int anchorOffset;
   /**
    * Vertical offset added to the anchor's y position; anchorOffset is the horizontal one.
    */
   private int anchorCoord;

   public OfferListLayout(final Component container, final int[] layoutParams, final String[] tags, final ClickListener[] listeners) {
      super(container, layoutParams, tags, listeners);
      this.anchorPosition = Alignment.TOP;
      this.setStyle(CornerStyle.MODERN);
      this.setDividerEnabled(true);
      this.setSpaceAround(false);
   }

   private void layoutItems(final int maxWidth, final int maxHeight) {
      final ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      final ScreenMetrics.ScreenType screenType = metrics.screenType;
      // Base item height by screen type: 70 on large tablets, 40 on small phones, 50 otherwise,
      // converted to pixels with toPixelsY.
      int itemHeight = metrics.toPixelsY(screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 70
            : screenType != ScreenMetrics.ScreenType.SMALL_PHONE ? 50 : 40);
      final Button[] buttons = this.getAllItems();
      // Only touchable buttons take part in the stack height and width.
      int visibleItems = buttons.length;
      for (int j = 0; j < buttons.length; ++j) {
         if (!buttons[j].isTouchable()) {
            --visibleItems;
         }
      }
      // Items with margins only between them: three 50 px items with a 4 px margin give (50+4)*3-4
      // = 158. The box height then adds three paddings.
      this.contentHeight = (itemHeight + this.margin2) * visibleItems - this.margin2;
      this.height2 = this.contentHeight + this.padding2 * 3;
      if (this.anchorPosition == Alignment.TOP) {
         // Puts the box's bottom edge at the anchor's y plus anchorCoord.
         this.top = this.anchor.getPosY() + this.anchorCoord - this.height2;
         if (this.top < this.padding2) {
            // Not enough room above the anchor: shrink the items to fit
            this.top = this.padding2;
            this.height2 = this.anchor.getPosY() + this.anchorCoord - this.padding2;
            this.contentHeight = this.height2 - this.padding2 * 3;
            // Spreads the reduced content height evenly over the visible items with integer
            // division. For example, content 100, margin 4 and two items give 104/2 = 52, so each
            // item is 48.
            final int iconHeight = (this.contentHeight + this.margin2) / visibleItems;
            itemHeight = iconHeight - this.margin2;
         }
      }
      else if (this.anchorPosition == Alignment.BOTTOM) {
         // Puts the box's top just below the anchor's bottom edge.
         this.top = this.anchor.getPosY() + this.anchorCoord + this.anchor.getCurrentHeight();
         if (this.top + this.height2 > maxHeight) {
            // Not enough room below the anchor: shrink the items to fit
            this.height2 = maxHeight - this.top - this.padding2;
            this.contentHeight = this.height2 - this.padding2 * 3;
            final int iconHeight = (this.contentHeight + this.margin2) / visibleItems;
            itemHeight = iconHeight - this.margin2;
         }
      }
      // Text size, icon space and paddings come from the first button and are applied to all, so
      // the list must hold at least one button.
      final Button firstButton = buttons[0];
      final int iconSpace = firstButton.getPaddingX() * 2 + firstButton.getIconSpace();
      final Label paint = firstButton.getLabel();
      // Text is half the item height, so labels shrink along with the items in the cases above.
      paint.setTextSize(itemHeight / 2);
      int maxTextWidth = 0;
      for (int i = 0; i < buttons.length; ++i) {
         if (buttons[i].isTouchable()) {
            final int textWidth = paint.measureWidth(buttons[i].getText());
            if (textWidth > maxTextWidth) {
               maxTextWidth = textWidth;
            }
         }
      }
      // Item width is the widest label plus the item height plus twice the first button's vertical
      // padding.
      this.itemWidth = maxTextWidth + itemHeight + firstButton.getPaddingY() * 2;
      this.width2 = this.itemWidth + this.padding2 * 3 + this.gap2 * 2 + iconSpace;
      // When the box is too wide, it is clamped to maxWidth minus one padding, and the item width
      // loses the same amount.
      if (this.width2 > maxWidth) {
         this.width2 = maxWidth - this.padding2;
         this.itemWidth = this.width2 - this.padding2 * 3 - this.gap2 * 2 - iconSpace;
         this.left = 0;
      }
      // Applies the computed item height to the layout, then sizes the box through super.setSize,
      // because this class's own setSize only records limits.
      this.setFixedItemSize(itemHeight);
      super.setSize(this.width2, this.height2);
      for (int k = 0; k < buttons.length; ++k) {
         if (buttons[k].isTouchable()) {
            buttons[k].setWidth(this.itemWidth);
            buttons[k].fitToWidth(itemHeight, false);
         }
      }
   }

   @Override
   protected void initDefaults() {
      super.initDefaults();
      this.setVertical(true);
      (this.strokePaint = GlobalContext.platform.createLabel()).setStyle(DrawStyle.STROKE);
      this.strokePaint.setColor(ColorPalette.colorBlack);
      (this.fillPaint = GlobalContext.platform.createLabel()).setStyle(DrawStyle.FILL);
      this.fillPaint.setColor(ColorPalette.colorWhite);
      final ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
      // Padding and gap are 3 and the margin is 4, all converted with toPixelsY and kept for the
      // size arithmetic in layoutItems.
      this.setPadding(this.padding2 = metrics.toPixelsY(3));
      this.gap2 = metrics.toPixelsY(3);
      this.setMargin(this.margin2 = metrics.toPixelsY(4));
   }

   public Component getAnchor() {
      return this.anchor;
   }

   public void setAnchorPosition(final Alignment placement) {
      this.anchorPosition = placement;
   }

   public void setAnchor(final Component anchorComponent, final int xOffset, final int yOffset) {
      this.anchor = anchorComponent;
      this.anchorOffset = xOffset;
      this.anchorCoord = yOffset;
   }

   @Override
   public void draw(final Canvas2 canvas) {
      // The fill comes before the children so items draw over it. The outline comes after so it
      // covers the box edges.
      canvas.drawRect(this.left, this.top, this.width2, this.height2, this.fillPaint);
      super.draw(canvas);
      this.strokePaint.setStrokeWidth(this.padding2);
      canvas.drawRect(this.left, this.top, this.width2, this.height2, this.strokePaint);
   }

   @Override
   public void setLocation(final int x, final int y) {
      // Layout reruns on every placement, using the limits stored by setSize; the position comes
      // from the anchor, not from x and y.
      this.layoutItems(this.width, this.height);
      // Clamped at 0 so the box never starts left of the screen edge.
      this.left = Math.max(0, this.anchor.getPosX() + this.anchorOffset - this.width2 + this.anchor.getWidth());
      if (this.anchorPosition == Alignment.TOP) {
         // With the height shrunk in layoutItems, this gives the same top as before, padding2 in
         // the clamped case.
         this.top = this.anchor.getPosY() + this.anchorCoord - this.height2;
      }
      else if (this.anchorPosition == Alignment.BOTTOM) {
         this.top = this.anchor.getPosY() + this.anchorCoord + this.anchor.getCurrentHeight();
      }
      // Children start inside the padding and gap horizontally and inside the padding vertically.
      super.setLocation(this.left + this.padding2 + this.gap2, this.top + this.padding2);
   }

   @Override
   public void setSize(final int newWidth, final int newHeight) {
      // Stores only the limits for layoutItems; the real size is set there through super.setSize.
      this.width = newWidth;
      this.height = newHeight;
   }
}
