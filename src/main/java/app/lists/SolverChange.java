package app.lists;

/**
 * The answer the controller found for a dictionary entry: the entry's name and the answer text.
 */
public class SolverChange {

   public String name;
   public String value;
   public boolean found;

   public SolverChange(String name, String value, boolean found) {
      this.name = name;
      this.value = value;
      this.found = found;
   }
}
