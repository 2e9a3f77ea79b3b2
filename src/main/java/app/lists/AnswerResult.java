package app.lists;

/**
 * The answer found for a dictionary entry: its name and the text shown for it.
 */
public class AnswerResult {
   public String name;
   public String value;
   public boolean found;

   public AnswerResult(String name, String value, boolean found) {
      this.name = name;
      this.value = value;
      this.found = found;
   }
}
