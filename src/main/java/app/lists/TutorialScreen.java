package app.lists;

import app.catalog.TutorialOverlay;
import app.screen.BaseGameView;
import app.screen.MainMenuScreen;
import puzzle.GridGameSettings;

public abstract class TutorialScreen extends TutorialOverlay {

   String tutorialKey;


   /**
    * The menu must be a BaseGameView whose player is a GridGameSettings. Starting copies
    * preferences and sets the "tutorial_<id>" flag.
    */
   public TutorialScreen(String name, MainMenuScreen menu) {
      super(name, menu);
      BaseGameView view = (BaseGameView)menu;
      this.tutorialKey = view.getPlayer().getId();
      ((GridGameSettings)view.getPlayer()).copyPreferencesToTutorial();
      view.getPlayer().setFlag("tutorial_" + this.tutorialKey);
   }

   /**
    * Sets the plain id flag whether or not the tutorial was completed.
    */
   public void finish(boolean completed) {
      ((BaseGameView)this.host).getPlayer().setFlag(this.tutorialKey);
      super.finish(completed);
   }
}
