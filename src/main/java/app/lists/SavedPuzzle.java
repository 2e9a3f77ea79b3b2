/*
 * Serializable record of a saved puzzle: title, grid size, location, a raw key and its decoded
 * hash, plus solved, started, finished, progress and score. Puzzles are ordered by comparing raw
 * keys through the attached dictionary, then by location.
 */
package app.lists;

import app.keyboard2.Dictionary;
import java.io.Serializable;

public final class SavedPuzzle implements Comparable<SavedPuzzle>, Serializable {

   /**
    * Transient, so it is null after deserialization and must be reattached before compareTo is
    * called.
    */
   public transient Dictionary dictionary;
   private String hash;
   private int columns;
   private int rows;
   private String title;
   private String location;
   private boolean solved;
   private boolean finished;
   private byte[] rawKey;
   private boolean started = false;
   private int progress;
   private int score;


   public int compareTo(SavedPuzzle other) {
      // Key order comes first; equal keys fall back to location order, so both locations must be
      // non-null.
      int result = this.dictionary.compareHashes(this.rawKey, other.rawKey);
      return result != 0?result:this.getLocation().compareTo(other.getLocation());
   }

   public final String getLocation() {
      return this.location;
   }

   public final int getColumns() {
      return this.columns;
   }

   public int getProgress() {
      return this.progress;
   }

   public int getScore() {
      return this.score;
   }

   public final int getRows() {
      return this.rows;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getHash() {
      return this.hash;
   }

   public boolean isFinished() {
      return this.finished;
   }

   public final boolean isStarted() {
      return this.started;
   }

   public final boolean isSolved() {
      return this.solved;
   }

   /**
    * Leaves every field null, zero or false, including dictionary and rawKey.
    */
   public SavedPuzzle() {}

   public SavedPuzzle(Dictionary dictionary, String title, int columns, int rows, String location, byte[] rawKey) {
      this.dictionary = dictionary;
      this.rawKey = rawKey;
      // The hash is decoded once here, from the raw key, by the given dictionary.
      this.hash = dictionary.decode(rawKey);
      this.title = title;
      this.columns = columns;
      this.rows = rows;
      this.location = location;
      // A puzzle with exactly one row starts solved.
      this.solved = rows == 1;
   }
   public void setFinished(boolean finished)
   {
      this.finished = finished;
   }

   public void setProgress(int progress)
   {
      this.progress = progress;
   }

   public final void setStarted(boolean started)
   {
      this.started = started;
   }

   public void setScore(int score)
   {
      this.score = score;
   }

   public String toString()
   {
      return this.title + " - " + this.location;
   }

}
