/*
 * Solver modes with a shared choice list built once when the enum loads: text choices "1" and "2",
 * and a smart-solver entry keyed by a string id with value "3".
 */
package app.lists;

import app.core.StringIds;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;

public enum SolverMode {
   One,
   Two,
   Smart;

   public static final ChoiceList options = buildOptions();


   public static ChoiceList buildOptions() {
      ChoiceSetting choicesetting = new ChoiceSetting();
      choicesetting.addTextChoice("1", "1");
      choicesetting.addTextChoice("2", "2");
      choicesetting.addIntKeyChoice(StringIds.smartSolver, "3");
      return choicesetting;
   }
}
