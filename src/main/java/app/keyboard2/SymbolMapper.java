package app.keyboard2;

/**
 * The punctuation that joins the pieces of a multi-word entry. The word data stores symbol n as
 * the piece 10000000 + n.
 */
public class SymbolMapper {
   private static final String symbols = "-'.,&/!?:";

   public static String symbolAt(int index) {
      return String.valueOf(symbols.charAt(index));
   }
}
