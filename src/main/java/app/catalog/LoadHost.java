package app.catalog;

/**
 * Display switches the game views read while they lay out.
 */
public class LoadHost {

   /** Set when the app runs with big fonts; the crossword then doubles its clue bar font. */
   public static boolean bigFonts;
}
