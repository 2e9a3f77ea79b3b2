/*
 * Serializable holder for a word list and two puzzle lists, each with the first letter of every
 * space-separated word capitalized by the current dictionary. setWords keeps the input order in
 * displayWords, parallel to counts, and a sorted copy in words. setPuzzles and setSortedPuzzles
 * capitalize cell names in place, sort the cells and record the titles in that sorted order.
 * Lookups scan these arrays linearly and return 0 when nothing matches.
 */
package app.lists;

import app.clues.AcrossCell;
import app.clues.Clue;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import java.io.Serializable;
import java.util.Arrays;

public class PuzzleList implements Serializable {

   public String[] displayWords;
   public String[] sortedTitles;
   public AcrossCell[] sortedPuzzles;
   public int[] counts;
   public String[] words;
   public String title;
   private String[] puzzleTitles;
   private AcrossCell[] puzzles;


   /**
    * Capitalizes the first character of each space-separated part, for example "new york" becomes
    * "New York". The text must be non-empty with no empty parts, such as those from a double
    * space, since charAt(0) is read for each part.
    */
   private String capitalizeTitle(String text) {
      Dictionary dictionary = AppContext.getInstance().getDictionary();
      String result;
      if(text.contains(" ")) {
         String[] parts = text.split(" ");
         result = dictionary.toUpperChar(parts[0].charAt(0)) + parts[0].substring(1);
         for(int index = 1; index < parts.length; ++index) {
            result = result + " " + dictionary.toUpperChar(parts[index].charAt(0)) + parts[index].substring(1);
         }
      } else {
         result = dictionary.toUpperChar(text.charAt(0)) + text.substring(1);
      }
      return result;
   }

   /**
    * Each index in sortedTitles matches sortedPuzzles because both come from the same sorted
    * array.
    */
   public int getLevelByTitle(String title) {
      for(int index = 0; index < this.sortedTitles.length; ++index) {
         if(this.sortedTitles[index].equals(title)) {
            return this.sortedPuzzles[index].getCountryId();
         }
      }

      return 0;
   }

   public int getWordCountFor(String word) {
      // Searches displayWords because it keeps the input order and so lines up with counts; the
      // sorted words array would not.
      for(int index = 0; index < this.displayWords.length; ++index) {
         if(this.displayWords[index].equals(word)) {
            int count = this.counts[index];
            return count;
         }
      }

      return 0;
   }

   public int getPuzzleValueFor(String title) {
      for(int index = 0; index < this.puzzleTitles.length; ++index) {
         if(this.puzzleTitles[index].equals(title)) {
            return this.puzzles[index].getThingIndex();
         }
      }

      return 0;
   }

   public void setSortedPuzzles(AcrossCell[] cells) {
      // The caller's array is stored, renamed in place and sorted in place.
      this.sortedPuzzles = cells;

      for(int index = 0; index < cells.length; ++index) {
         Clue clue = cells[index];
         clue.setName(this.capitalizeTitle(clue.getName()));
      }

      // Sorting uses AcrossCell's own ordering; titles are read afterwards, so they follow that
      // order.
      Arrays.sort(cells);
      this.sortedTitles = new String[cells.length];

      for(int index = 0; index < cells.length; ++index) {
         this.sortedTitles[index] = cells[index].getName();
      }

   }

   public void setWords(String[] source, int[] counts) {
      this.words = new String[source.length];
      this.displayWords = new String[source.length];

      for(int index = 0; index < source.length; ++index) {
         this.words[index] = this.capitalizeTitle(source[index]);
         this.displayWords[index] = this.words[index];
      }

      // Only words is sorted; displayWords and counts keep the source order.
      Arrays.sort(this.words);
      this.counts = counts;
   }

   public void setPuzzles(AcrossCell[] cells) {
      // Same steps as setSortedPuzzles, kept in puzzles and puzzleTitles for getPuzzleValueFor.
      this.puzzles = cells;

      for(int index = 0; index < cells.length; ++index) {
         Clue clue = cells[index];
         clue.setName(this.capitalizeTitle(clue.getName()));
      }

      Arrays.sort(cells);
      this.puzzleTitles = new String[cells.length];

      for(int index = 0; index < cells.length; ++index) {
         this.puzzleTitles[index] = cells[index].getName();
      }

   }

   public String[] getPuzzleTitles() {
      return this.puzzleTitles;
   }
}
