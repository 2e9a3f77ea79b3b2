/*
 * Serializable word with a counter that starts at zero, ordered case-sensitively by the original
 * word. The constructor also stores the dictionary's cased form of the word, and toString prints
 * it in a form such as "cat(3)".
 */
package app.lists;

import app.keyboard2.Dictionary;
import java.io.Serializable;

public class WordCount implements Comparable<WordCount>, Serializable {

   private String word;
   private String normalizedWord;
   private int count;


   public WordCount(String word, Dictionary dictionary) {
      this.word = word;
      this.normalizedWord = dictionary.applyCase(word);
   }

   public WordCount() {}

   public int compareTo(WordCount other) {
      return this.word.compareTo(other.word);
   }

   public String getWord() {
      return this.word;
   }

   public void incrementCount() {
      ++this.count;
   }

   public String toString() {
      return this.word + "(" + this.count + ")";
   }
}
