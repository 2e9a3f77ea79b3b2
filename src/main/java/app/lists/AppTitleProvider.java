/*
 * Supplies list text as an ItemSource by looking up platform strings by id. Only the grid-size
 * label gets the stored column and row preferences appended. It offers no items, no icons and no
 * enabled entries.
 */
package app.lists;

import app.core.GlobalContext;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.settings.SettingsValue;
import game.offer.ItemSource;
import game.offer.ListItem;
import dimension.DimensionIds;

public class AppTitleProvider implements ItemSource {

   public ListItem footerItem() {
      return null;
   }

   public ListItem itemAt(int index) {
      return null;
   }

   public String labelAt(int id) {
      // Appends the stored column and row counts, each falling back to "8" when unset. With no
      // preferences stored, the label is followed by " (8x8)".
      if(id == DimensionIds.labelGridSize) {
         String label = GlobalContext.platform.getString(DimensionIds.labelGridSize);
         PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
         String columns = prefs.getString("preferences.numOfCols", "8");
         String rows = prefs.getString("preferences.numOfRows", "8");
         return label + " (" + columns + "x" + rows + ")";
      } else {
         return GlobalContext.platform.getString(id);
      }
   }

   public boolean isItemEnabled(int index) {
      return false;
   }

   public SettingsValue iconAt(int index) {
      return null;
   }

   public boolean hasFooter() {
      return true;
   }

   /**
    * Descriptions are the same text as labels, so the grid-size suffix appears in both.
    */
   public String descriptionAt(int id) {
      return this.labelAt(id);
   }
}
