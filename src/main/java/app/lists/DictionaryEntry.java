/*
 * Serializable entry holding a number, level, name, translation, hint, exact flag and two optional
 * labels, ordered by name ignoring case.
 */
package app.lists;

import java.io.Serializable;

public class DictionaryEntry implements Comparable<DictionaryEntry>, Serializable {

   private String firstLabel;
   private String secondLabel;
   private int number;
   private int level;
   private String name;
   private String translation;
   private String hint;
   private boolean exact;


   public DictionaryEntry(int number, int level, String name, String hint, String translation, boolean exact) {
      this.number = number;
      this.level = level;
      this.name = name;
      this.hint = hint;
      this.translation = translation;
      this.exact = exact;
   }

   /**
    * Labels are set separately from the constructors and stay null until this is called.
    */
   public void setLabels(String firstLabel, String secondLabel) {
      this.firstLabel = firstLabel;
      this.secondLabel = secondLabel;
   }

   /**
    * Short form: level 1, translation equal to the name, hint left null and exact left false.
    */
   public DictionaryEntry(int number, String name) {
      this.number = number;
      this.level = 1;
      this.name = this.translation = name;
   }

   /**
    * Leaves every field null, zero or false, including the name that compareTo reads.
    */
   public DictionaryEntry() {}

   /**
    * Comparison ignores case, so "apple" and "Apple" compare equal; both names must be non-null.
    */
   public int compareTo(DictionaryEntry other) {
      return this.name.compareToIgnoreCase(other.name);
   }

   public String getHint() {
      return this.hint;
   }

   public String getName() {
      return this.name;
   }

   public String getTranslation() {
      return this.translation;
   }

   public String getSecondLabel() {
      return this.secondLabel;
   }

   public String getFirstLabel() {
      return this.firstLabel;
   }

   public int getNumber() {
      return this.number;
   }

   public int getLevel() {
      return this.level;
   }

   public boolean isExact() {
      return this.exact;
   }

   public void setHint(String hint) {
      this.hint = hint;
   }
}
