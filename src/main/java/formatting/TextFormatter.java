package formatting;

/**
 * Wiki link text: the page title a link names, and the address of that page.
 */
public class TextFormatter {

   /**
    * Underscores in a link read as spaces in the title.
    */
   public static String formatTitle(String link) {
      return link.replace('_', ' ');
   }

   /**
    * The page in the English wiki when english is set, otherwise in the wiki of the given language.
    * The address has no scheme; WikiPage.loadUrl adds one.
    */
   public static String buildUrl(String link, String language, boolean english) {
      return "//" + (english ? "en" : language) + ".wikipedia.org/wiki/" + link.replace(' ', '_');
   }
}
