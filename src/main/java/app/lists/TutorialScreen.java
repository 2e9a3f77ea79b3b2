package app.lists;

import app.catalog.TutorialOverlay;
import app.screen.BaseGameView;
import app.screen.MainMenuScreen;
import puzzle.GridGameSettings;

public abstract class TutorialScreen extends TutorialOverlay {

   String tutorialKey;


   /**
    * The menu must be a BaseGameView whose settings are a GridGameSettings. Starting copies
    * preferences and switches the settings to the "tutorial_<prefix>" keys.
    */
   public TutorialScreen(String name, MainMenuScreen menu) {
      super(name, menu);
      BaseGameView view = (BaseGameView)menu;
      this.tutorialKey = view.getSettings().getPrefix();
      ((GridGameSettings)view.getSettings()).copyPreferencesToTutorial();
      view.getSettings().setPrefix("tutorial_" + this.tutorialKey);
   }

   /**
    * Switches the settings back to their own prefix whether or not the tutorial was completed.
    */
   public void finish(boolean completed) {
      ((BaseGameView)this.host).getSettings().setPrefix(this.tutorialKey);
      super.finish(completed);
   }
}
