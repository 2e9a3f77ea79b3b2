/*
 * Shows one square image, loaded from a path or built from a resource object, centered in the
 * widget's box, and reports presses to a touch handler. setSize creates the image with a side
 * equal to the smaller dimension and reuses it while that side is unchanged. setImagePath drops
 * the current image, so nothing is drawn until the next setSize. A press inside the bounds goes to
 * the handler with coordinates relative to the widget's top-left corner and marks the event
 * handled; without a handler the event stays unhandled.
 */
package ui.widgets;

import app.core.GlobalContext;
import app.keyboard.CellDrawer;
import app.keyboard.KeyPaintSetup;
import app.graphics.Canvas2;
import app.graphics.Event;
import app.graphics.Image;

public class ImageWidget extends Component {
   private Image bitmap;
   private String imagePath;
   private Object imageResource;
   private int offsetX;
   private int offsetY;
   private Image scaledBitmap;
   private CellDrawer touchListener;
   private KeyPaintSetup touchState;

   public ImageWidget(Component parent) {
      super(parent);
      this.touchState = new KeyPaintSetup();
   }

   /**
    * The path takes priority over the resource; with neither set the result is null and draw skips
    * the image.
    */
   private Image createBitmap(int size) {
      Image image;
      if(this.imagePath != null) {
         image = GlobalContext.platform.loadImage(this.imagePath, size, size);
      } else if(this.imageResource != null) {
         image = GlobalContext.platform.createImage(this.imageResource, size, size);
      } else {
         image = null;
      }

      return image;
   }

   @Override
   public void draw(Canvas2 canvas) {
      super.draw(canvas);
      if(this.bitmap != null) {
         canvas.drawImage(this.bitmap, this.posX + this.offsetX, this.posY + this.offsetY);
      }

   }

   @Override
   public void onEvent(Event event) {
      if(this.containsEvent(event)) {
         if(event.isPressed()) {
            if(this.touchListener != null) {
               this.touchListener.drawCell(this, event.getX() - this.posX, event.getY() - this.posY);
               event.setHandled(true);
            }

         }
      }
   }

   public void setImagePath(String imagePath) {
      this.imagePath = imagePath;
      this.imageResource = null;
      this.bitmap = null;
   }

   @Override
   public void setSize(int newWidth, int newHeight) {
      super.setSize(newWidth, newHeight);
      // For a 100 by 60 box the side is 60; because that differs from the width, the image is
      // shifted 20 pixels right and not down. A square box gets both offsets 0.
      int size = Math.min(newWidth, newHeight);
      if(this.bitmap == null || this.bitmap.getWidth() != size) {
         this.bitmap = this.createBitmap(size);
      }

      if(size == newWidth) {
         this.offsetX = 0;
         this.offsetY = (newHeight - size) / 2;
      } else {
         this.offsetX = (newWidth - size) / 2;
         this.offsetY = 0;
      }

      this.scaledBitmap = null;
   }
}
