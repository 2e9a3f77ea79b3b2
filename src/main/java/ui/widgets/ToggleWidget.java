/*
 * Two-state image button that shows one image when toggled and another when not; a click flips the
 * state and tells the listener. The on image comes from ImageLabel using the on icon path, while
 * the off image is loaded here from the off path at the widget's size. setSelected changes the
 * state without notifying the listener.
 */
package ui.widgets;

import app.core.GlobalContext;
import app.graphics.Canvas2;
import app.graphics.Image;

public class ToggleWidget extends ImageLabel implements ToggleStateListener, ClickListener {
   private Image onImage;
   private Image offImage;
   private boolean toggled;
   private String iconPath;
   private ToggleChangedListener toggleListener;

   public ToggleWidget(Component parent, String onIconPath, String offIconPath, ToggleChangedListener toggleListener) {
      super(parent, onIconPath);
      // Registers itself as the click listener, so clicks handled by ImageLabel arrive at onClick.
      this.setListener(this);
      this.iconPath = offIconPath;
      this.toggleListener = toggleListener;
   }

   @Override
   public void draw(Canvas2 canvas) {
      super.draw(canvas);
      Image current;
      if(this.toggled) {
         current = this.onImage;
      } else {
         current = this.offImage;
      }

      this.drawImage(canvas, current);
   }

   public boolean isToggled() {
      return this.toggled;
   }

   @Override
   public void onClick(AbstractButton button) {
      this.toggled = !this.toggled;
      if(this.toggleListener != null) {
         this.toggleListener.onToggle(this, this.toggled);
      }

   }

   @Override
   public void setOnToggleListener(ToggleChangedListener listener) {
      this.toggleListener = listener;
   }

   @Override
   public void setSelected(boolean selected) {
      this.toggled = selected;
   }

   @Override
   public void setSize(int newWidth, int newHeight) {
      super.setSize(newWidth, newHeight);
      // The on image is taken from ImageLabel after it resizes; the off image is reloaded only
      // when its size no longer matches.
      this.onImage = this.image;
      if(this.offImage == null || this.offImage.getWidth() != newWidth || this.offImage.getHeight() != newHeight) {
         this.offImage = GlobalContext.platform.loadImage(this.iconPath, newWidth, newHeight);
      }

   }
}
