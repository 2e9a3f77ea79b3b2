/*
 * Draws a checkbox as a rounded square outline and, when checked, a check mark drawn by
 * ArrowDrawer, both in black. A press whose point falls inside the widget flips the checked state.
 * setChecked sets the state directly, and neither change notifies a listener.
 */
package ui.widgets;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.keyboard.ArrowDrawer;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;

public class CheckBoxWidget extends Component {
   private boolean checked;
   private Label fillPaint;
   private Label strokePaint;
   private int strokeWidth = GlobalContext.platform.getScreenMetrics().toPixelsX(2);

   public CheckBoxWidget(Component parent) {
      super(parent);
      this.fillPaint = GlobalContext.platform.createLabel();
      this.fillPaint.setColor(ColorPalette.colorBlack);
      this.strokePaint = GlobalContext.platform.createLabel();
      this.strokePaint.setColor(ColorPalette.colorBlack);
      this.strokePaint.setStyle(DrawStyle.STROKE);
      this.strokePaint.setStrokeWidth(this.strokeWidth);
   }

   @Override
   public void draw(Canvas2 canvas) {
      int stroke = this.strokeWidth;
      // Insetting by half the stroke keeps the outline inside the bounds: with width 40 and stroke
      // 4, the rectangle starts 2 pixels in, is 36 wide, and has corner radius 5.
      int inset = stroke / 2;
      int corner = this.width / 8;
      canvas.drawRoundRect(this.posX + inset, this.posY + inset, this.width - stroke, this.height - stroke, corner, corner, this.strokePaint);
      if(this.checked) {
         // Every check mark size scales with the width: for width 40 the mark is 28 wide and 6
         // thick, starts 18 pixels right of posX, and sits 8 pixels below the vertical middle.
         double size = (double)this.width;
         int arrowWidth = (int)(0.7D * size);
         ArrowDrawer.drawArrow(canvas, this.posX + (int)(0.45D * size), this.posY + this.height / 2 + (int)(arrowWidth * 0.3D), arrowWidth, (int)(size * 0.15D), false, this.fillPaint);
      }
   }

   public boolean isChecked() {
      return this.checked;
   }

   @Override
   public void onEvent(Event event) {
      if(event.isPressed()) {
         if(this.containsEvent(event)) {
            this.checked = !this.checked;
         }

      }
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }
}
