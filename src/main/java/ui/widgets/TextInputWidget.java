/*
 * Single-line text field that takes characters and deletions through KeyListener, keeps a cursor
 * index into the text, and draws a rounded border, the text or a gray hint, a blinking cursor and
 * a clear button. Focus goes through the KeyboardRouter: a tap attaches the field when the router
 * is idle, replaces the current field when another one holds it, and moves the cursor when this
 * field already holds it. onShow starts the blink timer and onHide stops it. Each edit reaches the
 * TextListener through setTextInternal, which can also send a delayed final notice.
 */
package ui.widgets;

import app.keyboard2.AppContext;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.RetryCallback;
import app.core.Timer;
import app.keyboard.TextFitter;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;
import keyboard.KeyListener;
import keyboard.KeyboardRouter;
import app.screen.AdRequestHelper;

public class TextInputWidget extends Component implements KeyListener {
   /**
    * Flipped by CursorBlinkTask on each tick; draw shows the cursor only while this and focused
    * are both true.
    */
   private boolean cursorVisible;
   private Timer blinkTask;
   private Label borderPaint;
   private Label cursorPaint;
   /**
    * Set in setSize to 60% of the height and used by setLocation to center the cursor vertically.
    */
   private int cursorHeight;
   private int paddingX;
   private ImageLabel clearButton;
   private String hint;
   private boolean focused;
   /**
    * The pending task and pending text are read and written only while holding this widget's
    * monitor, which PendingTextTask shares.
    */
   private Timer pendingTask;
   private String pendingText;
   private TextListener textListener;
   private Label textPaint;
   private KeyboardRouter focusManager;
   private int cursorX;
   private int cursorY;
   /**
    * Count of characters before the cursor, from 0 to the text length; setCursorPosition stores
    * any value unchecked.
    */
   private int cursorPosition;
   /**
    * When 0, each edit is reported once; otherwise this value is passed as the delay to
    * scheduleTask for the final notice.
    */
   private int maxLength = 0;
   /**
    * Used as a horizontal offset: the x from the left edge where text, hint and cursor begin, and
    * the right margin of the clear button.
    */
   private int paddingY;
   private String text = "";
   private boolean editable = true;

   public TextInputWidget(Component parent, KeyboardRouter focusManager) {
      super(parent);
      this.focusManager = focusManager;
      this.textPaint = GlobalContext.platform.createLabel();
      // Text and hint are drawn from their left edge at the box's vertical middle.
      this.textPaint.setAlignment(Alignment.LEFT);
      this.textPaint.setVerticalAlignment(Alignment.CENTER);
      this.borderPaint = GlobalContext.platform.createLabel();
      this.borderPaint.setColor(ColorPalette.colorGray);
      this.borderPaint.setStyle(DrawStyle.STROKE);
      this.borderPaint.setStrokeWidth(GlobalContext.platform.getScreenMetrics().toPixelsX(2));
      this.cursorPaint = GlobalContext.platform.createLabel();
      this.cursorPaint.setColor(ColorPalette.colorBlue);
      this.cursorPaint.setStrokeWidth(2);
      this.cursorPaint.setStyle(DrawStyle.STROKE);
      this.setBackgroundColor(ColorPalette.colorWhite);
      this.paddingX = GlobalContext.platform.getScreenMetrics().toPixelsX(2);
      // Text starts 5 units further in than the border inset, so it sits inside the outline.
      this.paddingY = this.paddingX + GlobalContext.platform.getScreenMetrics().toPixelsX(5);
      this.clearButton = new ImageLabel(this, "text/remove_all_text.png");
   }

   /**
    * Stores the text, then notifies the listener. With maxLength 0 the listener gets one call with
    * false. Otherwise it gets an immediate call with true, any earlier scheduled task is
    * cancelled, and a new task will deliver the latest text with false. Typing "a" then "ab"
    * quickly therefore yields ("a", true), ("ab", true) and one later ("ab", false). Without a
    * listener only the text changes.
    */
   private void setTextInternal(String newText) {
      this.text = newText;
      if (this.textListener != null) {
         if (this.maxLength == 0) {
            this.textListener.onTextChanged(newText, false);
         } else {
            synchronized(this) {
               this.textListener.onTextChanged(newText, true);
               if (this.pendingTask != null) {
                  this.pendingTask.cancel();
               }

               this.pendingText = newText;
               this.pendingTask = GlobalContext.platform.scheduleTask(new TextInputWidget.PendingTextTask(), this.maxLength, true);
            }
         }

      }
   }

   @Override
   public void onEnter() {
   }

   /**
    * Removes the character just before the cursor and moves the cursor back one; nothing happens
    * with empty text or the cursor at 0. For "abc" with the cursor at 2, the result is "ac" with
    * the cursor at 1.
    */
   @Override
   public void onDelete() {
      if(this.editable) {
         if(this.text.length() > 0 && this.cursorPosition > 0) {
            String newText;
            if(this.cursorPosition == this.text.length()) {
               newText = this.text.substring(0, this.text.length() - 1);
            } else if(this.cursorPosition == 1) {
               newText = this.text.substring(this.cursorPosition, this.text.length());
            } else {
               newText = this.text.substring(0, this.cursorPosition - 1) + this.text.substring(this.cursorPosition, this.text.length());
            }

            --this.cursorPosition;
            this.setTextInternal(newText);
         }

      }
   }

   @Override
   public void draw(Canvas2 canvas) {
      super.draw(canvas);
      int boxWidth = this.width - this.paddingX * 2 - 1;
      canvas.drawRoundRect(this.posX + this.paddingX, this.posY, boxWidth, this.height - 1, this.height / 6, this.height / 6, this.borderPaint);
      if(this.text.length() > 0) {
         this.textPaint.setColor(ColorPalette.colorBlack);
         // Fills the text area left of the clear button before drawing the text; when the field is
         // not editable the button is hidden, so the fill covers the whole box width.
         canvas.fillRect(this.posX + this.paddingX, this.posY, boxWidth - (this.editable?this.clearButton.getWidth():0), this.height - 1);
         canvas.drawText(this.text, this.posX + this.paddingY, this.posY + this.height / 2, this.textPaint);
         canvas.flush();
      } else if(this.hint != null) {
         int hintWidth = this.textPaint.measureWidth(this.hint);
         int availableWidth = this.width - this.paddingY * 2;
         int fontSize = this.textPaint.getTextSize();
         // A hint wider than the space between the two paddingY offsets is refitted by TextFitter,
         // starting one size below the current font. The original size is restored after drawing
         // so the text keeps its own size.
         if(availableWidth < hintWidth) {
            TextFitter.fitText(this.hint, availableWidth, fontSize - 1, this.textPaint);
         }

         this.textPaint.setColor(ColorPalette.colorLightGray);
         canvas.drawText(this.hint, this.posX + this.paddingY, this.posY + this.height / 2, this.textPaint);
         this.textPaint.setTextSize(fontSize);
      }

      if(this.focused && this.cursorVisible) {
         int cursorIndex;
         // In right-to-left mode the stored position is mirrored: with text "abc" and position 1,
         // cursorIndex is 2.
         if(AppContext.getInstance().getSettings().isLeftToRight()) {
            cursorIndex = this.cursorPosition;
         } else {
            cursorIndex = this.text.length() - this.cursorPosition;
         }

         int lineX;
         // The cursor x is the text start plus the width of the text before cursorIndex; for
         // cursorX 110 and a 60-pixel prefix, the line is at 170. The line is skipped when it
         // would reach the clear button.
         if(cursorIndex == this.text.length()) {
            lineX = this.cursorX + (this.text.length() > 0?this.textPaint.measureWidth(this.text):0);
            if(lineX < this.posX + this.width - (this.editable?this.clearButton.getWidth():0)) {
               canvas.drawLine(lineX, this.cursorY, lineX, this.cursorY + this.cursorHeight, this.cursorPaint);
            }
         } else {
            lineX = this.cursorX + (this.text.length() > 0?this.textPaint.measureWidth(this.text.substring(0, cursorIndex)):0);
            if(lineX < this.posX + this.width - (this.editable?this.clearButton.getWidth():0)) {
               canvas.drawLine(lineX, this.cursorY, lineX, this.cursorY + this.cursorHeight, this.cursorPaint);
            }
         }
      }

      if(this.editable && this.text.length() > 0) {
         this.clearButton.draw(canvas);
      }

   }

   @Override
   public void onEvent(Event event) {
      if(this.containsEvent(event) && event.isPressed()) {
         if(!this.editable) {
            return;
         }

         // A tap on the clear button empties the text, puts the cursor at 0, notifies the listener
         // with the empty string, and takes focus if the field lacked it.
         if(this.text.length() > 0 && this.clearButton.containsEvent(event)) {
            this.text = "";
            this.cursorPosition = 0;
            this.setTextInternal("");
            if(!this.focused) {
               this.focusManager.replace(this);
            }

            return;
         }

         // Router idle: attach this field. Another field current: replace it with this one. This
         // field current: place the cursor.
         if(this.focusManager.isEngaged()) {
            if(this.focusManager.getCurrent() == this) {
               // Touch x is measured from where the text starts. The loop finds the shortest
               // prefix wider than the touch and puts the cursor before its last character: for
               // "abc" with prefixes 10, 20 and 30 pixels wide, a touch at 15 stops at index 2 and
               // gives position 1.
               int touchX = event.getX() - this.posX - this.paddingY;
               int textWidth = this.textPaint.measureWidth(this.text);
               if(touchX <= 0) {
                  this.cursorPosition = 0;
               } else if(touchX < textWidth) {
                  int index = 1;

                  while(true) {
                     if(index > this.text.length()) {
                        break;
                     }

                     int prefixWidth = this.textPaint.measureWidth(this.text.substring(0, index));
                     if(touchX < prefixWidth) {
                        this.cursorPosition = index - 1;
                        break;
                     }

                     ++index;
                  }
               } else {
                  this.cursorPosition = this.text.length();
               }

               if(!AppContext.getInstance().getSettings().isLeftToRight()) {
                  this.cursorPosition = this.text.length() - this.cursorPosition;
               }
            } else {
               this.focusManager.replace(this);
            }
         } else {
            this.focusManager.attach(this);
         }
      }

   }

   /**
    * cursorY uses cursorHeight and the clear button placement uses the button's size, both set in
    * setSize, so setSize must run before setLocation for these positions to be right.
    */
   @Override
   public void setLocation(int x, int y) {
      super.setLocation(x, y);
      this.cursorX = x + this.paddingY;
      this.cursorY = y + (this.height - this.cursorHeight) / 2;
      if(this.editable) {
         this.clearButton.setLocation(x + this.width - this.paddingY - this.clearButton.getWidth(), y + (this.height - this.clearButton.getCurrentHeight()) / 2);
      }

   }

   /**
    * Only editable fields take focus here; one repeating blink task with period 500 is created and
    * kept until onHide, or until the field stops being touchable.
    */
   @Override
   public void onShow() {
      if(!this.editable) {
         return;
      }

      this.focused = true;
      this.cursorVisible = true;
      if(this.blinkTask == null) {
         this.blinkTask = GlobalContext.platform.createTask(new TextInputWidget.CursorBlinkTask(), 500, true);
      }

   }

   /**
    * Text size, cursor height and clear button side are 50%, 60% and 75% of the height: for height
    * 40 they are 20, 24 and 30.
    */
   @Override
   public void setSize(int newWidth, int newHeight) {
      super.setSize(newWidth, newHeight);
      double heightValue = (double)newHeight;
      this.textPaint.setTextSize((int)(0.5D * heightValue));
      this.cursorHeight = (int)(0.6D * heightValue);
      int buttonSize = (int)(0.75D * heightValue);
      if(this.editable) {
         this.clearButton.setSize(buttonSize, buttonSize);
      }

   }

   @Override
   public void onHide() {
      if(!this.editable) {
         return;
      }

      if(this.blinkTask != null) {
         this.blinkTask.cancel();
         this.blinkTask = null;
      }

      this.focused = false;
   }

   public int getCursorPosition() {
      return this.cursorPosition;
   }

   /**
    * Inserts the character at the cursor and moves the cursor past it: "ac" with the cursor at 1
    * plus 'b' gives "abc" with the cursor at 2.
    */
   @Override
   public void onCharacter(char character) {
      if(!this.editable) {
         return;
      }

      String newText;
      if(this.cursorPosition == this.text.length()) {
         newText = this.text + Character.toString(character);
      } else if(this.cursorPosition == 0) {
         newText = Character.toString(character) + this.text;
      } else {
         newText = this.text.substring(0, this.cursorPosition) + Character.toString(character) + this.text.substring(this.cursorPosition);
      }

      ++this.cursorPosition;
      this.setTextInternal(newText);
   }

   public String getText() {
      return this.text;
   }

   public final boolean isFocused() {
      return this.focused;
   }

   public void setCursorPosition(int cursorPosition) {
      this.cursorPosition = cursorPosition;
   }

   public final void setEditable(boolean editable) {
      this.editable = editable;
   }

   public void setHint(String hint) {
      this.hint = hint;
   }

   public final void setMaxLength(int maxLength) {
      this.maxLength = maxLength;
   }

   public void setTextListener(TextListener textListener) {
      this.textListener = textListener;
   }

   /**
    * Replaces the text and puts the cursor at the end without calling setTextInternal, so the
    * listener is not notified; null becomes the empty string.
    */
   public void setText(String text) {
      if(text == null) {
         text = "";
      }

      this.text = text;
      this.cursorPosition = text.length();
   }

   /**
    * Takes and clears the pending text under the widget's lock, then calls the listener outside
    * the lock with false. If the text was already taken, the tick does nothing.
    */
   class PendingTextTask implements RetryCallback {
      @Override
      public void onTick() {
         String pending;
         synchronized(TextInputWidget.this) {
            pending = null;
            if(TextInputWidget.this.pendingText != null) {
               pending = TextInputWidget.this.pendingText;
               TextInputWidget.this.pendingTask = null;
               TextInputWidget.this.pendingText = null;
            }
         }

         if(pending != null) {
            TextInputWidget.this.textListener.onTextChanged(pending, false);
         }
      }
   }

   /**
    * While the field is touchable, each tick flips cursorVisible and passes this widget to
    * handleScreenChange. Once it is not touchable, the task cancels itself and clears blinkTask,
    * so onShow can create a new one.
    */
   private class CursorBlinkTask implements RetryCallback {
      @Override
      public void onTick() {
         if(!TextInputWidget.this.isTouchable()) {
            if(TextInputWidget.this.blinkTask != null) {
               TextInputWidget.this.blinkTask.cancel();
               TextInputWidget.this.blinkTask = null;
            }

         } else {
            TextInputWidget widget = TextInputWidget.this;
            widget.cursorVisible = !widget.cursorVisible;
            AdRequestHelper.instance.handleScreenChange(TextInputWidget.this);
         }
      }
   }
}
