package app.keyboard2;

/**
 * The letters of one language in alphabetical order, each with its index.
 */
public class Alphabet {
   private final char[] letters;

   public Alphabet(char[] letters) {
      this.letters = letters;
   }

   public int size() { return letters.length; }

   /** The index of a letter, or -1 when it is not one of them. */
   public int indexOf(char letter) {
      for (int i = 0; i < letters.length; i++)
         if (letters[i] == letter) return i;
      return -1;
   }

   public char[] getLetters() { return letters; }

   public char getLetterAt(int index) { return letters[index]; }
}
