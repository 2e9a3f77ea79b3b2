package app.text;

/**
 * Formats a record name for display, with its alias in brackets when there is one.
 */
public class TextFormatter {
   public static String format(String name, String alias) {
      if (alias == null || alias.length() == 0) return name;
      return name + " (" + alias + ")";
   }
}
