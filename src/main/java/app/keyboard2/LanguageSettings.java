package app.keyboard2;

/**
 * Writing and search rules of one language: its direction, whether clue matching is permissive,
 * and the letters a search result must not contain (null for none).
 */
public class LanguageSettings {
   private final boolean leftToRight;
   private final boolean permissive;
   private final char[] excludedChars;

   public LanguageSettings(boolean leftToRight, boolean permissive, char[] excludedChars) {
      this.leftToRight = leftToRight;
      this.permissive = permissive;
      this.excludedChars = excludedChars;
   }

   public boolean isLeftToRight() { return leftToRight; }
   public boolean isPermissive() { return permissive; }
   public char[] getExcludedChars() { return excludedChars; }
}
