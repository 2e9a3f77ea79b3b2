package ui.widgets;

/**
 * One entry of a button row: a label (a string id as Integer, or the text itself), an optional
 * icon path and the click listener. FlexLayout makes one Button per entry.
 */
public class ItemData {
   public Object label;
   public String iconPath;
   public ClickListener listener;

   public ItemData(Object label, String iconPath, ClickListener listener) {
      this.label = label;
      this.iconPath = iconPath;
      this.listener = listener;
   }
}
