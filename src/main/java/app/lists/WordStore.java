/*
 * Word source that builds content views, switches dictionaries, reports its name and compares
 * objects.
 */
package app.lists;

import content.ContentView;
import ui.widgets.Component;

public interface WordStore {

   ContentView loadWord(Component parent, Object item);

   void selectDictionary(String name);

   String getName();

   boolean matches(Object first, Object second);
}
