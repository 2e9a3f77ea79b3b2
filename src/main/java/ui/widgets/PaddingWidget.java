/*
 * Wraps a single child with a uniform padding and a background color. Location and size changes
 * pass on to the child, shifted and shrunk by the padding on each side. Drawing paints this
 * background first and then the child, and events go straight to the child.
 */
package ui.widgets;

import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.Event;

public class PaddingWidget extends Component {
   private Component child;
   private int padding;

   public PaddingWidget(Component child, int padding, Color background) {
      super(child);
      this.child = child;
      this.padding = padding;
      super.setBackgroundColor(background);
   }

   @Override
   public int getInsetX() {
      return this.child.getInsetX() + this.padding * 2;
   }

   @Override
   public void draw(Canvas2 canvas) {
      super.draw(canvas);
      this.child.draw(canvas);
   }

   @Override
   public void onEvent(Event event) {
      this.child.onEvent(event);
   }

   @Override
   public void setLocation(int x, int y) {
      super.setLocation(x, y);
      Component child = this.child;
      int padding = this.padding;
      child.setLocation(x + padding, y + padding);
   }

   @Override
   public void setSize(int newWidth, int newHeight) {
      super.setSize(newWidth, newHeight);
      Component child = this.child;
      int padding = this.padding;
      // For a 100 by 50 box with padding 5, the child gets 90 by 40, placed five pixels in from
      // the top and left edges.
      child.setSize(newWidth - padding * 2, newHeight - padding * 2);
   }
}
